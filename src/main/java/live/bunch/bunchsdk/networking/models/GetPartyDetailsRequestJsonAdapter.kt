/*
 * Serializes the field-less GetPartyDetailsRequest as an empty JSON object and reads one back by
 * consuming and ignoring every key. Input such as {"a":[1,2]} still yields a new request, because
 * each name and its value are skipped. Writing a null request throws.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@Suppress(
    "ArrayInDataClass",
    "EqualsOrHashCode",
    "UNUSED_ANONYMOUS_PARAMETER"
)
public class GetPartyDetailsRequestJsonAdapter(moshi: Moshi) :
        JsonAdapter<GetPartyDetailsRequest>() {
    /**
     * With an empty options table, selectName returns -1 for every name, so only the skip branch
     * runs.
     */
    private val options: JsonReader.Options = JsonReader.Options.of()

    public override fun toString(): String = buildString(44) {
            append("GeneratedJsonAdapter(").append("GetPartyDetailsRequest").append(')') }

    public override fun fromJson(reader: JsonReader): GetPartyDetailsRequest {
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
        return GetPartyDetailsRequest(
                )
    }

    public override fun toJson(writer: JsonWriter, `value`: GetPartyDetailsRequest?) {
        if (`value` == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.endObject()
    }
}
