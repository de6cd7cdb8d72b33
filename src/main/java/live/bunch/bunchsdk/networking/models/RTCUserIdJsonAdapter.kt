/*
 * Reads and writes RTCUserId as a JSON object with one required "agoraUid" field. The field's
 * value is delegated to an AgoraUid adapter resolved from Moshi at construction. fromJson reads
 * until the object ends and then checks that the field was present; toJson nests the AgoraUid's
 * own JSON under the "agoraUid" name.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RTCUserIdJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RTCUserId>() {
    /**
     * selectName returns 0 for "agoraUid" and -1 for any other name, which picks the branch below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("agoraUid")

    private val agoraUidAdapter: JsonAdapter<AgoraUid> =
        moshi.adapter<AgoraUid>(AgoraUid::class.java, emptySet(), "agoraUid")

    /**
     * Capacity 31 matches the 31-character result, with its 9-letter type name.
     */
    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("RTCUserId").append(')')
    }

    override fun fromJson(reader: JsonReader): RTCUserId {
        var agoraUid: AgoraUid? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    agoraUid = agoraUidAdapter.fromJson(reader) ?: throw Util.unexpectedNull("agoraUid", "agoraUid", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // The closing brace is consumed before returning, so the caller's reader sits just past
        // this object.
        reader.endObject()
        return RTCUserId(
            agoraUid = agoraUid ?: throw Util.missingProperty("agoraUid", "agoraUid", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: RTCUserId?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("agoraUid")
        agoraUidAdapter.toJson(writer, value_.agoraUid)
        writer.endObject()
    }
}
