/*
 * Contract for a screen given the missing permissions, offering open-settings and cancel actions.
 */
package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.repository.SystemPermission

interface PermissionsRequiredViewModel: ViewModel<PermissionsRequiredViewModel.NavArgs, PermissionsRequiredViewModel.State> {
    data class NavArgs(
        val missingPermissions: Set<SystemPermission>
    )
    class State()
    fun onOpenSettingsTapped()
    fun onCancelTapped()
}
