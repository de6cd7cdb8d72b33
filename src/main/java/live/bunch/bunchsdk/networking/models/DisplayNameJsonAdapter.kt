/*
 * Converts a DisplayName to and from a JSON object that has one required string field, name, and
 * passes the value through a Moshi String adapter. Reading accepts keys in any order and skips
 * unknown ones. It throws if name is JSON null or missing. Writing throws on a null DisplayName
 * rather than emitting JSON null.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DisplayNameJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DisplayName>() {
    /**
     * selectName returns 0 for the key name and -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "name")

    override fun toString(): String = "GeneratedJsonAdapter(${"DisplayName"})"

    override fun fromJson(reader: JsonReader): DisplayName {
        var name: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 ->
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
                        "name", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If name was never read, for example from {"other":1}, missingProperty throws here after
        // the object has been fully consumed.
        return DisplayName(
            name = name ?: throw Util.missingProperty("name", "name", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: DisplayName?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.endObject()
    }
}
