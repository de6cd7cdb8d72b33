package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.repository.PermissionState

/**
 * True only for GRANTED; every other PermissionState gives false.
 */
internal object CameraPermissionGranted : (PermissionState) -> Boolean {
    override fun invoke(p1: PermissionState): Boolean = p1 == PermissionState.GRANTED
}
