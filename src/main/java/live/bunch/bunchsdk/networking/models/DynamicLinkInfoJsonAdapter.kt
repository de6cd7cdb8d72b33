/*
 * Converts DynamicLinkInfo to and from a JSON object with four required fields. The two string
 * fields share one String adapter, and the nested androidInfo and iosInfo objects go to their own
 * Moshi adapters. fromJson collects each field into a nullable local while it scans keys in any
 * order. It skips unknown keys and builds the object only after endObject, so an explicit null
 * fails at once and an absent key fails at the end. toJson always writes the four fields in a
 * fixed order.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DynamicLinkInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DynamicLinkInfo>() {
    /**
     * The position of each name here is the index that selectName returns, so reordering these
     * names requires renumbering the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("domainUriPrefix", "link",
        "androidInfo", "iosInfo")

    /**
     * The field name passed here only labels errors; this one adapter also reads and writes link.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "domainUriPrefix")

    private val androidInfoAdapter: JsonAdapter<AndroidInfo> = moshi.adapter(AndroidInfo::class.java,
        emptySet(), "androidInfo")

    private val iOSInfoAdapter: JsonAdapter<IOSInfo> = moshi.adapter(IOSInfo::class.java,
        emptySet(), "iosInfo")

    override fun toString(): String = "GeneratedJsonAdapter(${"DynamicLinkInfo"})"

    override fun fromJson(reader: JsonReader): DynamicLinkInfo {
        var domainUriPrefix: String? = null
        var link: String? = null
        var androidInfo: AndroidInfo? = null
        var iosInfo: IOSInfo? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value, so the last occurrence wins.
            when (reader.selectName(options)) {
                0 ->
                    domainUriPrefix = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("domainUriPrefix", "domainUriPrefix", reader)
                1 -> link = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("link",
                    "link", reader)
                2 -> androidInfo = androidInfoAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("androidInfo", "androidInfo", reader)
                3 -> iosInfo = iOSInfoAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("iosInfo", "iosInfo", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Each missing key raises missingProperty in argument order, so with both link and iosInfo
        // absent the error names link.
        return DynamicLinkInfo(
            domainUriPrefix = domainUriPrefix ?: throw
                    Util.missingProperty("domainUriPrefix", "domainUriPrefix", reader),
            link = link ?: throw Util.missingProperty("link", "link", reader),
            androidInfo = androidInfo ?: throw
                    Util.missingProperty("androidInfo", "androidInfo", reader),
            iosInfo = iosInfo ?: throw Util.missingProperty("iosInfo", "iosInfo", reader)
        )
    }

    /**
     * A null value throws NullPointerException unless the adapter is wrapped with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: DynamicLinkInfo?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("domainUriPrefix")
        stringAdapter.toJson(writer, value_.domainUriPrefix)
        writer.name("link")
        stringAdapter.toJson(writer, value_.link)
        writer.name("androidInfo")
        androidInfoAdapter.toJson(writer, value_.androidInfo)
        writer.name("iosInfo")
        iOSInfoAdapter.toJson(writer, value_.iosInfo)
        writer.endObject()
    }
}
