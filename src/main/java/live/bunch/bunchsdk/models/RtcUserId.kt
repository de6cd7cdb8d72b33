/*
 * Wraps a real-time communication user id string, with an Agora-specific variant that overrides
 * value.
 */
package live.bunch.bunchsdk.models

sealed class RtcUserId(open val value: String) {

    data class AgoraUserId(override val value: String) : RtcUserId(value)
}
