/*
 * Switches between the front and rear cameras. If camera permission isn't confirmed, the
 * permissions manager requests it first, and a failed request opens the permissions-required
 * screen. After a successful request, or when permission is already held, switchCameraAction sends
 * the new camera type to the party repository and writes it into the overlay state.
 */
package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.models.PartyMediaSettings
import live.bunch.bunchsdk.repository.SystemPermission
import live.bunch.bunchsdk.viewmodel.OverlayViewModel.CameraType
import live.bunch.bunchsdk.viewmodel.OverlayViewModel.State

internal class SwitchCameraTapHandler(
    private val viewModel: OverlayViewModelImpl,
) : Function1<State, Unit> {
    override fun invoke(state: State) {
        if (state.hasCameraPermission != true) {
            with(viewModel.permissionsManager) {
                requestCameraPermission { result ->
                    if (result.isFailure) {
                        viewModel.navigator.navigateToPermissionsRequired(
                            setOf(SystemPermission.CAMERA),
                        )
                        // Returning from the lambda here skips the switch when the permission
                        // request failed.
                        return@requestCameraPermission
                    }

                    // This uses the state captured at tap time to choose the new camera type.
                    switchCameraAction(state, viewModel)
                }
            }
        } else {
            switchCameraAction(state, viewModel)
        }
    }
}

private fun switchCameraAction(state: State, impl: OverlayViewModelImpl) {
    // Flips the camera: FRONT becomes REAR, and REAR becomes FRONT.
    val type = if (state.mediaControlsState.cameraType != CameraType.REAR) {
        CameraType.REAR
    } else {
        CameraType.FRONT
    }
    with(impl.partyRepository) {
        updateMyPartyMediaSettings(
            partyMediaSettings = with(impl) {
                toPartyMediaSettings(state.mediaControlsState).copy(
                    cameraType = when (type) {
                        CameraType.FRONT -> live.bunch.bunchsdk.models.CameraType.CAMERA_TYPE_FRONT
                        CameraType.REAR -> live.bunch.bunchsdk.models.CameraType.CAMERA_TYPE_REAR
                    },
                )
            },
        ) { exception ->
            exception?.let { error ->
                impl.navigator.showError(message = "Failed to update my party media settings", throwable = error)
            }
        }
    }
    // The change goes through updateState on the latest state rather than a returned state, so it
    // also works from the permission callback; only cameraType changes.
    impl.updateState { oldState ->
        oldState.copy(
            mediaControlsState = oldState.mediaControlsState.copy(
                cameraType = type,
            ),
        )
    }
}
