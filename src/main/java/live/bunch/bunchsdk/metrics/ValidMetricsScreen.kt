/*
 * Lists the screens that metrics can report, with each subclass fixing a string name and a
 * ScreenType. Every instance also gets an instanceId from one random generator that all instances
 * share. None of the subclasses takes arguments, so each new screen instance always receives a
 * fresh random id.
 */
package live.bunch.bunchsdk.metrics

import kotlin.random.Random

sealed class ValidMetricsScreen(
    val name: String,
    val type: ScreenType,
    // Each screen instance gets a random id unless one is given
    val instanceId: Int = random.nextInt()
) {
    class PermissionsDialogScreen : ValidMetricsScreen(
        name = "permissionsDialog",
        type = ScreenType.POPUP
    )

    /**
     * This is the only screen of type OVERLAY.
     */
    class OverlayScreen : ValidMetricsScreen(
        name = "overlay",
        type = ScreenType.OVERLAY
    )

    class GuestAccountSignupScreen : ValidMetricsScreen(
        name = "guestAccountSignup",
        type = ScreenType.POPUP
    )

    class BunchAccountLinkingScreen : ValidMetricsScreen(
        name = "bunchAccountLinking",
        type = ScreenType.POPUP
    )

    class BunchUpsellWithProfilePicsScreen : ValidMetricsScreen(
        name = "bunchUpsellWithProfilePics",
        type = ScreenType.POPUP
    )

    /**
     * This is the only screen shown as an ACTION_SHEET; the others here are popups or the overlay.
     */
    class BunchUpsellEmptyScreen : ValidMetricsScreen(
        name = "bunchUpsellEmpty",
        type = ScreenType.ACTION_SHEET
    )

    class ConfirmLeavePartyDialog : ValidMetricsScreen(
        name = "confirmLeaveParty",
        type = ScreenType.POPUP
    )

    class ErrorDialog : ValidMetricsScreen(
        name = "errorDialog",
        type = ScreenType.POPUP,
    )

    class FullPartyDialog : ValidMetricsScreen(
        name = "fullParty",
        type = ScreenType.POPUP,
    )

    class GoToSettingsDialog : ValidMetricsScreen(
        name = "goToSettings",
        type = ScreenType.POPUP,
    )

    class RejoinPartyDialog : ValidMetricsScreen(
        name = "rejoinParty",
        type = ScreenType.POPUP,
    )

    companion object {
        /**
         * Seeded once from the clock when the class is first loaded, so all ids come from one
         * sequence. nextInt covers the whole Int range, including negative values, and two ids can
         * still collide.
         */
        private val random: Random = Random(System.currentTimeMillis())
    }
}
