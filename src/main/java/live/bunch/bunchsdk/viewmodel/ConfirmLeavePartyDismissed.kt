/*
 * Reducer returning a copy of the overlay state with the leave-party confirmation hidden and
 * visibility unchanged.
 */
package live.bunch.bunchsdk.viewmodel

internal object ConfirmLeavePartyDismissed : (OverlayViewModel.State) -> OverlayViewModel.State {

    override fun invoke(state: OverlayViewModel.State) = state.copy(
        isConfirmLeavePartyShown = false,
    )

}
