/*
 * Exercises BunchClient's public calls through GameHarness, which runs the game activity against
 * game.server and pumps its threads. setUp starts the client with a delegate that records each
 * callback as a string in calls. Tests wait on those strings, or on UI state, with runUntil, and
 * assert that the condition came true. Joining takes the guest path: a default user name is set,
 * the join is requested and the harness answers the name dialog as a guest. The join counts as
 * done once the delegate hears playerDidJoin and the overlay fragment is attached.
 */
package live.bunch.bunchsdk

import android.content.DialogInterface
import android.graphics.Point
import android.net.Uri
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.velsavio.ludo.GameHarness
import live.bunch.bunchsdk.internal.OverlayViewProxy
import live.bunch.bunchsdk.ui.OverlayFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.atomic.AtomicBoolean

/** The SDK's public calls through BunchClient, as a game that uses the SDK itself makes them. */
@RunWith(RobolectricTestRunner::class)
class BunchClientTest {
    private val game = GameHarness()
    /**
     * Read on each use, so after destroy and initialize it returns the new instance.
     */
    private val client get() = BunchClient.instance
    /**
     * Delegate callbacks in the order they were heard.
     */
    private val calls = mutableListOf<String>()
    private val delegate = object : BunchClientDelegate {
        override fun anotherPlayerDidJoinBunchParty(userName: String) { calls += "anotherPlayerDidJoin($userName)" }
        override fun joinGameSessionForBunch(sessionId: String) { calls += "joinGameSession($sessionId)" }
        override fun startGameSessionForBunch(party: BunchParty) { calls += "startGameSession" }
        override fun playerDidJoinBunchParty(party: BunchParty) { calls += "playerDidJoin(${party.gameSessionId})" }
        override fun playerDidLeaveBunchParty(party: BunchParty) { calls += "playerDidLeave" }
    }

    @Before
    fun setUp() {
        game.startClient(delegate)
    }

    @After
    fun tearDown() = game.stop()

    /**
     * The overlay counts as shown while an OverlayFragment is attached to the activity.
     */
    private fun overlayShown() = game.activity.supportFragmentManager.fragments.any { it is OverlayFragment }

    private fun joinAsGuest(sessionId: String) {
        client.user.setUserNameDefaultValue("Ada")
        assertTrue(client.joinParty(sessionId, BunchPartyType.VOICE_AND_VIDEO))
        assertTrue(game.continueAsGuest())
        // Both must hold: the delegate has heard the join for this session, and the overlay is
        // attached.
        assertTrue(game.runUntil { "playerDidJoin($sessionId)" in calls && overlayShown() })
    }

    @Test
    fun promptToJoinPartyShowsTheStartPartyNotificationWhoseActionJoins() {
        client.user.setUserNameDefaultValue("Ada")
        // Prompting shows a notification instead of joining; the notification's action button does
        // the join.
        assertTrue(client.promptToJoinParty("S1", BunchPartyType.VOICE_ONLY))
        assertTrue(game.runUntil { game.activity.findViewById<View>(R.id.action_button) != null })
        game.activity.findViewById<View>(R.id.action_button)!!.performClick()
        assertTrue(game.continueAsGuest())
        assertTrue(game.runUntil { "playerDidJoin(S1)" in calls })
        assertEquals(BunchPartyType.VOICE_ONLY, client.party!!.type)
        // A second prompt while already in a party returns false.
        assertFalse(client.promptToJoinParty("S2", BunchPartyType.VOICE_ONLY))
    }

    @Test
    fun handleDeeplinkWithAGameTokenSignsInAndJoins() {
        // A string that is not a link returns false.
        assertFalse(client.handleDeeplink(Uri.parse("not a link")))
        // The server issues a game token for a new account, and the deep link carries it with the
        // session id, so no guest prompt is answered here.
        val token = game.server.createBunchAccount("Ada")
        assertTrue(client.handleDeeplink(Uri.parse("https://bunch.app/authenticateGameSession?bunchGameToken=$token&sessionId=S1")))
        assertTrue(game.runUntil { "playerDidJoin(S1)" in calls && overlayShown() })
        assertTrue("joinGameSession(S1)" in calls)
        assertTrue(client.user.isAuthenticated)
    }

