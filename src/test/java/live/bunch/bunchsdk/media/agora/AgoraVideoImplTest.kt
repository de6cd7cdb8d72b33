package live.bunch.bunchsdk.media.agora

import android.os.Looper
import live.bunch.bunchsdk.internal.BuildType
import live.bunch.bunchsdk.models.MediaAuth
import live.bunch.bunchsdk.models.RtcAuthToken
import live.bunch.bunchsdk.models.RtcChannel
import live.bunch.bunchsdk.models.RtcUserId
import live.bunch.bunchsdk.repository.PartyRepositoryNotifications
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The engine's remote-user events reach the party repository's notifications, with the media engine stand-in. */
@RunWith(RobolectricTestRunner::class)
class AgoraVideoImplTest {
    private class Recorder : PartyRepositoryNotifications {
        val events = mutableListOf<String>()
        override fun onUserJoined(rtcUserId: RtcUserId) { events += "joined ${rtcUserId.value}" }
        override fun onUserLeft(rtcUserId: RtcUserId) { events += "left ${rtcUserId.value}" }
        override fun onUserPublished(rtcUserId: RtcUserId) { events += "published ${rtcUserId.value}" }
        override fun onUserUnpublished(rtcUserId: RtcUserId) { events += "unpublished ${rtcUserId.value}" }
    }

    private fun joined(account: String, notifications: PartyRepositoryNotifications) =
        AgoraVideoImpl(RuntimeEnvironment.getApplication(), BuildType.Prod.agoraConfig, notifications).apply {
            val auth = MediaAuth(RtcChannel("party-notifications"), RtcUserId.AgoraUserId(account), RtcAuthToken("token"))
            setAuthToken(auth.token)
            join(auth)
            shadowOf(Looper.getMainLooper()).idle()
        }

    @Test
    fun aRemoteUserJoiningMutedAndLeavingIsNotifiedByItsAccount() {
        val ada = Recorder()
        joined("ada-sdk", ada)
        val bob = joined("bob-sdk", Recorder())
        // Bob joins with his camera off, so his video arrives muted
        assertEquals(listOf("joined bob-sdk", "unpublished bob-sdk"), ada.events)

        bob.leave()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("left bob-sdk", ada.events.last())
    }
}
