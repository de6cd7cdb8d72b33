/*
 * Adapts an observable of RTC user ids into a function that subscribes a given listener and
 * returns the handle from that subscription.
 */
package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.models.RtcUserId
import live.bunch.bunchsdk.tools.ListenerHandle
import live.bunch.bunchsdk.tools.Observable

/**
 * Bound reference to Observable.addListener for RtcUserId values.
 */
internal class RtcUserIdListenerReference(
    private val observable: Observable<RtcUserId>,
) : ((RtcUserId) -> Unit) -> ListenerHandle {
    override operator fun invoke(listener: (RtcUserId) -> Unit): ListenerHandle =
        observable.addListener(listener)
}
