/*
 * Contract for joining a party by session id, which reports a TerminalActionState to a completion
 * callback; completeJoinParty holds a settable callback.
 */
package live.bunch.bunchsdk.internal

import live.bunch.bunchsdk.BunchPartyType
import live.bunch.bunchsdk.TerminalActionState
import live.bunch.bunchsdk.models.DisplayName

internal interface PartyJoiner {
    var completeJoinParty: ((TerminalActionState) -> Unit)?
    fun joinParty(sessionId: String, type: BunchPartyType, hostName: DisplayName?, onComplete: (TerminalActionState) -> Unit): Boolean
}
