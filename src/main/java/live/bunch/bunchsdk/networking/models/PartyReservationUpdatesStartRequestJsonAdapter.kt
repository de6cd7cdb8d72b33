/*
 * Reads and writes PartyReservationUpdatesStartRequest as a JSON object with gameKey and
 * gameSessionId, and hands both values to adapters from the given Moshi instance. fromJson
 * collects the two fields in any order and ignores unrecognized names. It builds the request only
 * once the object closes, so both fields are required and neither may be JSON null.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PartyReservationUpdatesStartRequestJsonAdapter(moshi: Moshi) :
    JsonAdapter<PartyReservationUpdatesStartRequest>() {
  /**
   * Index 0 maps to gameKey and index 1 to gameSessionId in the when branches of fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("gameKey", "gameSessionId")

  private val gameKeyAdapter: JsonAdapter<GameKey> = moshi.adapter(GameKey::class.java, emptySet(),
      "gameKey")

  private val gameSessionIdAdapter: JsonAdapter<GameSessionId> =
      moshi.adapter(GameSessionId::class.java, emptySet(), "gameSessionId")

  override fun toString(): String = buildString(57) {
    append("GeneratedJsonAdapter(")
    append("PartyReservationUpdatesStartRequest")
    append(')')
  }

  override fun fromJson(reader: JsonReader): PartyReservationUpdatesStartRequest {
    var gameKey: GameKey? = null
    var gameSessionId: GameSessionId? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> gameKey = gameKeyAdapter.fromJson(reader) ?: throw Util.unexpectedNull("gameKey",
            "gameKey", reader)
        1 -> gameSessionId = gameSessionIdAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("gameSessionId", "gameSessionId", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An object holding only gameKey reaches this point with gameSessionId still null, and it
    // throws missingProperty for gameSessionId.
    return PartyReservationUpdatesStartRequest(
        gameKey = gameKey ?: throw Util.missingProperty("gameKey", "gameKey", reader),
        gameSessionId = gameSessionId ?: throw Util.missingProperty("gameSessionId",
            "gameSessionId", reader)
    )
  }

  /**
   * Writes gameKey before gameSessionId, and a null request throws instead of producing JSON null.
   */
  override fun toJson(writer: JsonWriter, value: PartyReservationUpdatesStartRequest?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("gameKey")
    gameKeyAdapter.toJson(writer, value.gameKey)
    writer.name("gameSessionId")
    gameSessionIdAdapter.toJson(writer, value.gameSessionId)
    writer.endObject()
  }
}
