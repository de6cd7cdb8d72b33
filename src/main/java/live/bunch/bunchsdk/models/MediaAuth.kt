/*
 * Groups an RTC channel, user id and auth token into one value.
 */
package live.bunch.bunchsdk.models

data class MediaAuth(
        val channel: RtcChannel,
        val uid: RtcUserId,
        val token: RtcAuthToken,
)
