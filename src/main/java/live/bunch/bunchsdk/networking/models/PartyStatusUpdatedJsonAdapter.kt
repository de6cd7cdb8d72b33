/*
 * Reads and writes PartyStatusUpdated as a JSON object with one required "details" field. fromJson
 * walks the object's names, hands the "details" value to a PartyDetails adapter fetched from Moshi
 * at construction, skips every other name, and builds the result only after the object closes.
 * toJson writes that one field back through the same nested adapter.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PartyStatusUpdatedJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PartyStatusUpdated>() {
    private val options: JsonReader.Options = JsonReader.Options.of("details")

    private val partyDetailsAdapter: JsonAdapter<PartyDetails> =
        moshi.adapter<PartyDetails>(PartyDetails::class.java, emptySet(), "details")

    /**
     * Capacity 40 is the exact length: 21 for "GeneratedJsonAdapter(", 18 for the type name and 1
     * for ")".
     */
    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("PartyStatusUpdated").append(')')
    }

    override fun fromJson(reader: JsonReader): PartyStatusUpdated {
        var details: PartyDetails? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null here throws, and if "details" appears twice the later value
                    // wins.
                    details = partyDetailsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("details", "details", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return PartyStatusUpdated(
            details = details ?: throw Util.missingProperty("details", "details", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: PartyStatusUpdated?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("details")
        partyDetailsAdapter.toJson(writer, value_.details)
        writer.endObject()
    }
}
