/*
 * Converts GameSelection to and from a JSON object with the keys gameKey, gameSessionId and
 * gameHost. Reading matches each name against the options table, hands the value to the Moshi
 * adapter for that field's type, and builds the object only after the closing brace. Writing emits
 * all three names in a fixed order. gameKey must be present and non-null, while the other two
 * fields accept null or absence.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress(
    "ArrayInDataClass",
    "EqualsOrHashCode",
    "UNUSED_ANONYMOUS_PARAMETER"
)
public class GameSelectionJsonAdapter(moshi: Moshi) : JsonAdapter<GameSelection>() {
    /**
     * The order here fixes the branch numbers in fromJson: 0 is gameKey, 1 is gameSessionId and 2
     * is gameHost.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("gameKey", "gameSessionId",
            "gameHost")

    private val gameKeyAdapter: JsonAdapter<GameKey> = moshi.adapter(GameKey::class.java, emptySet(),
            "gameKey")

    private val nullableGameSessionIdAdapter: JsonAdapter<GameSessionId?> =
            moshi.adapter(GameSessionId::class.java, emptySet(), "gameSessionId")

    private val nullableAccountIdAdapter: JsonAdapter<AccountId?> =
            moshi.adapter(AccountId::class.java, emptySet(), "gameHost")

    public override fun toString(): String = buildString(35) {
            append("GeneratedJsonAdapter(").append("GameSelection").append(')') }

    public override fun fromJson(reader: JsonReader): GameSelection {
        // All locals start null so that, after the loop, a gameKey that never appeared can be
        // detected.
        var gameKey: GameKey? = null
        var gameSessionId: GameSessionId? = null
        var gameHost: AccountId? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // gameKey
                    gameKey = gameKeyAdapter.fromJson(reader) ?: throw
                            // An explicit JSON null for gameKey fails here, before the missing-key
                            // check after the loop.
                            Util.unexpectedNull("gameKey", "gameKey", reader)
                }
                1 -> {
                    // gameSessionId
                    gameSessionId = nullableGameSessionIdAdapter.fromJson(reader)
                }
                2 -> {
                    // gameHost
                    gameHost = nullableAccountIdAdapter.fromJson(reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The whole value of an unknown key is discarded, nested objects or arrays
                    // included, so the loop resumes at the next name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return GameSelection(
                gameKey = gameKey ?: throw Util.missingProperty("gameKey", "gameKey", reader)
                ,
                gameSessionId = gameSessionId,
                gameHost = gameHost
                )
    }

    public override fun toJson(writer: JsonWriter, `value`: GameSelection?) {
        if (`value` == null) {
            // Null values are refused; wrapping this adapter with nullSafe() writes JSON null
            // instead.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("gameKey")
        gameKeyAdapter.toJson(writer, `value`.gameKey)
        writer.name("gameSessionId")
        nullableGameSessionIdAdapter.toJson(writer, `value`.gameSessionId)
        writer.name("gameHost")
        nullableAccountIdAdapter.toJson(writer, `value`.gameHost)
        writer.endObject()
    }
}
