/*
 * A state reducer that swaps the overlay state's action list for the list captured at construction
 * and leaves every other field as it was.
 */
package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.viewmodel.OverlayViewModel.ActionListItemViewModel
import live.bunch.bunchsdk.viewmodel.OverlayViewModel.State

internal class ActionListUpdater(
    private val actions: List<ActionListItemViewModel>
) : ((State) -> State) {
    override fun invoke(state: State): OverlayViewModel.State =
        state.copy(actions = actions)
}
