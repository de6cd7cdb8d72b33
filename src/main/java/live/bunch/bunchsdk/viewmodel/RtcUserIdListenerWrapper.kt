/*
 * Turns an Observable of RtcUserId into a subscribe function: each call registers the listener
 * through wrapWithListener and returns its handle.
 */
package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.models.RtcUserId
import live.bunch.bunchsdk.tools.ListenerHandle
import live.bunch.bunchsdk.tools.Observable
import live.bunch.bunchsdk.tools.wrapWithListener

internal class RtcUserIdListenerWrapper(private val observable: Observable<RtcUserId>) :
  ((RtcUserId) -> Unit) -> ListenerHandle {
  override fun invoke(listener: (RtcUserId) -> Unit): ListenerHandle {
    return observable.wrapWithListener(listener)
  }
}
