package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.repository.PermissionState
import live.bunch.bunchsdk.viewmodel.OverlayViewModel.State

internal class MicPermissionStateUpdater(
    private val permissionState: PermissionState,
    private val impl: OverlayViewModelImpl
) : ((State) -> State) {
    override fun invoke(oldState: State): State {
        // Copy the old state, modified with the new mic permission information
        var newState =
            oldState.copy(hasMicPermission = permissionState == PermissionState.GRANTED)

        // Only a false-to-true change enables the mic, so repeated GRANTED updates keep the user's
        // mic toggle.
        if (oldState.hasMicPermission == false && newState.hasMicPermission == true) {
            // MIC permission just went from denied to granted
            // Make sure the mic state has media enabled
            newState = newState.copy(
                mediaControlsState = oldState.mediaControlsState.copy(isMicrophoneEnabled = true)
            )

            // State already shows the mic on before the repository answers; a failed update only
            // shows an error, without reverting the toggle.
            impl.partyRepository.updateMyPartyMediaSettings(
                impl.toPartyMediaSettings(newState.mediaControlsState),
                MediaSettingsErrorHandler(impl)
            )
        }
        return newState
    }
}
