package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.tools.ListenerHandle
import live.bunch.bunchsdk.tools.Observable
import live.bunch.bunchsdk.tools.wrapWithListener

/**
 * Turns a Boolean observable into a function that takes a listener and returns its handle.
 */
internal class RemoteListenerFunction3(private val receiver: Observable<Boolean>) :
  Function1<(Boolean) -> Unit, ListenerHandle> {
  override fun invoke(p1: (Boolean) -> Unit): ListenerHandle {
    return receiver.wrapWithListener(p1)
  }
}
