/*
 * Contract for a screen that receives the missing permissions and has one action for turning them
 * on.
 */
package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.repository.SystemPermission

interface PromptPermissionsViewModel: ViewModel<PromptPermissionsViewModel.NavArgs, PromptPermissionsViewModel.State>{
    data class NavArgs(
        val missingPermissions: Set<SystemPermission>
    )

    class State()

    fun onTurnPermissionsOnTapped()
}
