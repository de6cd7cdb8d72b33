/*
 * Picks the selected game's session id out of a party, or yields null if any link in the chain is
 * null.
 */
package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.models.GameSessionId
import live.bunch.bunchsdk.models.Party

internal object GameSessionIdSelector : ((Party?) -> GameSessionId?) {
    override fun invoke(party: Party?): GameSessionId? = party?.details?.selectedGame?.gameSessionId
}
