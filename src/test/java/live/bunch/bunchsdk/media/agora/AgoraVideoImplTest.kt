/*
 * Checks how AgoraVideoImpl reports remote users to its PartyRepositoryNotifications. joined()
 * creates an instance with the production Agora config, sets the token, joins a shared channel as
 * the given account and idles the main looper so that events are delivered. Two instances in one
 * channel let one observe the other, and a Recorder turns each notification into a string. A
 * separate test drives LocalMediaControllerImpl directly to show that joining with camera
 * permission does not by itself report a first video frame.
 */
package live.bunch.bunchsdk.media.agora

import android.Manifest
import android.os.Looper
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import live.bunch.bunchsdk.internal.BuildType
import live.bunch.bunchsdk.models.MediaAuth
import live.bunch.bunchsdk.models.RtcAuthToken
import live.bunch.bunchsdk.models.RtcChannel
import live.bunch.bunchsdk.models.RtcUserId
import live.bunch.bunchsdk.repository.PartyRepositoryNotifications
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The engine's remote-user events reach the party repository's notifications, with the media engine stand-in. */
@RunWith(RobolectricTestRunner::class)
class AgoraVideoImplTest {
    /**
     * Records each notification as its kind followed by the user's account value.
     */
    private class Recorder : PartyRepositoryNotifications {
        val events = mutableListOf<String>()
        override fun onUserJoined(rtcUserId: RtcUserId) { events += "joined ${rtcUserId.value}" }
        override fun onUserLeft(rtcUserId: RtcUserId) { events += "left ${rtcUserId.value}" }
        override fun onUserPublished(rtcUserId: RtcUserId) { events += "published ${rtcUserId.value}" }
        override fun onUserUnpublished(rtcUserId: RtcUserId) { events += "unpublished ${rtcUserId.value}" }
    }

    /**
     * Every instance from this helper joins "party-notifications", so they see each other.
     */
    private fun joined(account: String, notifications: PartyRepositoryNotifications) =
        AgoraVideoImpl(RuntimeEnvironment.getApplication(), BuildType.Prod.agoraConfig, notifications).apply {
            val auth = MediaAuth(RtcChannel("party-notifications"), RtcUserId.AgoraUserId(account), RtcAuthToken("token"))
            setAuthToken(auth.token)
            join(auth)
            // Engine events are handled through the main looper; idling it here delivers them
            // before the caller checks.
            shadowOf(Looper.getMainLooper()).idle()
        }

    @Test
    fun aRemoteUserJoiningMutedAndLeavingIsNotifiedByItsAccount() {
        val ada = Recorder()
        joined("ada-sdk", ada)
        val bob = joined("bob-sdk", Recorder())
        // Bob joins with his camera off, so his video arrives muted
        assertEquals(listOf("joined bob-sdk", "unpublished bob-sdk"), ada.events)

        // Leaving and then idling again delivers Bob's departure to Ada.
        bob.leave()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("left bob-sdk", ada.events.last())
    }

    @Test
    fun aJoinUsesTheTokenOfItsOwnAuth() {
        // Joins without calling setAuthToken first; the "agora" log shows the join uses the
        // channel and account from this MediaAuth.
        AgoraVideoImpl(RuntimeEnvironment.getApplication(), BuildType.Prod.agoraConfig, Recorder())
            .join(MediaAuth(RtcChannel("party-token"), RtcUserId.AgoraUserId("cy-sdk"), RtcAuthToken("token")))
        assertTrue(ShadowLog.getLogsForTag("agora").any { it.msg == "joinChannelWithUserAccount(party-token, cy-sdk)" })
    }

    @Test
    fun aChannelJoinedWithTheCameraOnWaitsForTheFirstLocalFrame() {
        val app = RuntimeEnvironment.getApplication()
        // With camera permission granted, the camera-on path applies.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // an engine whose events go nowhere: no frame arrives
        val local = LocalMediaControllerImpl(RtcEngine.create(app, "app", object : IRtcEngineEventHandler() {}), app)
        // Joining the channel alone leaves the flag false; only onFirstVideoFrameAvailable sets
        // it.
        local.onChannelJoined()
        assertFalse(local.isFirstVideoFrameAvailable.state)
        local.onFirstVideoFrameAvailable()
        assertTrue(local.isFirstVideoFrameAvailable.state)
    }
}
