/*
 * Declares how to look up user profiles for a list of account ids. The callback's response carries
 * the profiles found, the ids with no profile, and a result status.
 */
package live.bunch.bunchsdk.networking.services

import live.bunch.bunchsdk.models.AccountId
import live.bunch.bunchsdk.models.UserProfile

interface SdkProfileService {

    fun getUserProfiles(
        accountIds: List<AccountId>,
        onComplete: (GetUserProfilesResponse) -> Unit
    )

    data class GetUserProfilesResponse(
        val result: Result,
        val userProfiles: List<UserProfile>,
        val notFoundAccountIds: List<AccountId>
    ) {

        // Each status has a fixed numeric value: Error is -2, Unknown is -1 and Ok is 0.
        sealed class Result(val value: Int) {
            data class Error(val error: Throwable) : Result(-2)
            object Unknown: Result(-1)
            object Ok : Result(0)
        }
    }
}
