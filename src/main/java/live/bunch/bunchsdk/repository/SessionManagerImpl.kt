/*
 * Keeps the game token and guest account id in storage as expirable data, reading them through
 * expiredOrNull so expired values count as absent. A lazily built subject holds the auth state
 * paired with the token, seeded from storage on first use, and emits a new pair to listeners on
 * each authentication or logout.
 */
package live.bunch.bunchsdk.repository

import live.bunch.bunchsdk.models.AccountId
import live.bunch.bunchsdk.models.BunchGameToken
import live.bunch.bunchsdk.tools.ListenerHandle
import live.bunch.bunchsdk.tools.ListenerSubject

class SessionManagerImpl(
    private val storage: Storage,
) : SessionManager {

    // We use a lazy instance to read from storage on first request.
    private val authStateSubject by lazy {
        // Guest wins over BunchAuthed: an unexpired stored guest id gives Guest even when a token
        // is also stored; a token alone gives BunchAuthed.
        val initialState = when {
            storage.guestAccountId?.expiredOrNull() != null -> AuthState.Guest
            bunchGameToken != null -> AuthState.BunchAuthed
            else -> AuthState.None
        }
        ListenerSubject(initialState to bunchGameToken)
            // Only distinct auth states are emitted
            .apply { distinctEmissions = true }
    }

    override val bunchGameToken: BunchGameToken?
        get() = storage.bunchGameToken?.expiredOrNull()

    override fun isGuestAccount(): Boolean {
        return storage.guestAccountId?.expiredOrNull() != null
    }

    override fun isAuthenticated(): Boolean {
        return bunchGameToken != null
    }

    override val accountId: AccountId?
        get() = storage.guestAccountId?.expiredOrNull()

    override fun addAuthStateListener(
        listener: (Pair<AuthState, BunchGameToken?>) -> Unit
    ): ListenerHandle {
        return authStateSubject.addListener(listener)
    }

    override fun authenticateGuestUser(accountId: AccountId, bunchGameToken: BunchGameToken) {
        updateToken(bunchGameToken)
        // The guest id gets the same fresh expiry as the token stored just before.
        storage.guestAccountId = ExpirableData(accountId, BunchGameToken.extendExpiryTime())
        authStateSubject.emit(AuthState.Guest to bunchGameToken)
    }

    override fun authenticateUser(bunchGameToken: BunchGameToken) {
        updateToken(bunchGameToken)
        storage.guestAccountId = null
        authStateSubject.emit(AuthState.BunchAuthed to bunchGameToken)
    }

    /**
     * Clears both stored values so a later lazy read also starts at None.
     */
    override fun logoutUser() {
        storage.bunchGameToken = null
        storage.guestAccountId = null
        authStateSubject.emit(AuthState.None to null)
    }

    private fun updateToken(bunchGameToken: BunchGameToken) {
        storage.bunchGameToken = ExpirableData(bunchGameToken, BunchGameToken.extendExpiryTime())
        // Keeps the current state and swaps only the token, so authenticateUser from None emits
        // (None, token) and then (BunchAuthed, token).
        authStateSubject.emit(authStateSubject.state.copy(second = bunchGameToken))
    }
}
