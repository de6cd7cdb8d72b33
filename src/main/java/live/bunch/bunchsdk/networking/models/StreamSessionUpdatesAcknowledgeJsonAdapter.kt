/*
 * Reads and writes StreamSessionUpdatesAcknowledge as a JSON object with the keys "result" and
 * "requestId". fromJson accepts the keys in any order and skips unknown ones. It then requires a
 * result and lets requestId be missing or null. toJson writes both keys, result first.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class StreamSessionUpdatesAcknowledgeJsonAdapter(
    moshi: Moshi
) : JsonAdapter<StreamSessionUpdatesAcknowledge>() {

    private val options: JsonReader.Options = JsonReader.Options.of("result", "requestId")

    /**
     * Matches JSON strings against the enum constant names, so a code outside the four Result
     * constants fails parsing.
     */
    private val resultAdapter: JsonAdapter<StreamSessionUpdatesAcknowledge.Result> =
            moshi.adapter(StreamSessionUpdatesAcknowledge.Result::class.java, emptySet(), "result")

    private val nullableRequestIdAdapter: JsonAdapter<RequestId?> =
            moshi.adapter(RequestId::class.java, emptySet(), "requestId")

    /**
     * 53 is the exact length: 21 characters of prefix, 31 of the class name and the closing
     * parenthesis.
     */
    override fun toString(): String = buildString(53) {
        append("GeneratedJsonAdapter(").append("StreamSessionUpdatesAcknowledge").append(')')
    }

    override fun fromJson(reader: JsonReader): StreamSessionUpdatesAcknowledge {
        var result: StreamSessionUpdatesAcknowledge.Result? = null
        var requestId: RequestId? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null result throws here, while an absent one throws after the loop
                // via missingProperty, so both cases fail.
                0 ->
                    result = resultAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("result", "result", reader)
                1 ->
                    requestId = nullableRequestIdAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // The closing brace is consumed before the result check, so the reader has passed the
        // whole object even if missingProperty then throws.
        reader.endObject()
        return StreamSessionUpdatesAcknowledge(
                result = result ?: throw Util.missingProperty("result", "result", reader),
                requestId = requestId
        )
    }

    override fun toJson(writer: JsonWriter, value_: StreamSessionUpdatesAcknowledge?) {
        // This adapter never writes null; callers that need null support wrap it with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("result")
        resultAdapter.toJson(writer, value_.result)
        writer.name("requestId")
        nullableRequestIdAdapter.toJson(writer, value_.requestId)
        writer.endObject()
    }
}
