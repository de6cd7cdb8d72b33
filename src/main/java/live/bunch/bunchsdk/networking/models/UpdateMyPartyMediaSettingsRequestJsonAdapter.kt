/*
 * Maps UpdateMyPartyMediaSettingsRequest to a JSON object with a single userPartyMediaSetting
 * property. The nested value is delegated to a PartyMediaSettings adapter taken from Moshi at
 * construction. fromJson skips unknown names and keeps the last userPartyMediaSetting read. It
 * throws if that value is null or absent. toJson writes the same single name.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class UpdateMyPartyMediaSettingsRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<UpdateMyPartyMediaSettingsRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("userPartyMediaSetting")

  /**
   * The adapter is looked up once per instance, so every read and write reuses the same nested
   * adapter.
   */
  private val partyMediaSettingsAdapter: JsonAdapter<PartyMediaSettings> =
      moshi.adapter(PartyMediaSettings::class.java, emptySet(), "userPartyMediaSetting")

  /**
   * Capacity 55 is the exact length: 21 characters of prefix, 33 of class name and 1 closing
   * parenthesis.
   */
  public override fun toString(): String = buildString(55) {
      append("GeneratedJsonAdapter(").append("UpdateMyPartyMediaSettingsRequest").append(')') }

  public override fun fromJson(reader: JsonReader): UpdateMyPartyMediaSettingsRequest {
    var userPartyMediaSetting_: PartyMediaSettings? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          userPartyMediaSetting_ = partyMediaSettingsAdapter.fromJson(reader)
          // A JSON null throws at once, naming the property and the reader's current path.
          if (userPartyMediaSetting_ == null) {
            throw Util.unexpectedNull("userPartyMediaSetting", "userPartyMediaSetting", reader)
          }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return UpdateMyPartyMediaSettingsRequest(
        userPartyMediaSetting = userPartyMediaSetting_ ?: throw
            Util.missingProperty("userPartyMediaSetting", "userPartyMediaSetting", reader)
    )
  }

  /**
   * A null value throws instead of writing JSON null; nullable output needs the nullSafe()
   * wrapper.
   */
  public override fun toJson(writer: JsonWriter, value_: UpdateMyPartyMediaSettingsRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("userPartyMediaSetting")
    partyMediaSettingsAdapter.toJson(writer, value_.userPartyMediaSetting)
    writer.endObject()
  }
}
