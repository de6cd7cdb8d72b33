/*
 * A state reducer that sets the current user name from the profile whose key matches the party's
 * accountId.
 */
package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.models.AccountId
import live.bunch.bunchsdk.models.Party
import live.bunch.bunchsdk.models.UserProfile
import live.bunch.bunchsdk.viewmodel.OverlayViewModel.State

internal class PartyDisplayNameUpdater(
    private val profileMap: Map<AccountId, UserProfile>,
    private val party: Party
) : ((State) -> State) {
    override fun invoke(state: State): State {
        // The name falls back to an empty string when no profile matches or the profile has no
        // display name.
        val displayName = profileMap[party.accountId]?.displayName?.value ?: ""
        return state.copy(currentUserName = displayName)
    }
}
