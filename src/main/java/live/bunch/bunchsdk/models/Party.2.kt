package live.bunch.bunchsdk.models

val Party.rtcUidSdk: RtcUserId?
    get() {
        return this.currentUserParticipant?.rtcUidSdk
    }

/**
 * Null when no participant holds this account id; if several match, the first in list order is
 * used.
 */
val Party.currentUserParticipant: PartyDetails.PartyParticipant?
    get() {
        return this.details.participants.firstOrNull { it.accountId == this.accountId }
    }
