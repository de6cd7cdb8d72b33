/*
 * Lets callers subscribe to changes in whether the app is active.
 */
package live.bunch.bunchsdk.repository

import live.bunch.bunchsdk.tools.ListenerHandle

interface AppActiveStateProvider {
    fun listenToIsAppActive(listener: (appActive: Boolean) -> Unit): ListenerHandle
}
