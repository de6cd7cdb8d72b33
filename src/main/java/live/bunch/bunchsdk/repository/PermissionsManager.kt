/*
 * Declares the camera and microphone permission contract: current states, state listeners
 * returning handles, requests that report success or a PermissionDeniedException through a Result,
 * cleanup, and a flag recording whether the permissions prompt was shown.
 */
package live.bunch.bunchsdk.repository

import live.bunch.bunchsdk.tools.ListenerHandle

interface PermissionsManager {
    class PermissionDeniedException : Exception("User declined permission")

    val currentCameraPermission: PermissionState
    val currentMicPermission: PermissionState
    fun listenToCameraPermissionState(listener: (PermissionState) -> Unit): ListenerHandle
    fun listenToMicPermissionState(listener: (PermissionState) -> Unit): ListenerHandle
    fun requestCameraPermission(result: (Result<Unit>) -> Unit)
    fun requestRecordAudioPermission(result: (Result<Unit>) -> Unit)
    fun cleanup()

    val wasPermissionsPromptShown: Boolean
    fun onPermissionsPromptShown()
}
