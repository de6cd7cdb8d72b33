/*
 * Adapts the permissions manager to a plain function. Given a listener for mic permission changes,
 * it registers it and returns the manager's ListenerHandle unchanged.
 */
package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.repository.PermissionState
import live.bunch.bunchsdk.repository.PermissionsManager
import live.bunch.bunchsdk.tools.ListenerHandle

internal class MicPermissionListenerRef(
    private val permissionsManager: PermissionsManager
) : ((PermissionState) -> Unit) -> ListenerHandle {

    override fun invoke(listener: (PermissionState) -> Unit): ListenerHandle {
        return permissionsManager.listenToMicPermissionState(listener)
    }
}
