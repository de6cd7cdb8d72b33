/*
 * Describes a user's account id, username and display name, with an optional profile picture.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserProfile(
    val accountId: AccountId,
    val username: Username,
    val displayName: DisplayName,
    val profilePicture: ProfilePicture?,
)
