/*
 * Reads and writes LinkGameSessionRequest as a JSON object with one required "gameSessionId" key,
 * whose value goes through the adapter Moshi supplies for GameSessionId. Unlike a defaulted
 * property, the id cannot be left out. An explicit null throws while reading, an absent key throws
 * once the object is closed, and writing a null request throws.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LinkGameSessionRequestJsonAdapter(moshi: Moshi) : JsonAdapter<LinkGameSessionRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("gameSessionId")

    private val gameSessionIdAdapter: JsonAdapter<GameSessionId> =
        moshi.adapter(GameSessionId::class.java, emptySet(), "gameSessionId")

    override fun toString(): String {
        return buildString(44) {
            append("GeneratedJsonAdapter(").append("LinkGameSessionRequest").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): LinkGameSessionRequest {
        reader.beginObject()
        var gameSessionId: GameSessionId? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null throws immediately with the property name and reader path.
                0 -> gameSessionId = gameSessionIdAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("gameSessionId", "gameSessionId", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // This is checked after endObject, so a missing id is reported only once the whole object
        // has been consumed.
        return LinkGameSessionRequest(
            gameSessionId = gameSessionId ?: throw Util.missingProperty(
                "gameSessionId",
                "gameSessionId",
                reader
            )
        )
    }

    override fun toJson(writer: JsonWriter, value_: LinkGameSessionRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("gameSessionId")
        gameSessionIdAdapter.toJson(writer, value_.gameSessionId)
        writer.endObject()
    }
}
