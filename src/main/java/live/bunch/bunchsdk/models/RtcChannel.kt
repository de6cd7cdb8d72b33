/*
 * Wraps the RtcChannel string value as a distinct type.
 */
package live.bunch.bunchsdk.models

data class RtcChannel(val value: String)
