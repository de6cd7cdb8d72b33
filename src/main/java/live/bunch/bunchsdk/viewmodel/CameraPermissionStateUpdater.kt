/*
 * A state reducer that records whether camera permission is granted. When that flag changes from
 * false to true, it also turns the camera on, pushes the new media settings to the party
 * repository and reports any failure through MediaSettingsErrorHandler.
 */
package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.repository.PermissionState
import live.bunch.bunchsdk.viewmodel.OverlayViewModel.State

internal class CameraPermissionStateUpdater(
    private val permissionState: PermissionState,
    private val impl: OverlayViewModelImpl
) : ((State) -> State) {
    override fun invoke(oldState: State): State {
        // Any permission state other than GRANTED counts as not having permission.
        var newState =
            oldState.copy(hasCameraPermission = permissionState == PermissionState.GRANTED)

        // Only the transition triggers this path, so a repeated GRANTED event leaves the media
        // settings alone.
        if (oldState.hasCameraPermission == false && newState.hasCameraPermission == true) {
            // CAMERA permission just went from denied to granted
            // Make sure the camera state has media enabled
            newState = newState.copy(
                mediaControlsState = oldState.mediaControlsState.copy(isCameraEnabled = true)
            )

            // This call is a side effect inside the reducer, so each invocation that sees the
            // transition sends one update request.
            impl.partyRepository.updateMyPartyMediaSettings(
                impl.toPartyMediaSettings(newState.mediaControlsState),
                MediaSettingsErrorHandler(impl)
            )
        }

        return newState
    }
}
