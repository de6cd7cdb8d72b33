/*
 * Maps CreateGuestAccountRequest to a JSON object with required displayName and gameKey members,
 * each handled by the Moshi adapter for its type. fromJson fills one local per recognized key and
 * skips unknown keys along with their values. Only after endObject does it check that both keys
 * were seen. toJson writes displayName first, then gameKey.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CreateGuestAccountRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<CreateGuestAccountRequest>() {
  /**
   * Index 0 selects displayName and index 1 selects gameKey in fromJson, so these positions and
   * the branch numbers must stay in step.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("displayName", "gameKey")

  private val displayNameAdapter: JsonAdapter<DisplayName> =
      moshi.adapter(DisplayName::class.java, emptySet(), "displayName")

  private val gameKeyAdapter: JsonAdapter<GameKey> =
      moshi.adapter(GameKey::class.java, emptySet(), "gameKey")

  /**
   * The capacity of 47 equals 21 prefix characters, plus 25 for the name, plus 1.
   */
  override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("CreateGuestAccountRequest").append(')') }

  override fun fromJson(reader: JsonReader): CreateGuestAccountRequest {
    var displayName: DisplayName? = null
    var gameKey: GameKey? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          displayName = displayNameAdapter.fromJson(reader) ?: throw Util.unexpectedNull("displayName",
              "displayName", reader)
        }
        1 -> {
          gameKey = gameKeyAdapter.fromJson(reader) ?: throw Util.unexpectedNull("gameKey",
              "gameKey", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The missing-key checks run in argument order, so an object that lacks both keys reports
    // displayName first.
    return CreateGuestAccountRequest(
        displayName = displayName ?: throw Util.missingProperty("displayName", "displayName", reader),
        gameKey = gameKey ?: throw Util.missingProperty("gameKey", "gameKey", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: CreateGuestAccountRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("displayName")
    displayNameAdapter.toJson(writer, value_.displayName)
    writer.name("gameKey")
    gameKeyAdapter.toJson(writer, value_.gameKey)
    writer.endObject()
  }
}
