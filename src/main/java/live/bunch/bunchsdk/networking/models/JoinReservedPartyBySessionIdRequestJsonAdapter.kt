/*
 * Converts JoinReservedPartyBySessionIdRequest to and from a JSON object with the keys
 * gameSessionId and partyMode. Each field's value is handed to an adapter fetched from the Moshi
 * instance at construction. Reading matches keys by position in the options table, skips unknown
 * keys, and fails if either field is null or absent. Writing always emits both keys in the same
 * order.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class JoinReservedPartyBySessionIdRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<JoinReservedPartyBySessionIdRequest>() {
  /**
   * The index of each name here is the number the when branches in fromJson match on:
   * gameSessionId is 0 and partyMode is 1, so reordering this list means renumbering those
   * branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("gameSessionId", "partyMode")

  private val gameSessionIdAdapter: JsonAdapter<GameSessionId> =
      moshi.adapter(GameSessionId::class.java, emptySet(), "gameSessionId")

  private val partyModeAdapter: JsonAdapter<PartyMode> = moshi.adapter(PartyMode::class.java,
      emptySet(), "partyMode")

  override fun toString(): String = buildString(57) {
      append("GeneratedJsonAdapter(").append("JoinReservedPartyBySessionIdRequest").append(')')
  }

  override fun fromJson(reader: JsonReader): JoinReservedPartyBySessionIdRequest {
    var gameSessionId: GameSessionId? = null
    var partyMode: PartyMode? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null throws here at once, while an absent key is only caught after the whole
        // object is read, so the two cases give different errors.
        0 -> gameSessionId = gameSessionIdAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("gameSessionId", "gameSessionId", reader)
        1 -> partyMode = partyModeAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("partyMode", "partyMode", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The missing-field checks run only after endObject, so an object lacking gameSessionId is
    // still read to its end before the error is raised.
    return JoinReservedPartyBySessionIdRequest(
        gameSessionId = gameSessionId ?: throw Util.missingProperty("gameSessionId",
            "gameSessionId", reader),
        partyMode = partyMode ?: throw Util.missingProperty("partyMode", "partyMode", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: JoinReservedPartyBySessionIdRequest?) {
    // Nullable values have to go through a nullSafe wrapper; this adapter itself rejects null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("gameSessionId")
    gameSessionIdAdapter.toJson(writer, value_.gameSessionId)
    writer.name("partyMode")
    partyModeAdapter.toJson(writer, value_.partyMode)
    writer.endObject()
  }
}
