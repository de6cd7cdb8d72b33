/*
 * Maps AgoraUid to and from a JSON object whose only field is the string "account". The reader
 * loops over names, matches them against a prebuilt options list, stores "account" and discards
 * unknown names together with their values, then constructs the object after the closing brace.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Objects

class AgoraUidJsonAdapter(
        moshi: Moshi
) : JsonAdapter<AgoraUid>() {
    private val options: JsonReader.Options = JsonReader.Options.of("account")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "account")

    /**
     * Capacity 22 covers the fixed text "GeneratedJsonAdapter(" plus ")", so here 22 + 8 = 30
     * characters.
     */
    override fun toString(): String {
        return buildString(22 + "AgoraUid".length) {
            append("GeneratedJsonAdapter(").append("AgoraUid").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): AgoraUid {
        reader.beginObject()
        var account: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Index 0 is "account", the only entry in options; a JSON null here throws rather
                // than being stored.
                0 -> account = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("account", "account", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return AgoraUid(
                account = account ?: throw Util.missingProperty("account", "account", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: AgoraUid?) {
        Objects.requireNonNull(value_, "value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("account")
        stringAdapter.toJson(writer, value_!!.account)
        writer.endObject()
    }
}
