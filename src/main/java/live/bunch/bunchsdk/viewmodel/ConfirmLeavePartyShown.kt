/*
 * Reducer that copies the overlay state with the leave-party confirmation shown.
 */
package live.bunch.bunchsdk.viewmodel

internal object ConfirmLeavePartyShown : (OverlayViewModel.State) -> OverlayViewModel.State {

    override fun invoke(state: OverlayViewModel.State) = state.copy(
        isConfirmLeavePartyShown = true,
    )

}
