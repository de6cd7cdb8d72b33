/*
 * A predicate that is true only when the permission state equals GRANTED.
 */
package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.repository.PermissionState

internal object PermissionGranted : ((PermissionState) -> Boolean) {
    override fun invoke(state: PermissionState): Boolean = state == PermissionState.GRANTED
}
