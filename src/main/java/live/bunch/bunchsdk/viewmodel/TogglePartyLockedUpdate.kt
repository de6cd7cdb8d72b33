/*
 * Flips isPartyLocked in a copy of the State, so applying it twice restores the original.
 */
package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.viewmodel.OverlayViewModel.State

object TogglePartyLockedUpdate : (State) -> State {
    override fun invoke(currentState: State): State {
        return currentState.copy(isPartyLocked = !currentState.isPartyLocked)
    }
}
