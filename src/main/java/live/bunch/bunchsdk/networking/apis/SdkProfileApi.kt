/*
 * Declares a batched profile lookup that reports its response or error through a Result callback.
 */
package live.bunch.bunchsdk.networking.apis

import live.bunch.bunchsdk.models.AccountId
import live.bunch.bunchsdk.networking.models.GetUserProfilesResponse

interface SdkProfileApi {
    fun getUserProfiles(accountIds: List<AccountId>, onComplete: (Result<GetUserProfilesResponse>) -> Unit)
}
