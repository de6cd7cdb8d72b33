/*
 * Maps LinkGameSessionResponse to and from a JSON object whose single "result" key holds a nested
 * Result enum value, converted by the adapter Moshi supplies for that enum. The field is required.
 * Parsing throws on an explicit null or a missing key and ignores any other keys, and writing
 * emits the key for every non-null response.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * ```
 * { "result": "RESULT_OK"}
 * ```
 */
class LinkGameSessionResponseJsonAdapter(moshi: Moshi) : JsonAdapter<LinkGameSessionResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("result")

    private val resultAdapter: JsonAdapter<LinkGameSessionResponse.Result> =
        moshi.adapter(LinkGameSessionResponse.Result::class.java, emptySet(), "result")

    override fun toString(): String {
        return buildString(45) {
            append("GeneratedJsonAdapter(").append("LinkGameSessionResponse").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): LinkGameSessionResponse {
        reader.beginObject()
        var result: LinkGameSessionResponse.Result? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // selectName returns 0 because "result" is the only name in options, and -1 marks
                // any other key.
                0 -> result = resultAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("result", "result", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The elvis check turns an object with no result key, such as {}, into a missing-property
        // error rather than a null field.
        return LinkGameSessionResponse(
            result = result ?: throw Util.missingProperty("result", "result", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: LinkGameSessionResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("result")
        resultAdapter.toJson(writer, value_.result)
        writer.endObject()
    }
}
