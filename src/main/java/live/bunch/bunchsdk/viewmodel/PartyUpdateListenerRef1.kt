package live.bunch.bunchsdk.viewmodel

import kotlin.Unit

import live.bunch.bunchsdk.models.Party
import live.bunch.bunchsdk.repository.PartyRepository
import live.bunch.bunchsdk.tools.ListenerHandle

/**
 * Subscribes the callback to party updates and returns the repository's listener handle.
 */
internal class PartyUpdateListenerRef1(
    private val repo: PartyRepository
) : (((Party?) -> Unit) -> ListenerHandle) {
    override fun invoke(p0: (Party?) -> Unit): ListenerHandle = repo.addPartyUpdateListener(p0)
}
