/*
 * Converts UserGameStatus to and from a JSON object through Moshi. Each field goes to a delegate
 * adapter fetched once from the Moshi instance when this adapter is built. fromJson reads names in
 * any order into local variables and skips unknown ones. It builds the data class only after the
 * object closes, so gameStatus must have appeared with a non-null value. toJson writes gameKey,
 * then gameStatus.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UserGameStatusJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UserGameStatus>() {
    /**
     * selectName returns the position in this list, so index 0 means gameKey and 1 means
     * gameStatus in the when below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("gameKey", "gameStatus")

    private val nullableGameKeyAdapter: JsonAdapter<GameKey?> =
        moshi.adapter(GameKey::class.java, emptySet(), "gameKey")

    private val gameStatusAdapter: JsonAdapter<GameStatus> =
        moshi.adapter(GameStatus::class.java, emptySet(), "gameStatus")

    /**
     * Capacity 36 is the exact length: the 21-character prefix, 14 for UserGameStatus and the
     * closing parenthesis.
     */
    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("UserGameStatus").append(')')
    }

    override fun fromJson(reader: JsonReader): UserGameStatus {
        var gameKey: GameKey? = null
        var gameStatus: GameStatus? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null and an absent name both leave gameKey null.
                0 -> gameKey = nullableGameKeyAdapter.fromJson(reader)
                1 -> gameStatus = gameStatusAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("gameStatus", "gameStatus", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both calls are needed: skipName consumes the unknown key and skipValue its
                    // whole value, nested objects included, so the loop resumes at the next name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return UserGameStatus(
            gameKey = gameKey,
            gameStatus = gameStatus ?: throw Util.missingProperty("gameStatus", "gameStatus", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: UserGameStatus?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("gameKey")
        nullableGameKeyAdapter.toJson(writer, value_.gameKey)
        writer.name("gameStatus")
        gameStatusAdapter.toJson(writer, value_.gameStatus)
        writer.endObject()
    }
}
