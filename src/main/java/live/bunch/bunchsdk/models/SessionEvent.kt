/*
 * Events carry either the reserved party's participant profiles or updated party details, and
 * being sealed, they can be matched exhaustively in when-expressions.
 */
package live.bunch.bunchsdk.models

sealed class SessionEvent {
    data class ReservedPartyStatusUpdatedEvent(
        val participants: List<UserPublicProfile>
    ) : SessionEvent()
    data class PartyStatusUpdatedEvent(
        val partyDetails: PartyDetails
    ) : SessionEvent()
    object Unknown : SessionEvent()
}
