package live.bunch.bunchsdk.viewmodel

import kotlin.jvm.internal.FunctionReferenceImpl
import live.bunch.bunchsdk.media.agora.RemoteVideoParticipant
import live.bunch.bunchsdk.tools.ListenerHandle
import live.bunch.bunchsdk.tools.Observable

/**
 * Bound reference to Observable.addListener. The arity of 1, the method name and the signature
 * string must match that method.
 */
internal class ParticipantsListenerReference(
    receiver: Any?,
) : FunctionReferenceImpl(
    1,
    receiver,
    Observable::class.java,
    "addListener",
    "addListener(Lkotlin/jvm/functions/Function1;)Llive/bunch/bunchsdk/tools/ListenerHandle;",
    0,
), Function1<Function1<List<RemoteVideoParticipant>, Unit>, ListenerHandle> {
    /**
     * Throws ClassCastException on invoke unless the receiver is an Observable. The list element
     * type is not checked.
     */
    override operator fun invoke(p0: Function1<List<RemoteVideoParticipant>, Unit>): ListenerHandle =
        (receiver as Observable<List<RemoteVideoParticipant>>).addListener(p0)
}
