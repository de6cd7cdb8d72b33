/*
 * Reads and writes GameSessionId as a JSON object whose single key, id, carries a string. Parsing
 * walks the object, keeps the id string and skips any other key along with its value. After
 * endObject it builds the id, throwing if id was null or absent. Writing always emits exactly one
 * id entry.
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
public class GameSessionIdJsonAdapter(moshi: Moshi) : JsonAdapter<GameSessionId>() {
    private val options: JsonReader.Options = JsonReader.Options.of("id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "id")

    public override fun toString(): String = buildString(35) {
            append("GeneratedJsonAdapter(").append("GameSessionId").append(')') }

    public override fun fromJson(reader: JsonReader): GameSessionId {
        var id: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Index 0 is the only known name, id, and a JSON null value for it throws
                // unexpectedNull.
                0 -> {
                    // id
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id",
                            "id", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If several id keys appear, the last one read wins.
        return GameSessionId(
                id = id ?: throw Util.missingProperty("id", "id", reader)
                )
    }

    public override fun toJson(writer: JsonWriter, `value`: GameSessionId?) {
        // Nulls are refused here; wrapping the adapter in nullSafe() writes null instead.
        if (`value` == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, `value`.id)
        writer.endObject()
    }
}
