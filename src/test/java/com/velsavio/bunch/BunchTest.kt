/*
 * Drives the Bunch bridge as the game does, through GameHarness, and checks the callbacks the
 * engine logs together with BunchClient's state. Each test builds its harness on construction and
 * stops it in tearDown. Most tests start the game, join as a guest through the SDK's dialog, then
 * make join, link, leave, subscribe or overlay calls on the game's main-loop thread. Results are
 * awaited in real time because the SDK works on other threads.
 */
package com.velsavio.bunch

import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import com.velsavio.bunchserver.BunchServerStandIn
import com.velsavio.ludo.GameHarness
import live.bunch.bunchsdk.BunchClient
import live.bunch.bunchsdk.ui.OverlayFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** The Bunch bridge as the game calls it through LudoActivity and Bunch; answers are the engine's log. */
@RunWith(RobolectricTestRunner::class)
class BunchTest {
    /**
     * A var so that one test can swap in a harness whose server limits party size.
     */
    private var game = GameHarness()

    @After
    fun tearDown() = game.stop()

    /**
     * Keeps only the player's own join, link and leave callbacks. Lines about other players start
     * with anotherPlayerDid and are left out.
     */
    private fun joinAndLeaveCallbacks() = game.engineLog().filter { it.startsWith("playerDid") }

    @Test
    fun emptyKeysAreRejectedWithoutAHelper() {
        // A plain activity, not the game's, so nothing but Bunch.initialize runs.
        val plain = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        Bunch.initialize(plain, "", "ludo")
        game.settle(500)
        assertEquals(listOf("Failed To initialize MCBunch! Please provide a valid APIKey and gameId"),
            ShadowLog.getLogsForTag("MCBunch").map { it.msg })
        // The client was never initialised, so reading its instance throws.
        assertTrue(runCatching { BunchClient.instance }.isFailure)
        assertEquals(emptyList<String>(), game.engineLog())
    }

    @Test
    fun newPlayerJoinsThroughTheGuestDialogAndSeesTheOverlay() {
        game.start()
        game.game { Bunch.join("S1", "Ada") }
        assertTrue(game.continueAsGuest())
        assertTrue(game.awaitEngine("playerDidJoinBunchParty(SUCCESS)"))
        assertTrue(BunchClient.instance.user.isAuthenticated)
        assertEquals("S1", BunchClient.instance.party!!.gameSessionId)
        assertTrue(game.runUntil { game.activity.supportFragmentManager.fragments.any { it is OverlayFragment } })
    }

    @Test
    fun joinWhileInAPartyIsRefused() {
        game.start()
        game.joinAsGuest("S1", "Ada")
        game.game { Bunch.join("S2", "Ada") }
        assertTrue(game.awaitEngine("playerDidJoinBunchParty(ALREADY_IN_PARTY_ERROR)"))
        // The refused join leaves the first party in place.
        assertEquals("S1", BunchClient.instance.party!!.gameSessionId)
    }

    @Test
    fun joinCancelledInTheGuestDialog() {
        game.start()
        game.game { Bunch.join("S1", "Ada") }
        // The fragment's dialog appears some time after the join call, so the test waits for it
        // before cancelling.
        assertTrue(game.runUntil { game.dialog("guest-start")?.dialog != null })
        game.dialog("guest-start")!!.dialog!!.cancel()
        assertTrue(game.awaitEngine("playerDidJoinBunchParty(CANCELLED)"))
        assertNull(BunchClient.instance.party)
    }

    @Test
    fun joinRefusedByTheServerIsAnExternalError() {
        // The default harness has already started a server, so it is stopped before a harness with
        // a one-player limit replaces it.
        game.stop()
        game = GameHarness(BunchServerStandIn(partySizeLimit = 1))
        game.start()
        // Bob takes the single place, so the server refuses Ada's join.
        game.anotherPlayerJoins("Bob", "S1")
        game.game { Bunch.join("S1", "Ada") }
        assertTrue(game.continueAsGuest())
        assertTrue(game.awaitEngine("playerDidJoinBunchParty(EXTERNAL_ERROR)"))
        assertNull(BunchClient.instance.party)
    }

