package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.ui.components.expandablemodule.ExpandableLayout

/**
 * Reducer that replaces only expandedState. Every other group field is kept by copy.
 */
internal class DragStateUpdate(private val state: ExpandableLayout.ExpandedState) :
    (OverlayViewModel.ParticipantGroupViewModel.State) -> OverlayViewModel.ParticipantGroupViewModel.State {

    override fun invoke(it: OverlayViewModel.ParticipantGroupViewModel.State) = it.copy(
        dragState = state
    )

}
