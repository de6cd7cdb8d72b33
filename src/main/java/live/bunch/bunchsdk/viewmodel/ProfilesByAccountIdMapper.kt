/*
 * Indexes profiles by account id. If two profiles share an id, associateBy keeps the later one.
 */
package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.models.AccountId
import live.bunch.bunchsdk.models.UserProfile

internal object ProfilesByAccountIdMapper : ((List<UserProfile>) -> Map<AccountId, UserProfile>) {
    override fun invoke(profiles: List<UserProfile>): Map<AccountId, UserProfile> =
        profiles.associateBy { it.accountId }
}
