package live.bunch.bunchsdk.platform

import live.bunch.bunchsdk.TerminalActionState
import live.bunch.bunchsdk.models.DisplayName
import live.bunch.bunchsdk.repository.SystemPermission
import live.bunch.bunchsdk.viewmodel.OverlayViewModel
import java.net.URL

/**
 * Callbacks such as onComplete and onResult report the outcome of screens that return one.
 */
interface Navigator {

    /**
     * Navigates user to the party overlay UI.
     */
    fun navigateToOverlay(navArgs: OverlayViewModel.NavArgs, onComplete: (Boolean) -> Unit)

    /**
     * Takes the party link as a full URL and reports no result back.
     */
    fun navigateToBunchAppParty(partyLink: URL)

    /**
     * Like navigateToBunchAppParty, this has no callback, so callers cannot tell whether sharing
     * happened.
     */
    fun sharePartyLink(partyLink: URL)

    /**
     * Closes the party overlay from within.
     */
    fun closeOverlay()

    /**
     * Shows a simple error message to the user.
     */
    fun showError(message: String, throwable: Throwable = RuntimeException())

    /**
     * Navigates to the last step of the authentication flow.
     */
    fun authenticateThroughSdk(deeplink: URL)

    /**
     * Navigate to the guest start screens.
     */
    fun navigateToGuestStart(
        hostName: DisplayName?,
        prefilledUsername: String? = null,
        onResult: (TerminalActionState) -> Unit
    )

    /**
     * Navigate to (open) the Permissions Required screen.
     */
    fun navigateToPermissionsRequired(missingPermissions: Set<SystemPermission>)

    /**
     * Navigate to user system settings to allow them manually grant permissions.
     */
    fun navigateToAppSettings()

    /**
     * Prompt user to grant permissions.
     */
    fun promptPermissions(missingPermissions: Set<SystemPermission>)

    /**
     * Navigate to show "Leave Party" confirm dialog.
     */
    fun confirmLeaveParty(onConfirmed: (leaveConfirmed: Boolean) -> Unit)

    /**
     * Navigate to show "Party Full" message.
     */
    fun navigateToPartyFull()

    /**
     * Navigate to show "Rejoin Party" confirm dialog.
     */
    fun confirmRejoinParty(onConfirmed: (rejoinConfirmed: Boolean) -> Unit)

    /**
     * Takes no arguments and reports no result.
     */
    fun navigateToTermsOfService()

    /**
     * Takes no arguments and reports no result.
     */
    fun navigateToPrivacyPolicy()
}
