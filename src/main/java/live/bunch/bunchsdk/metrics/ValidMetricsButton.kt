/*
 * Lists every button name that metrics events may report, with each nested subclass passing one
 * fixed string up to the base constructor. Because the class is sealed and its constructor is
 * private, buttons can only be added here, inside this class body.
 */
package live.bunch.bunchsdk.metrics

/**
 * The subclasses are plain classes, not objects, so each use creates a new instance, and two
 * instances of the same button are not equal to each other. Compare them by type or by name
 * instead.
 */
sealed class ValidMetricsButton private constructor(val name: String) {
    class EndPartyButton : ValidMetricsButton(name = "endParty")
    class LockPartyButton : ValidMetricsButton(name = "lockParty")
    class FlipCameraButton : ValidMetricsButton(name = "flipCamera")
    class ToggleSoundButton : ValidMetricsButton(name = "toggleSound")
    class ToggleCameraButton : ValidMetricsButton(name = "toggleCamera")
    class ToggleMicButton : ValidMetricsButton(name = "toggleMic")
    class OpenBunchButton : ValidMetricsButton(name = "openBunch")
    class SharePartyLinkButton : ValidMetricsButton(name = "sharePartyLink")

    class PermissionsOnMicCameraButton : ValidMetricsButton(name = "permissionsOnMicCamera")
    class PermissionsOnCameraButton : ValidMetricsButton(name = "permissionsOnCamera")
    class PermissionsOnMicButton : ValidMetricsButton(name = "permissionsOnMic")

    class ContinueAsGuestButton : ValidMetricsButton(name = "continueAsGuest")
    class LinkBunchAccountButton : ValidMetricsButton(name = "linkBunchAccount")
    class BunchUpsellActionButton : ValidMetricsButton(name = "bunchUpsellAction")
    class BunchUpsellDismissButton : ValidMetricsButton(name = "bunchUpsellDismiss")
    class AlertConfirm : ValidMetricsButton(name = "alertConfirm")
    class AlertCancel : ValidMetricsButton(name = "alertCancel")
}
