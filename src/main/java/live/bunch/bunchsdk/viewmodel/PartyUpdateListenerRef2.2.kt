package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.models.Party
import live.bunch.bunchsdk.repository.PartyRepository
import live.bunch.bunchsdk.tools.ListenerHandle

/**
 * Behaves the same as PartyUpdateListenerRef, registering the listener with the repository.
 */
class PartyUpdateListenerRef2(private val repository: PartyRepository) :
    ((Party) -> Unit) -> ListenerHandle {
    override fun invoke(p1: (Party) -> Unit): ListenerHandle {
        return repository.addPartyUpdateListener(p1)
    }
}
