/*
 * Describes a party and its participants; construction also fills a lookup from each participant's
 * app and SDK RTC ids to their account id, so callers can resolve an RTC user to an account.
 */
package live.bunch.bunchsdk.models

data class PartyDetails(
    val id: PartyId,
    val code: PartyCode,
    val status: PartyStatus,
    val type: PartyType,
    val participants: List<PartyParticipant>,
    val partyMode: PartyMode,
    val selectedGame: GameSelection? = null,
    val rtcUidToAccountIdMap: MutableMap<RtcUserId, AccountId> = mutableMapOf(),
) {
    data class PartyId(val value: String)
    data class PartyCode(val value: String)

    enum class PartyStatus(val value: Int) {
        Unspecified(0),
        Passive(1),
        Active(2),
        SemiPassive(3)
    }

    enum class PartyType(val value: Int) {
        Unspecified(0),
        Private(1)
    }

    /**
     * Carries two RTC ids, and init maps both of them to the same account id.
     */
    data class PartyParticipant(
        val accountId: AccountId,
        val rtcUidApp: RtcUserId,
        val rtcUidSdk: RtcUserId,
        val gameStatus: UserGameStatus
    ) {
        data class UserGameStatus(
            val gameStatus: GameStatus,
            val gameKey: GameKey?
        )

        enum class GameStatus(val value: Int) {
            Unspecified(0),
            NotInGame(1),
            InGame(2),
            Downloading(3),
            Downloaded(4),
            Unknown(5)
        }
    }

    /**
     * Entries are added to whatever map was passed in, so its existing entries stay; when two
     * participants share an RTC id, the later one in the list wins.
     */
    init {
        // Map both the app and the SDK RTC id of each participant to its account id
        participants.forEach { participant ->
            listOf(participant.rtcUidApp, participant.rtcUidSdk).forEach { rtcId ->
                rtcUidToAccountIdMap[rtcId] = participant.accountId
            }
        }
    }
}
