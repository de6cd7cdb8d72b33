/*
 * Exposes the user's authentication flag, current party and default user name, and opens the guest
 * start screen for sign-in. The authentication flag follows session manager updates through a
 * listener registered at construction, which stays active until cleanup clears the dispose bag.
 */
package live.bunch.bunchsdk

import live.bunch.bunchsdk.internal.BunchUserInternal
import live.bunch.bunchsdk.platform.Navigator
import live.bunch.bunchsdk.repository.AuthState
import live.bunch.bunchsdk.repository.SessionManager
import live.bunch.bunchsdk.tools.DisposeBag
import live.bunch.bunchsdk.tools.disposedBy

class BunchUser(
    private val sessionManager: SessionManager,
    private val navigator: Navigator,
    private val bunchUserInternal: BunchUserInternal,
) {
    var isAuthenticated: Boolean = false
        private set
    var party: BunchParty? = null
        internal set
    private val lifecycle = DisposeBag()

    init {
        sessionManager.addAuthStateListener {
            val (authState, _) = it
            // Any auth state other than None counts as authenticated, and the second component of
            // the update is ignored.
            isAuthenticated = authState != AuthState.None
        }.disposedBy(disposable = lifecycle)
    }

    internal fun cleanup() {
        lifecycle.clear()
    }

    fun promptToAuthenticate() {
        navigator.navigateToGuestStart(
            hostName = null,
            prefilledUsername = getUserNameDefaultValue(),
            onResult = { },
        )
    }

    fun getUserNameDefaultValue() = bunchUserInternal.userNameDefaultValue

    fun setUserNameDefaultValue(value: String) {
        bunchUserInternal.userNameDefaultValue = value
    }

    val isInParty: Boolean
        get() = party != null
}
