package live.bunch.bunchsdk.viewmodel

import kotlin.jvm.internal.FunctionReferenceImpl
import live.bunch.bunchsdk.models.Party
import live.bunch.bunchsdk.repository.PartyRepository
import live.bunch.bunchsdk.tools.ListenerHandle

/**
 * Same binding as PartyUpdateListenerReference. Update both sets of strings if
 * addPartyUpdateListener changes.
 */
internal class PartyUpdateListenerReferenceCopy(
    receiver: Any?,
) : FunctionReferenceImpl(
    1,
    receiver,
    PartyRepository::class.java,
    "addPartyUpdateListener",
    "addPartyUpdateListener(Lkotlin/jvm/functions/Function1;)Llive/bunch/bunchsdk/tools/ListenerHandle;",
    0,
), Function1<Function1<Party, Unit>, ListenerHandle> {
    /**
     * Throws ClassCastException on invoke unless the receiver is a PartyRepository.
     */
    override operator fun invoke(p0: Function1<Party, Unit>): ListenerHandle =
        (receiver as PartyRepository).addPartyUpdateListener(p0)
}
