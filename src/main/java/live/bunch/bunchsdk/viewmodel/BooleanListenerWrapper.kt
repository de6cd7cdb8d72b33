/*
 * Adapts a Boolean Observable to a function that takes a listener and returns the ListenerHandle
 * from observable.wrapWithListener.
 */
package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.tools.ListenerHandle
import live.bunch.bunchsdk.tools.Observable
import live.bunch.bunchsdk.tools.wrapWithListener

internal class BooleanListenerWrapper(private val observable: Observable<Boolean>) :
    ((Boolean) -> Unit) -> ListenerHandle {

    override fun invoke(listener: (Boolean) -> Unit) = observable.wrapWithListener(listener)

}
