/*
 * Adapts a PermissionsManager into a function that subscribes a listener to camera permission
 * changes and hands back the ListenerHandle returned by listenToCameraPermissionState.
 */
package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.repository.PermissionState
import live.bunch.bunchsdk.repository.PermissionsManager
import live.bunch.bunchsdk.tools.ListenerHandle

internal class CameraPermissionListenerRef(
    private val manager: PermissionsManager
) : (((PermissionState) -> Unit) -> ListenerHandle) {
    override fun invoke(listener: (PermissionState) -> Unit): ListenerHandle =
        manager.listenToCameraPermissionState(listener)
}
