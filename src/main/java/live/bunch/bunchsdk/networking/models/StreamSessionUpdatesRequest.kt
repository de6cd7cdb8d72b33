package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonClass
import java.util.UUID

/**
 * Request for stream session updates.
 */
@JsonClass(generateAdapter = true)
data class StreamSessionUpdatesRequest(
    val partyReservationUpdatesStartRequest: PartyReservationUpdatesStartRequest?,
    val partyReservationUpdatesStopRequest: PartyReservationUpdatesStopRequest?,
    val upgradeAuthenticationRequest: UpgradeAuthenticationRequest?,
    val requestId: RequestId = RequestId(UUID.randomUUID().toString())
)
