/*
 * Completion callback for media-settings updates: a null exception means success and is ignored;
 * any other exception is shown through the navigator.
 */
package live.bunch.bunchsdk.viewmodel

internal class MediaSettingsErrorHandler(
    private val impl: OverlayViewModelImpl
) : ((Exception?) -> Unit) {
    override fun invoke(e: Exception?) {
        if (e != null) {
            impl.navigator.showError("Failed to update my party media settings", e)
        }
    }
}
