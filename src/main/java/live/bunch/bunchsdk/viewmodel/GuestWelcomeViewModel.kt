/*
 * Contract for the guest welcome screen. Nav args carry an optional host name and prefilled
 * username. State drives the continue button, loading and already-on-Bunch flags, and the handlers
 * report each user tap or name entry.
 */
package live.bunch.bunchsdk.viewmodel

internal interface GuestWelcomeViewModel :
    ViewModel<GuestWelcomeViewModel.NavArgs, GuestWelcomeViewModel.State> {

    data class NavArgs(
        val hostName: String?,
        val prefilledUsername: String? = null
    )

    data class State(
        val isContinueButtonEnabled: Boolean,
        val isAlreadyOnBunch: Boolean,
        val loading: Boolean
    )

    fun onBunchNameEntered(input: String)
    fun onContinueAsGuestTapped()
    fun onCancelledTapped()
    fun onContinueAsGuestFallbackTapped()
    fun onPrivacyPolicyTapped()
    fun onTermsOfServiceTapped()
    fun onAlreadyOnBunchTapped()
    fun onOpenBunchTapped()
}
