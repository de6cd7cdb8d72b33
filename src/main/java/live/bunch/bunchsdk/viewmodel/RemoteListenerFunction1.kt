package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.models.RtcUserId
import live.bunch.bunchsdk.tools.ListenerHandle
import live.bunch.bunchsdk.tools.Observable
import live.bunch.bunchsdk.tools.wrapWithListener

/**
 * Turns the RtcUserId observable into a function that takes a listener and returns its handle.
 */
internal class RemoteListenerFunction1(private val receiver: Observable<RtcUserId>) :
  Function1<(RtcUserId) -> Unit, ListenerHandle> {
  override fun invoke(p1: (RtcUserId) -> Unit): ListenerHandle {
    return receiver.wrapWithListener(p1)
  }
}
