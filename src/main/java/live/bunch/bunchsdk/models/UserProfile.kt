/*
 * Holds a user's account identity and display data, where the profile picture may be null.
 */
package live.bunch.bunchsdk.models

data class UserProfile(
    val accountId: AccountId,
    val username: Username,
    val displayName: DisplayName,
    val profilePicture: ProfilePicture?
)
