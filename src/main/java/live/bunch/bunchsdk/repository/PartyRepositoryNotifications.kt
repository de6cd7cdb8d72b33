/*
 * Callbacks for users joining, leaving, publishing and unpublishing, each identified by an
 * RtcUserId.
 */
package live.bunch.bunchsdk.repository

import live.bunch.bunchsdk.models.RtcUserId

internal interface PartyRepositoryNotifications {
    fun onUserJoined(rtcUserId: RtcUserId)
    fun onUserLeft(rtcUserId: RtcUserId)
    fun onUserPublished(rtcUserId: RtcUserId)
    fun onUserUnpublished(rtcUserId: RtcUserId)
}
