/*
 * Converts PartyMediaSettings to and from a JSON object with four required keys. fromJson collects
 * values into nullable locals as keys arrive in any order, skipping unknown ones. It builds the
 * result only after the object closes. A key that is explicitly null fails at once, while a key
 * that never appears fails at construction time. toJson always writes the four keys in a fixed
 * order.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PartyMediaSettingsJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PartyMediaSettings>() {
  /**
   * Indices 0 to 3 here are the case numbers used in fromJson's when.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("micDisabled", "cameraDisabled",
      "cameraType", "muteOthers")

  /**
   * One Boolean adapter serves all three flag fields: micDisabled, cameraDisabled and muteOthers.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "micDisabled")

  private val cameraTypeAdapter: JsonAdapter<CameraType> = moshi.adapter(CameraType::class.java,
      emptySet(), "cameraType")

  /**
   * 40 = 21 chars of "GeneratedJsonAdapter(" plus 18 of "PartyMediaSettings" plus 1 for ")".
   */
  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("PartyMediaSettings").append(')') }

  override fun fromJson(reader: JsonReader): PartyMediaSettings {
    // The locals are Boolean? so that an absent flag stays null and is caught below, instead of
    // quietly defaulting to false.
    var micDisabled: Boolean? = null
    var cameraDisabled: Boolean? = null
    var cameraType: CameraType? = null
    var muteOthers: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          micDisabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("micDisabled",
              "micDisabled", reader)
        }
        1 -> {
          cameraDisabled = booleanAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("cameraDisabled", "cameraDisabled", reader)
        }
        2 -> {
          cameraType = cameraTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cameraType",
              "cameraType", reader)
        }
        3 -> {
          muteOthers = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("muteOthers",
              "muteOthers", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The unknown key's value is skipped whole, including any nested object or array.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, {"micDisabled":true,"cameraDisabled":false,"cameraType":…} with no "muteOthers"
    // throws missingProperty for muteOthers here.
    return PartyMediaSettings(
        micDisabled = micDisabled ?: throw Util.missingProperty("micDisabled", "micDisabled",
            reader),
        cameraDisabled = cameraDisabled ?: throw Util.missingProperty("cameraDisabled",
            "cameraDisabled", reader),
        cameraType = cameraType ?: throw Util.missingProperty("cameraType", "cameraType", reader),
        muteOthers = muteOthers ?: throw Util.missingProperty("muteOthers", "muteOthers", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: PartyMediaSettings?) {
    if (value_ == null)
      // Null input throws; writing a nullable value needs the nullSafe wrapper named in the
      // message.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject()
    writer.name("micDisabled")
    booleanAdapter.toJson(writer, value_.micDisabled)
    writer.name("cameraDisabled")
    booleanAdapter.toJson(writer, value_.cameraDisabled)
    writer.name("cameraType")
    cameraTypeAdapter.toJson(writer, value_.cameraType)
    writer.name("muteOthers")
    booleanAdapter.toJson(writer, value_.muteOthers)
    writer.endObject()
  }
}
