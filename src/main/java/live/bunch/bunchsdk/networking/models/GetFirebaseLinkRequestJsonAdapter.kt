/*
 * Maps GetFirebaseLinkRequest to and from a JSON object holding one key, dynamicLinkInfo, whose
 * contents are delegated to the Moshi adapter for DynamicLinkInfo. Reading loops over the names,
 * keeps that one field and discards any other key and its value. It then requires the field to
 * have been present and non-null. Writing rejects a null request and emits the single nested
 * object.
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
public class GetFirebaseLinkRequestJsonAdapter(moshi: Moshi) :
        JsonAdapter<GetFirebaseLinkRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("dynamicLinkInfo")

    /**
     * The adapter is resolved once at construction, so each call reuses the same nested adapter.
     */
    private val dynamicLinkInfoAdapter: JsonAdapter<DynamicLinkInfo> =
            moshi.adapter(DynamicLinkInfo::class.java, emptySet(), "dynamicLinkInfo")

    public override fun toString(): String = buildString(44) {
            append("GeneratedJsonAdapter(").append("GetFirebaseLinkRequest").append(')') }

    public override fun fromJson(reader: JsonReader): GetFirebaseLinkRequest {
        var dynamicLinkInfo: DynamicLinkInfo? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A dynamicLinkInfo key whose value is null fails here, while a missing key fails
                // later at construction.
                0 -> {
                    // dynamicLinkInfo
                    dynamicLinkInfo = dynamicLinkInfoAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("dynamicLinkInfo", "dynamicLinkInfo", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, the input {"other":1} leaves dynamicLinkInfo null and throws
        // missingProperty.
        return GetFirebaseLinkRequest(
                dynamicLinkInfo = dynamicLinkInfo ?: throw Util.missingProperty("dynamicLinkInfo",
                        "dynamicLinkInfo", reader)
                )
    }

    public override fun toJson(writer: JsonWriter, `value`: GetFirebaseLinkRequest?) {
        if (`value` == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("dynamicLinkInfo")
        dynamicLinkInfoAdapter.toJson(writer, `value`.dynamicLinkInfo)
        writer.endObject()
    }
}
