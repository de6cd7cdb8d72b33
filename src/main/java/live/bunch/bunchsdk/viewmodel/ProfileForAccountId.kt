package live.bunch.bunchsdk.viewmodel

import kotlin.jvm.internal.Lambda
import live.bunch.bunchsdk.models.AccountId
import live.bunch.bunchsdk.models.UserProfile

internal class ProfileForAccountId(
    private val accountId: AccountId?,
) : Lambda<UserProfile?>(1), Function1<List<UserProfile>, UserProfile?> {
    /**
     * The first match wins on duplicate ids. An empty list or no match gives null.
     */
    override fun invoke(profiles: List<UserProfile>): UserProfile? = profiles.firstOrNull { it.accountId == accountId }
}
