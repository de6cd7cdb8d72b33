package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonClass

/**
 * Output model to respond user profiles
 */
@JsonClass(generateAdapter = true)
data class GetUserProfilesResponse(
    val userProfiles: List<UserProfile>?,
    val notFoundAccountIds: List<AccountId>?
)
