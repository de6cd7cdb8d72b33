/*
 * Reads and writes RTCAuthToken as a JSON object holding one required string "token". Decoding
 * keeps only the "token" value and rejects a JSON null. It fails after the object closes if the
 * name never appeared. Encoding writes exactly that one name.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RTCAuthTokenJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RTCAuthToken>() {
    private val options: JsonReader.Options = JsonReader.Options.of("token")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "token")

    /**
     * Capacity 34 is 21 for "GeneratedJsonAdapter(" plus 12 for the type name plus 1 for ")".
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("RTCAuthToken").append(')')
    }

    override fun fromJson(reader: JsonReader): RTCAuthToken {
        var token: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // With {"token":"a","token":"b"} this branch runs twice and "b" is kept.
                    token = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("token",
                            "token", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return RTCAuthToken(
            token = token ?: throw Util.missingProperty("token", "token", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: RTCAuthToken?) {
        // A null value is refused here rather than written as JSON null; nullSafe() adds that
        // handling around this adapter.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("token")
        stringAdapter.toJson(writer, value_.token)
        writer.endObject()
    }
}
