package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.models.Party
import live.bunch.bunchsdk.repository.PartyRepository
import live.bunch.bunchsdk.tools.ListenerHandle

/**
 * Same binding as PartyUpdateListenerReference.
 */
internal class PartyUpdateListenerReferenceCopy(
    private val receiver: Any?,
) : Function1<Function1<Party?, Unit>, ListenerHandle> {
    /**
     * Throws ClassCastException on invoke unless the receiver is a PartyRepository.
     */
    override operator fun invoke(p0: Function1<Party?, Unit>): ListenerHandle =
        (receiver as PartyRepository).addPartyUpdateListener(p0)
}
