/*
 * Reads and writes AndroidInfo as a JSON object with one string field, "androidPackageName", using
 * the String adapter from Moshi for the value. fromJson must consume the whole object between
 * beginObject and endObject; toJson writes the name before the value, since JsonWriter expects a
 * name inside an object.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Objects

class AndroidInfoJsonAdapter(
        moshi: Moshi
) : JsonAdapter<AndroidInfo>() {
    private val options: JsonReader.Options = JsonReader.Options.of("androidPackageName")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "androidPackageName")

    override fun toString(): String {
        return buildString(22 + "AndroidInfo".length) {
            append("GeneratedJsonAdapter(").append("AndroidInfo").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): AndroidInfo {
        reader.beginObject()
        var androidPackageName: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Unknown keys fall to -1 and are skipped with their values, so
                // {"androidPackageName":"p","v":2} yields AndroidInfo("p").
                0 -> androidPackageName = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("androidPackageName", "androidPackageName", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Reached after endObject; a field that never appeared throws missingProperty here instead
        // of producing a default.
        return AndroidInfo(
                androidPackageName = androidPackageName ?: throw Util.missingProperty("androidPackageName", "androidPackageName", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: AndroidInfo?) {
        // Null input is rejected; callers needing nulls use nullSafe().
        Objects.requireNonNull(value_, "value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("androidPackageName")
        stringAdapter.toJson(writer, value_!!.androidPackageName)
        writer.endObject()
    }
}
