/*
 * Converts StreamSessionUpdatesResponse to and from JSON with Moshi, using one adapter per
 * nullable property, each taken from the Moshi instance when this adapter is built. fromJson fills
 * whichever of the three fields are present and leaves the rest null, so an empty object yields a
 * response with all three null. No field is required and no default-argument constructor is
 * involved. toJson writes the three names in the same fixed order.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Adapter class for auto-generated json [StreamSessionUpdatesResponse]
 */
class StreamSessionUpdatesResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<StreamSessionUpdatesResponse>() {

    /**
     * selectName returns a name's index in this list, so the list must stay aligned with branches
     * 0 to 2 below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "reservedPartyStatusUpdated", "partyStatusUpdated",
        "acknowledge"
    )

    private val nullableReservedPartyStatusUpdatedAdapter: JsonAdapter<ReservedPartyStatusUpdated?> =
        moshi.adapter(ReservedPartyStatusUpdated::class.java, emptySet(), "reservedPartyStatusUpdated")

    private val nullablePartyStatusUpdatedAdapter: JsonAdapter<PartyStatusUpdated?> =
        moshi.adapter(PartyStatusUpdated::class.java, emptySet(), "partyStatusUpdated")

    private val nullableStreamSessionUpdatesAcknowledgeAdapter: JsonAdapter<StreamSessionUpdatesAcknowledge?> =
        moshi.adapter(StreamSessionUpdatesAcknowledge::class.java, emptySet(), "acknowledge")

    override fun toString(): String {
        return "GeneratedJsonAdapter(StreamSessionUpdatesResponse)"
    }

    override fun fromJson(reader: JsonReader): StreamSessionUpdatesResponse {
        var reservedPartyStatusUpdated: ReservedPartyStatusUpdated? = null
        var partyStatusUpdated: PartyStatusUpdated? = null
        var acknowledge: StreamSessionUpdatesAcknowledge? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown names are skipped together with their values, and a repeated name keeps only
            // its last value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> reservedPartyStatusUpdated = nullableReservedPartyStatusUpdatedAdapter.fromJson(reader)
                1 -> partyStatusUpdated = nullablePartyStatusUpdatedAdapter.fromJson(reader)
                2 -> acknowledge = nullableStreamSessionUpdatesAcknowledgeAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // Nothing checks how many fields are set, so more than one, or none, passes through
        // unchanged.
        return StreamSessionUpdatesResponse(
            reservedPartyStatusUpdated,
            partyStatusUpdated,
            acknowledge
        )
    }

    override fun toJson(writer: JsonWriter, value_: StreamSessionUpdatesResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Each key is written even when its value is null, and that null is left to the field
        // adapter and the writer.
        writer.beginObject()
        writer.name("reservedPartyStatusUpdated")
        nullableReservedPartyStatusUpdatedAdapter.toJson(writer, value_.reservedPartyStatusUpdated)
        writer.name("partyStatusUpdated")
        nullablePartyStatusUpdatedAdapter.toJson(writer, value_.partyStatusUpdated)
        writer.name("acknowledge")
        nullableStreamSessionUpdatesAcknowledgeAdapter.toJson(writer, value_.acknowledge)
        writer.endObject()
    }
}
