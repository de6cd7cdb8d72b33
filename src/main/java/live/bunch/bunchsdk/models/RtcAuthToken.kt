/*
 * Wraps the RtcAuthToken string value as a distinct type.
 */
package live.bunch.bunchsdk.models

data class RtcAuthToken(val value: String)
