/*
 * Reducer for group state that copies it with isExpanded set to the constructor value, keeping
 * every other field.
 */
package live.bunch.bunchsdk.viewmodel

internal class ExpandedStateUpdate(private val isExpanded: Boolean) :
    (OverlayViewModel.ParticipantGroupViewModel.State) -> OverlayViewModel.ParticipantGroupViewModel.State {

    override fun invoke(state: OverlayViewModel.ParticipantGroupViewModel.State) = state.copy(
        isExpanded = isExpanded
    )

}
