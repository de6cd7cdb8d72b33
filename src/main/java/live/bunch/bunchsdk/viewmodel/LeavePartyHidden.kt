/*
 * Reducer that hides the overlay and closes the leave-party confirmation in a single copy.
 */
package live.bunch.bunchsdk.viewmodel

internal object LeavePartyHidden : (OverlayViewModel.State) -> OverlayViewModel.State {

    override fun invoke(state: OverlayViewModel.State) = state.copy(
        visibility = OverlayViewModel.VisibilityState.HIDDEN,
        isConfirmLeavePartyShown = false,
    )

}
