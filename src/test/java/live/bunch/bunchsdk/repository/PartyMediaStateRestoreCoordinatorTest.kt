/*
 * Builds the media coordinator, party repository, video engine and audio focus coordinator around
 * one signed-in player who has joined a party. The restore question only becomes true once the
 * activity is resumed. After the test confirms, the engine connects to a channel named after the
 * party and voice-communication audio focus is requested. Leaving the party disconnects the engine
 * and abandons that same focus request. waitFor drives the main looper while polling, so work
 * posted to it can run.
 */
package live.bunch.bunchsdk.repository

import android.media.AudioAttributes
import android.media.AudioManager
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.velsavio.bunchserver.BunchServerStandIn
import live.bunch.bunchsdk.internal.BuildType
import live.bunch.bunchsdk.internal.LoggerImpl
import live.bunch.bunchsdk.media.AudioFocusCoordinator
import live.bunch.bunchsdk.media.agora.AgoraVideoImpl
import live.bunch.bunchsdk.media.agora.VideoController.ConnectionState
import live.bunch.bunchsdk.models.GameKey
import live.bunch.bunchsdk.networking.MemoryStorage
import live.bunch.bunchsdk.networking.TestPlayer
import live.bunch.bunchsdk.networking.await
import live.bunch.bunchsdk.platform.ActivityProvider
import live.bunch.bunchsdk.platform.AppActiveStateProviderImpl
import live.bunch.bunchsdk.networking.LocalBunchServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The media coordinator joined as Core joins it, with the party backend and media engine stand-ins. */
@RunWith(RobolectricTestRunner::class)
class PartyMediaStateRestoreCoordinatorTest {
    /**
     * The default constructor is used, since only one player joins here.
     */
    private val server = BunchServerStandIn()

    @get:Rule
    val backend = LocalBunchServer(server)

    /**
     * Polls condition every 20 ms for up to 10 seconds and fails with the message what once time
     * runs out. Each pass idles the main looper so callbacks posted to it run.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue(what, System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun joinsTheRestoredPartysChannelAndAudioFocusWhenTheAppIsActiveAndConfirmedAndLeavesBothWithTheParty() {
        val context = RuntimeEnvironment.getApplication()
        val player = TestPlayer(MemoryStorage())
        val me = player.signInAsGuest("Ada")
        // The party id is kept because the expected channel name in the log is built from it.
        val partyId = player.join("table-1").partyDetails!!.id
        // The activity is only created, not started, so the app does not count as active until the
        // start and resume below.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).create()
        val activityProvider = ActivityProvider().apply { setActivity(activity.get()) }
        val appActive = AppActiveStateProviderImpl(activityProvider)
        val repository = PartyRepositoryImpl(
            player.party, player.profile, SessionRepositoryImpl(player.session, player.sessionManager), player.session, LoggerImpl(BuildType.Dev)
        )
        val video = AgoraVideoImpl(context, BuildType.Prod.agoraConfig, repository)
        val coordinator = PartyMediaStateRestoreCoordinatorImpl(
            appActive, repository, video, PermissionsManagerImpl(activityProvider, appActive, context, MemoryStorage()), MemoryStorage(),
            DeeplinkRepositoryImpl(GameKey("ludo"), context, BuildType.Prod, player.shortLinks), player.sessionManager,
        )
        coordinator.start()
        AudioFocusCoordinator(context, repository).start()
        val audio = shadowOf(context.getSystemService(AudioManager::class.java))
        val states = mutableListOf<ConnectionState>()
        // Every connection state change is recorded, so the test can check both the latest state
        // and whether Connected ever occurred.
        video.connectionState.addListener { states += it }

        // Starting and resuming the activity makes the app active, which the coordinator needs
        // before it asks about restoring.
        activity.start().resume()
        var ask = false
        // The question is asked again on each poll until its callback answers true.
        waitFor("the restored party asks to rejoin") { coordinator.shouldAskConfirmationRestoreParty { ask = it }; ask }
        // Nothing connects before the user confirms.
        assertTrue(states.none { it == ConnectionState.Connected })
        coordinator.confirmRestoreParty()
        waitFor("connected") { states.last() == ConnectionState.Connected }
        // The channel join is checked through the engine's log: the channel is the party id and
        // the user account is the account id with the suffix -sdk.
        assertTrue(ShadowLog.getLogsForTag("agora").any { it.msg == "joinChannelWithUserAccount(${partyId.value}, ${me.value}-sdk)" })
        val focus = audio.lastAudioFocusRequest.audioFocusRequest
        // The focus request is for voice communication, so it is the one made for the call.
        assertEquals(AudioAttributes.USAGE_VOICE_COMMUNICATION, focus.audioAttributes.usage)

        // leaveParty answers null on success, which should drive both the disconnect and the
        // release of audio focus.
        assertNull(await { repository.leaveParty(true, it) })
        waitFor("disconnected") { states.last() == ConnectionState.Disconnected }
        // The abandoned request must be the very object that was requested, not just an equal one.
        assertSame(focus, audio.lastAbandonedAudioFocusRequest)
    }
}
