/*
 * Bundles a game session, its party mode and a flag for whether the reserve-party flow has
 * started.
 */
package live.bunch.bunchsdk.models

data class ReservePartyStateModel(
    val gameSessionId: GameSessionId,
    val partyMode: PartyMode,
    val hasStartedReservePartyFlow: Boolean
)
