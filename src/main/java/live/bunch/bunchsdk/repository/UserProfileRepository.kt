/*
 * Contract for subscribing to a user's profile by account id; updates may deliver a null profile.
 */
package live.bunch.bunchsdk.repository

import live.bunch.bunchsdk.models.AccountId
import live.bunch.bunchsdk.models.UserProfile
import live.bunch.bunchsdk.tools.ListenerHandle

interface UserProfileRepository {
    fun listenToUserProfile(accountId: AccountId, onUpdated: (UserProfile?) -> Unit): ListenerHandle
}
