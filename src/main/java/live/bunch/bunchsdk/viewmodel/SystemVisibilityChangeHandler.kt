/*
 * Applies a requested visibility to the overlay only when it counts as a real change. It records
 * the change in overlay metrics first and then updates state.
 */
package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.viewmodel.OverlayViewModel.State
import live.bunch.bunchsdk.viewmodel.OverlayViewModel.VisibilityState

internal class SystemVisibilityChangeHandler(
    private val newVisibility: VisibilityState,
    private val viewModel: OverlayViewModelImpl,
) : (State) -> Unit {

    override fun invoke(state: State) {
        // Only the two expanded states count as visible on screen capture.
        val currentVisibleOnScreenCapture: Boolean =
            state.visibility == VisibilityState.EXPANDED_MENU || state.visibility == VisibilityState.EXPANDED_VIDEO
        val newVisibleOnScreenCapture =
            newVisibility == VisibilityState.EXPANDED_MENU || newVisibility == VisibilityState.EXPANDED_VIDEO

        // Switching between two expanded states is not reported as a visibility change
        if (
            state.visibility != newVisibility &&
            !(currentVisibleOnScreenCapture && newVisibleOnScreenCapture) &&
            newVisibility != VisibilityState.HIDDEN
        ) {
            // A move to HIDDEN is never applied here, and neither is a move to the current
            // visibility.
            viewModel.overlayMetricsModel.onOverlayStateChanged(
                newVisibility,
            )
            viewModel.updateState(VisibilityStateUpdate(newVisibility))
        }
    }
}
