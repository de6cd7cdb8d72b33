package live.bunch.bunchsdk.repository

import live.bunch.bunchsdk.models.AccountId
import live.bunch.bunchsdk.models.BunchGameToken
import live.bunch.bunchsdk.tools.ListenerHandle

interface SessionManager {
    val bunchGameToken: BunchGameToken?
    val accountId: AccountId?
    fun isGuestAccount(): Boolean
    /**
     * True whenever an unexpired token exists, including for guest accounts.
     */
    fun isAuthenticated(): Boolean
    fun authenticateGuestUser(accountId: AccountId, bunchGameToken: BunchGameToken)
    fun authenticateUser(bunchGameToken: BunchGameToken)
    fun logoutUser()
    /**
     * The listener gets the auth state paired with the current token. The token is null after
     * logout.
     */
    fun addAuthStateListener(
        listener: (Pair<AuthState, BunchGameToken?>) -> Unit
    ): ListenerHandle
}

/**
 * The token of the signed-in session, given at once and on every auth change; null while signed
 * out.
 */
fun SessionManager.listenToSessionId(listener: (BunchGameToken?) -> Unit): ListenerHandle =
    addAuthStateListener { (_, token) -> listener(token) }
