package live.bunch.bunchsdk.viewmodel

import kotlin.jvm.internal.FunctionReferenceImpl
import live.bunch.bunchsdk.models.RtcUserId
import live.bunch.bunchsdk.tools.ListenerHandle
import live.bunch.bunchsdk.tools.Observable

/**
 * Bound reference to Observable.addListener for RtcUserId values. The signature string must match
 * that method.
 */
internal class RtcUserIdListenerReference(
    receiver: Any?,
) : FunctionReferenceImpl(
    1,
    receiver,
    Observable::class.java,
    "addListener",
    "addListener(Lkotlin/jvm/functions/Function1;)Llive/bunch/bunchsdk/tools/ListenerHandle;",
    0,
), Function1<Function1<RtcUserId, Unit>, ListenerHandle> {
    /**
     * Only the Observable part of this cast is checked at runtime.
     */
    override operator fun invoke(p0: Function1<RtcUserId, Unit>): ListenerHandle =
        (receiver as Observable<RtcUserId>).addListener(p0)
}
