/*
 * Returns a copy of the overlay State with only visibility set to the given value, and applies no
 * checks of its own.
 */
package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.viewmodel.OverlayViewModel.State
import live.bunch.bunchsdk.viewmodel.OverlayViewModel.VisibilityState

class VisibilityStateUpdate(
    private val newVisibility: VisibilityState
) : (State) -> State {
    override fun invoke(currentState: State): State {
        return currentState.copy(visibility = newVisibility)
    }

}
