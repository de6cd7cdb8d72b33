package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.repository.PermissionState

/**
 * True only for GRANTED; every other permission state counts as denied.
 */
internal object GrantedPermissionCheck2 : ((PermissionState) -> Boolean) {
    override fun invoke(it: PermissionState): Boolean = it == PermissionState.GRANTED
}