    @Test
    fun overlayShowsOnlyInAPartyAndIsDismissedAndPinned() {
        val shown = mutableListOf<Boolean>()
        // of two state listeners set in turn, only the later one hears the changes
        val heard = mutableListOf<String>()
        // Setting the listener twice replaces the first one; heard is cleared afterwards so that
        // only later changes count.
        listOf("first", "second").forEach { name ->
            client.overlay.stateListener = object : BunchOverlayStateListener {
                override fun onChanged(newState: BunchOverlay.BunchOverlayState) { heard += "$name $newState" }
            }
        }
        heard.clear()
        client.overlay.show { shown += it }
        joinAsGuest("S1")
        assertTrue(game.runUntil { heard.isNotEmpty() })
        assertTrue(heard.toString(), heard.all { it.startsWith("second") })
        // dismiss returns false here yet still removes the overlay, as the next wait checks.
        assertFalse(client.overlay.dismiss())
        assertTrue(game.runUntil { !overlayShown() })
        client.overlay.show { shown += it }
        assertTrue(game.runUntil { overlayShown() && shown.size == 2 })
        // The show callback gets false the first time, before the join, and true once the overlay
        // is shown inside a party.
        assertEquals(listOf(false, true), shown)

        val pins = mutableListOf<Point?>()
        // Pin events are pairs whose second value is the pin point; null means unpinned.
        OverlayViewProxy.addPinListener { pins += it.second }
        client.overlay.pin(Point(10, 20))
        assertTrue(client.overlay.isPinned)
        client.overlay.unpin()
        assertFalse(client.overlay.isPinned)
        // The leading null arrives when the listener is added, before any pin or unpin.
        assertEquals(listOf(null, Point(10, 20), null), pins)
    }

    @Test
    fun unlinkGameSessionIdFreesTheSession() {
        joinAsGuest("S1")
        val errors = mutableListOf<Exception?>()
        // The callback gets null on success and an exception otherwise.
        client.party!!.unlinkGameSessionId { errors += it }
        assertTrue(game.runUntil { errors.isNotEmpty() })
        assertEquals(listOf(null), errors)
        assertNull(client.party!!.gameSessionId)
        // a player joining S1 now starts a party of their own
        game.anotherPlayerJoins("Bob", "S1")
        game.settle()
        // Bob joining S1 after the unlink does not enter this party, so it still has one
        // participant.
        assertEquals(1, client.party!!.numParticipants)
    }

    @Test
    fun promptToLeaveAsksAndLeavesOnConfirm() {
        joinAsGuest("S1")
        client.party!!.promptToLeave()
        // promptToLeave asks with an AlertDialog, and leaving happens only after its positive
        // button is clicked.
        assertTrue(game.runUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true })
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(game.runUntil { "playerDidLeave" in calls })
        assertNull(client.party)
    }

    @Test
    fun promptToAuthenticateSignsInAsAGuest() {
        assertFalse(client.user.isAuthenticated)
        client.user.setUserNameDefaultValue("Ada")
        client.user.promptToAuthenticate()
        assertTrue(game.continueAsGuest())
        assertTrue(game.runUntil { client.user.isAuthenticated })
        // Signing in does not put the user into a party.
        assertFalse(client.user.isInParty)
    }

    @Test
    fun destroyEndsTheClientAndInitializeStartsAgain() {
        client.destroy()
        // After destroy, reading instance fails.
        assertTrue(runCatching { BunchClient.instance }.isFailure)
        val ready = AtomicBoolean()
        // Starts the client again with the same delegate; the last lambda signals that it is
        // ready.
        BunchClient.initialize(BunchClientConfig("ludo-local-api-key", "ludo"), game.activity, delegate) { ready.set(true) }
        assertTrue(game.runUntil { ready.get() })
        // The new client starts outside any party.
        assertFalse(client.user.isInParty)
    }
}
