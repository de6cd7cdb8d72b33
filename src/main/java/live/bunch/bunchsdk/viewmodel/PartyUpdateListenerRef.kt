/*
 * Adapts the repository's party-update subscription into a plain function: calling it with a
 * listener registers that listener and returns the handle the repository gives back.
 */
package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.models.Party
import live.bunch.bunchsdk.repository.PartyRepository
import live.bunch.bunchsdk.tools.ListenerHandle

internal class PartyUpdateListenerRef(
    private val repo: PartyRepository,
) : Function1<(Party?) -> Unit, ListenerHandle> {
    override fun invoke(listener: (Party?) -> Unit): ListenerHandle {
        return repo.addPartyUpdateListener(listener)
    }
}
