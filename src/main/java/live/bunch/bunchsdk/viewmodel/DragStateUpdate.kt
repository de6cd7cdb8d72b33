package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.ui.components.expandablemodule.ExpandableLayout

/**
 * Reducer that replaces only dragState. Every other group field is kept by copy.
 */
internal class DragStateUpdate(private val state: ExpandableLayout.ExpandedState) :
    (OverlayViewModel.ParticipantGroupViewModel.State) -> OverlayViewModel.ParticipantGroupViewModel.State {

    override fun invoke(currentState: OverlayViewModel.ParticipantGroupViewModel.State) = currentState.copy(
        dragState = state
    )

}
