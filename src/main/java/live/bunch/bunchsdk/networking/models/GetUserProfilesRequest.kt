package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonClass

/**
 * Input model to request user profiles
 */
@JsonClass(generateAdapter = true)
data class GetUserProfilesRequest(
    val accountIds: List<AccountId>
)
