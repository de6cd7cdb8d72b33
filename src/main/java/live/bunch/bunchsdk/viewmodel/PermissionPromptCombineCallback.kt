/*
 * Asks the navigator to prompt for camera and microphone permissions once both permission states
 * are known. Before navigating, it records in the permissions manager that the prompt was shown.
 */
package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.repository.PermissionState
import live.bunch.bunchsdk.repository.SystemPermission

internal class PermissionPromptCombineCallback(
    private val values: Array<Any?>,
    private val index: Int,
    private val emitted: Array<Int?>,
    private val viewModel: OverlayViewModelImpl,
) : (Any?) -> Unit {

    override fun invoke(rawValue: Any?) {
        values[index] = rawValue
        emitted[index] = 1

        if (!emitted.contains(null)) {
            val combinedValues = values.toList()
            val cameraPermission = combinedValues[0] as PermissionState
            val micPermission = combinedValues[1] as PermissionState
            // The permissions prompt is only shown once
            if (!viewModel.permissionsManager.wasPermissionsPromptShown) {
                val permissions = mutableSetOf<SystemPermission>()
                // Any state other than GRANTED counts as missing. For example, camera GRANTED and
                // mic not GRANTED gives a set holding only MICROPHONE.
                if (cameraPermission != PermissionState.GRANTED) permissions.add(
                    SystemPermission.CAMERA
                )
                if (micPermission != PermissionState.GRANTED) permissions.add(
                    SystemPermission.MICROPHONE
                )
                // When both are granted nothing happens and the prompt flag stays unset, so a
                // later emission can still prompt.
                if (permissions.isNotEmpty()) {
                    viewModel.permissionsManager.onPermissionsPromptShown()
                    viewModel.navigator.promptPermissions(permissions)
                }
            }
        }
    }
}