    @Test
    fun linkNeedsAPartyAndAnotherSession() {
        game.start()
        game.game { Bunch.link("S2") }
        // The checks run in order: no party, then the party's own session, then another session.
        assertTrue(game.awaitEngine("playerDidLinkBunchParty(NOT_IN_PARTY_ERROR)"))
        game.joinAsGuest("S1", "Ada")
        game.game { Bunch.link("S1") }
        assertTrue(game.awaitEngine("playerDidLinkBunchParty(SAME_PARTY_ERROR)"))
        game.game { Bunch.link("S2") }
        assertTrue(game.awaitEngine("playerDidLinkBunchParty(SUCCESS)"))
        // the party now answers for S2: another player joining S2 joins this party
        game.anotherPlayerJoins("Bob", "S2")
        assertTrue(game.runUntil { BunchClient.instance.party?.numParticipants == 2 })
    }

    @Test
    fun leaveNeedsAPartyAndLeavesIt() {
        game.start()
        game.game { Bunch.leave() }
        assertTrue(game.awaitEngine("playerDidLeaveBunchParty(NOT_IN_PARTY_ERROR)"))
        game.joinAsGuest("S1", "Ada")
        game.game { Bunch.leave() }
        assertTrue(game.awaitEngine("playerDidLeaveBunchParty(SUCCESS)"))
        assertNull(BunchClient.instance.party)
    }

    @Test
    fun subscribedGameHearsEachPlayerWhoJoinsTheReservedParty() {
        game.start()
        game.game { Bunch.subscribeToParty("S1") }
        // Settling lets the subscription reach the server before anyone joins.
        game.settle()
        game.anotherPlayerJoins("Bob", "S1")
        assertTrue(game.awaitEngine("anotherPlayerDidJoinBunchParty(Bob)"))
        game.anotherPlayerJoins("Cy", "S1")
        assertTrue(game.awaitEngine("anotherPlayerDidJoinBunchParty(Cy)"))
        // Bob is reported once, not again when Cy joins.
        assertEquals(1, game.engineLog().count { it == "anotherPlayerDidJoinBunchParty(Bob)" })
    }

    @Test
    fun overlayStateIsReadSetAndReported() {
        game.start()
        game.joinAsGuest("S1", "Ada")
        // A fresh join leaves the overlay minimized.
        assertTrue(game.runUntil { Bunch.getOverlayState() == Bunch.BunchOverlayState.MINIMIZED })
        game.game { Bunch.setOverlayState(Bunch.BunchOverlayState.EXPANDED) }
        assertTrue(game.awaitEngine("overlayStateDidChange(EXPANDED)"))
        assertEquals(Bunch.BunchOverlayState.EXPANDED, Bunch.getOverlayState())
    }

    @Test
    fun aPartyRestoredBeforeTheFirstJoinIsLeftSilently() {
        game.start()
        // the player is in the party of S1 from the Bunch app, and a Bunch link signs them in before the game joins
        val token = game.server.createBunchAccount("Ada")
        game.joinOnServer(token, "S1")
        assertTrue(BunchClient.instance.handleDeeplink(Uri.parse("https://bunch.app/party?bunchGameToken=$token")))
        // The test waits until the server answers RESULT_NOT_FOUND for this token, which shows the
        // restored party was left.
        assertTrue(game.runUntil { game.post(token, "party/v1/restoreParty").contains("RESULT_NOT_FOUND") })
        game.settle()
        // Leaving the restored party gives the engine no join or leave callback.
        assertEquals(emptyList<String>(), joinAndLeaveCallbacks())
        assertFalse(BunchClient.instance.user.isInParty)
    }
}
