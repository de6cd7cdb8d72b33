package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.models.Party
import live.bunch.bunchsdk.repository.PartyRepository
import live.bunch.bunchsdk.tools.ListenerHandle

/**
 * Bound reference to PartyRepository.addPartyUpdateListener.
 */
internal class PartyUpdateListenerReference(
    private val receiver: Any?,
) : Function1<Function1<Party?, Unit>, ListenerHandle> {
    /**
     * Throws ClassCastException unless the receiver is a PartyRepository. Returns the repository's
     * ListenerHandle unchanged.
     */
    override operator fun invoke(p0: Function1<Party?, Unit>): ListenerHandle =
        (receiver as PartyRepository).addPartyUpdateListener(p0)
}
