/*
 * Makes a state transform that returns a copy of the overlay State with only dragState replaced by
 * the given expanded state.
 */
package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.ui.components.expandablemodule.ExpandableLayout
import live.bunch.bunchsdk.viewmodel.OverlayViewModel.State

class DragStateChangeUpdate(
    private val expandedState: ExpandableLayout.ExpandedState
) : (State) -> State {
    override fun invoke(currentState: State): State {
        return currentState.copy(dragState = expandedState)
    }

}
