package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonClass

/**
 * Response for incoming stream session update messages.
 *
 * Each message is a [ReservedPartyStatusUpdated], a [PartyStatusUpdated] or a
 * [StreamSessionUpdatesAcknowledge] wrapped in this container.
 */
@JsonClass(generateAdapter = true)
data class StreamSessionUpdatesResponse(
    val reservedPartyStatusUpdated: ReservedPartyStatusUpdated?,
    val partyStatusUpdated: PartyStatusUpdated?,
    val acknowledge: StreamSessionUpdatesAcknowledge?
)
