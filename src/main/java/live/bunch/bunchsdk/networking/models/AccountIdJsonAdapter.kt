/*
 * Converts AccountId to and from a JSON object with a single string field "id", handing the string
 * itself to the adapter obtained from the Moshi instance. Reading walks the object's names, keeps
 * "id" and skips everything else, then builds the value only if "id" was present and non-null.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Objects

class AccountIdJsonAdapter(
        moshi: Moshi
) : JsonAdapter<AccountId>() {
    private val options: JsonReader.Options = JsonReader.Options.of("id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "id")

    override fun toString(): String {
        return buildString(22 + "AccountId".length) {
            append("GeneratedJsonAdapter(").append("AccountId").append(')')
        }
    }

    /**
     * Throws if "id" is JSON null or absent; if the name appears twice the later value wins, so
     * {"id":"a","id":"b"} yields id "b".
     */
    override fun fromJson(reader: JsonReader): AccountId {
        reader.beginObject()
        var id: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("id", "id", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return AccountId(
                id = id ?: throw Util.missingProperty("id", "id", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: AccountId?) {
        // A null value fails here with a hint to wrap the adapter in nullSafe() instead.
        Objects.requireNonNull(value_, "value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_!!.id)
        writer.endObject()
    }
}
