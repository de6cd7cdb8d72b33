/*
 * Asks for the camera and microphone permissions one at a time. Each request starts only from the
 * previous request's callback. Permissions whose result is a failure are gathered into a shared
 * set. When the queue runs out, a non-empty failed set is passed to the permissions-required
 * navigation; if every request succeeded, nothing happens.
 */
package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.platform.Navigator
import live.bunch.bunchsdk.repository.PermissionsManager
import live.bunch.bunchsdk.repository.SystemPermission

internal class PermissionsHelperImpl(
    private val permissionsManager: PermissionsManager,
    private val navigator: Navigator
): PermissionsHelper {
    override fun requestPermissions(permissions: Set<SystemPermission>) {
        // Each entry pairs a permission with a request function that takes a result callback.
        val requestFunctions = mutableListOf<Pair<SystemPermission, (((Result<Unit>) -> Unit) -> Unit)>>()
        // Camera is always queued before microphone, whatever order the input set has; other
        // permissions in the set are ignored.
        if (permissions.contains(SystemPermission.CAMERA)) {
            requestFunctions.add(Pair(SystemPermission.CAMERA, permissionsManager::requestCameraPermission))
        }
        if (permissions.contains(SystemPermission.MICROPHONE)) {
            requestFunctions.add(Pair(SystemPermission.MICROPHONE, permissionsManager::requestRecordAudioPermission))
        }

        // An empty input, or one with neither permission, gives an empty queue, which ends at once
        // with no navigation.
        nextRequest(requestFunctions, mutableSetOf())
    }

    /**
     * The queue and failed set are mutated across callbacks, so two requests never run at the same
     * time.
     */
    private fun nextRequest(
        requestFunctions: MutableList<Pair<SystemPermission, (((Result<Unit>) -> Unit) -> Unit)>>,
        failedPermissions: MutableSet<SystemPermission>
    ) {
        val requestFunction = requestFunctions.removeFirstOrNull()
        if (requestFunction == null) {
            if (failedPermissions.isNotEmpty()) {
                navigator.navigateToPermissionsRequired(failedPermissions)
            }
        } else {
            val (permission, request) = requestFunction
            request { result ->
                if (result.isFailure) {
                    failedPermissions.add(permission)
                }
                // For example, if camera fails and mic succeeds, the second call finds the queue
                // empty and navigates with {CAMERA}.
                nextRequest(requestFunctions, failedPermissions)
            }
        }
    }
}
