package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonClass

/**
 * Moshi parses this through PartyParticipantJsonAdapter, so all four fields must be present and
 * non-null in JSON.
 */
@JsonClass(generateAdapter = true)
data class PartyParticipant(
    /** The bunch id of the participant. */
    val accountId: AccountId,

    /** The rtc uid of the participant received from the client app. */
    val rtcUidApp: RTCUserId,

    /** The rtc uid of the participant received from the SDK. */
    val rtcUidSdk: RTCUserId,

    /** The game status of the user. */
    val userGameStatus: UserGameStatus,
)
