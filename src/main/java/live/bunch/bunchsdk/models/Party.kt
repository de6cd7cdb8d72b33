/*
 * Bundles party details with the current account, RTC token and media settings; extensions find
 * that account's participant.
 */
package live.bunch.bunchsdk.models

data class Party(
    val details: PartyDetails,
    val accountId: AccountId,
    val rtcAuthToken: RtcAuthToken,
    val mediaSettings: PartyMediaSettings
)

val Party.rtcUidSdk: RtcUserId?
    get() {
        return this.currentUserParticipant?.rtcUidSdk
    }

val Party.currentUserParticipant: PartyDetails.PartyParticipant?
    get() {
        // Null when no participant matches.
        return this.details.participants.firstOrNull { it.accountId == this.accountId }
    }
