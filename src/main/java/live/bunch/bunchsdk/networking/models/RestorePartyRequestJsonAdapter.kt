/*
 * Maps RestorePartyRequest to and from an empty JSON object: reading accepts any object and
 * discards all its keys, and writing always emits {}.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class RestorePartyRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RestorePartyRequest>() {

    /**
     * With no names listed, selectName returns -1 for every key, so only the skip branch in
     * fromJson can run.
     */
    private val options: JsonReader.Options = JsonReader.Options.of()

    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("RestorePartyRequest").append(')')
    }

    override fun fromJson(reader: JsonReader): RestorePartyRequest {
        // The input must still be an object; any other token makes beginObject throw.
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return RestorePartyRequest()
    }

    override fun toJson(writer: JsonWriter, value_: RestorePartyRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.endObject()
    }
}
