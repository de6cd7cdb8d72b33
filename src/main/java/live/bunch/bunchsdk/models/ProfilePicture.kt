/*
 * Holds a profile picture's url as a distinct type.
 */
package live.bunch.bunchsdk.models

data class ProfilePicture(val url: String)
