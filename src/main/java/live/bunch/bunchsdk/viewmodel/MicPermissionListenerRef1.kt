package live.bunch.bunchsdk.viewmodel

import kotlin.Unit

import live.bunch.bunchsdk.repository.PermissionState
import live.bunch.bunchsdk.repository.PermissionsManager
import live.bunch.bunchsdk.tools.ListenerHandle

/**
 * Forwards the callback to the mic permission listener and returns the manager's handle for it.
 */
internal class MicPermissionListenerRef1(
    private val manager: PermissionsManager
) : (((PermissionState) -> Unit) -> ListenerHandle) {
    override fun invoke(p0: (PermissionState) -> Unit): ListenerHandle =
        manager.listenToMicPermissionState(p0)
}
