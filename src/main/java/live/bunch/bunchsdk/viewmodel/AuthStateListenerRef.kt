/*
 * Adapts a SessionManager into a function that registers an auth-state listener and returns the
 * handle from addAuthStateListener. The listener receives each auth state paired with a game token
 * that may be null.
 */
package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.models.BunchGameToken
import live.bunch.bunchsdk.repository.AuthState
import live.bunch.bunchsdk.repository.SessionManager
import live.bunch.bunchsdk.tools.ListenerHandle

internal class AuthStateListenerRef(
    private val manager: SessionManager
) : (((Pair<AuthState, BunchGameToken?>) -> Unit) -> ListenerHandle) {
    override fun invoke(listener: (Pair<AuthState, BunchGameToken?>) -> Unit): ListenerHandle =
        manager.addAuthStateListener(listener)
}
