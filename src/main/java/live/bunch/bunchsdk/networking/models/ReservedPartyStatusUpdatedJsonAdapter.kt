/*
 * Reads and writes a ReservedPartyStatusUpdated as a JSON object whose only recognised key is
 * "participants", a list of UserPublicProfile handled by a list adapter taken from the Moshi
 * instance at construction. fromJson walks every key of the object, keeps the list and skips
 * anything else, and builds the result only after the closing brace, failing when the list is null
 * or absent. toJson always writes that single key.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class ReservedPartyStatusUpdatedJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ReservedPartyStatusUpdated>() {

    /**
     * The position of each name here is the index selectName returns, so "participants" maps to
     * branch 0 in fromJson and any other key to -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("participants")

    private val listOfUserPublicProfileAdapter: JsonAdapter<List<UserPublicProfile>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, UserPublicProfile::class.java),
                    emptySet(), "participants")

    /**
     * Capacity 48 is exactly the built length: 21 characters of prefix, 26 of the type name and
     * one closing parenthesis.
     */
    override fun toString(): String = buildString(48) {
        append("GeneratedJsonAdapter(").append("ReservedPartyStatusUpdated").append(')')
    }

    override fun fromJson(reader: JsonReader): ReservedPartyStatusUpdated {
        var participants: List<UserPublicProfile>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A repeated "participants" key overwrites the earlier list, and an explicit null
                // throws here instead of leaving the local null.
                0 ->
                    participants = listOfUserPublicProfileAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("participants", "participants", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ReservedPartyStatusUpdated(
                participants = participants ?:
                        throw Util.missingProperty("participants", "participants", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: ReservedPartyStatusUpdated?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("participants")
        listOfUserPublicProfileAdapter.toJson(writer, value_.participants)
        writer.endObject()
    }
}
