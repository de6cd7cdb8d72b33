/*
 * Toggles the local camera for the overlay. Without confirmed camera permission it only asks for
 * that permission and returns the state unchanged. Otherwise it sends the flipped camera flag to
 * the party repository and returns a state that already shows the new value.
 */
package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.repository.SystemPermission
import live.bunch.bunchsdk.viewmodel.OverlayViewModel.State

internal class MediaCameraToggleHandler(
    private val viewModel: OverlayViewModelImpl,
) : Function1<State, State> {
    override fun invoke(state: State): State {
        // A null permission value counts the same as false, so an unknown permission state also
        // leads to a request instead of a toggle.
        return if (state.hasCameraPermission != true) {
            viewModel.permissionsHelper.requestPermissions(setOf(SystemPermission.CAMERA))
            state
        } else {
            val enable = !state.mediaControlsState.isCameraEnabled
            viewModel.partyRepository.updateMyPartyMediaSettings(
                partyMediaSettings = with(viewModel) {
                    toPartyMediaSettings(state.mediaControlsState).copy(
                        cameraDisabled = !enable,
                    )
                },
            ) { exception ->
                exception?.let { error ->
                    viewModel.navigator.showError("Failed to update my party media settings", error)
                }
            }

            // The state is changed at once, before the repository answers; a failure only shows an
            // error and leaves the flag as set here.
            state.copy(
                mediaControlsState = state.mediaControlsState.copy(
                    isCameraEnabled = enable,
                ),
            )
        }
    }
}
