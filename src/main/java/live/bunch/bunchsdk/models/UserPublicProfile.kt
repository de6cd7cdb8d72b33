package live.bunch.bunchsdk.models

/**
 * Public profile information of a user.
 */
data class UserPublicProfile(
    val displayName: DisplayName,
    val profilePicture: ProfilePicture
)
