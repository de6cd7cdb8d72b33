/*
 * Pairs a display name with a required profile picture.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserPublicProfile(
    val displayName: DisplayName,
    val profilePicture: ProfilePicture,
)
