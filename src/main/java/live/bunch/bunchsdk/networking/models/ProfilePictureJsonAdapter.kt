/*
 * Reads and writes ProfilePicture as a JSON object with one required string "url". fromJson
 * matches names against the options table, decodes "url" with a String adapter fetched from Moshi
 * at construction and skips the rest; toJson writes the single field back.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ProfilePictureJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ProfilePicture>() {
    private val options: JsonReader.Options = JsonReader.Options.of("url")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "url")

    /**
     * 21 for "GeneratedJsonAdapter(", 14 for the type name and 1 for ")" give the capacity 36.
     */
    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("ProfilePicture").append(')')
    }

    override fun fromJson(reader: JsonReader): ProfilePicture {
        var url: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url",
                            reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // For {"size":2,"url":"a"}, the "size" name and its value 2 are both consumed
                    // here before "url" is read.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Throws when the object had no "url" name at all, as in {}.
        return ProfilePicture(
            url = url ?: throw Util.missingProperty("url", "url", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: ProfilePicture?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("url")
        stringAdapter.toJson(writer, value_.url)
        writer.endObject()
    }
}
