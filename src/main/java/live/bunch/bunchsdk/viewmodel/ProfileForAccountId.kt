/*
 * Returns the first profile whose account id equals the captured one, or null when none matches or
 * the list is empty.
 */
package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.models.AccountId
import live.bunch.bunchsdk.models.UserProfile

internal class ProfileForAccountId(
    private val accountId: AccountId?,
) : (List<UserProfile>) -> UserProfile? {
    override fun invoke(profiles: List<UserProfile>): UserProfile? = profiles.firstOrNull { it.accountId == accountId }
}
