package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.repository.PermissionState
import live.bunch.bunchsdk.repository.PermissionsManager
import live.bunch.bunchsdk.tools.ListenerHandle

/**
 * Function form of listenToCameraPermissionState: each call registers one listener and returns its
 * handle.
 */
internal class CameraPermissionListenerRef(
    private val receiver: PermissionsManager,
) : Function1<(PermissionState) -> Unit, ListenerHandle> {
    override fun invoke(listener: (PermissionState) -> Unit): ListenerHandle {
        return receiver.listenToCameraPermissionState(listener)
    }
}
