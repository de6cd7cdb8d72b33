/*
 * Registers a listener for connectivity changes, reported as a Boolean, and returns a
 * ListenerHandle.
 */
package live.bunch.bunchsdk.repository

import live.bunch.bunchsdk.tools.ListenerHandle

internal interface NetworkConnectionStateProvider {
    fun listenToNetworkConnectionChange(listener: (Boolean) -> Unit): ListenerHandle
}
