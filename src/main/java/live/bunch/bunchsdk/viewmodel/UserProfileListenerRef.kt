/*
 * Adapts a PartyRepository into a function that registers a listener for user-profile lists and
 * returns the repository's ListenerHandle.
 */
package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.models.UserProfile
import live.bunch.bunchsdk.repository.PartyRepository
import live.bunch.bunchsdk.tools.ListenerHandle

internal class UserProfileListenerRef(
    private val repo: PartyRepository
) : (((List<UserProfile>) -> Unit) -> ListenerHandle) {
    override fun invoke(listener: (List<UserProfile>) -> Unit): ListenerHandle =
        repo.addUserProfileListener(listener)
}
