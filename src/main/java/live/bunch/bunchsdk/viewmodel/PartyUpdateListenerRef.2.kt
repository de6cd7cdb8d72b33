package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.models.Party
import live.bunch.bunchsdk.repository.PartyRepository
import live.bunch.bunchsdk.tools.ListenerHandle

/**
 * Function form of the repository's party update registration; the handle comes straight from it.
 */
class PartyUpdateListenerRef(private val repository: PartyRepository) :
    ((Party) -> Unit) -> ListenerHandle {
    override fun invoke(p1: (Party) -> Unit): ListenerHandle {
        return repository.addPartyUpdateListener(p1)
    }
}
