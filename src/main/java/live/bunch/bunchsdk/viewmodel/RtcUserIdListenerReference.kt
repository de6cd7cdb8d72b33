package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.models.RtcUserId
import live.bunch.bunchsdk.tools.ListenerHandle
import live.bunch.bunchsdk.tools.Observable

/**
 * Bound reference to Observable.addListener for RtcUserId values.
 */
internal class RtcUserIdListenerReference(
    private val receiver: Any?,
) : Function1<Function1<RtcUserId, Unit>, ListenerHandle> {
    /**
     * Only the Observable part of this cast is checked at runtime.
     */
    override operator fun invoke(p0: Function1<RtcUserId, Unit>): ListenerHandle =
        (receiver as Observable<RtcUserId>).addListener(p0)
}
