package live.bunch.bunchsdk.models

/**
 * Every field is non-null, so a Party always holds an RTC token.
 */
data class Party(
    val details: PartyDetails,
    val accountId: AccountId,
    val rtcAuthToken: RtcAuthToken,
    val mediaSettings: PartyMediaSettings
)
