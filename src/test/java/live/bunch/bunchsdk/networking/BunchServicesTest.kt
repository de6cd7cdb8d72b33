/*
 * Runs the SDK's account, party, profile, short-link and session services end to end, over HTTP
 * and a WebSocket, against a local BunchServerStandIn that is started before each test. Each test
 * builds one or more TestPlayer objects and usually signs in as a guest, which stores a game token
 * in that player's session manager. It then joins a reserved party by game session id and calls
 * one service through await, which blocks until the callback fires. startServer points three URL
 * system properties at the server and stopServer clears them, so no test depends on another's
 * server.
 */
package live.bunch.bunchsdk.networking

import com.velsavio.bunchserver.BunchServerStandIn
import java.net.URL
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import live.bunch.bunchsdk.models.AccountId
import live.bunch.bunchsdk.models.BunchGameToken
import live.bunch.bunchsdk.models.CameraType
import live.bunch.bunchsdk.models.GameKey
import live.bunch.bunchsdk.models.GameSessionId
import live.bunch.bunchsdk.models.PartyMediaSettings
import live.bunch.bunchsdk.models.PartyMode
import live.bunch.bunchsdk.models.SessionEvent
import live.bunch.bunchsdk.networking.apis.HttpStatusException
import live.bunch.bunchsdk.networking.apis.WebSocketProvider
import live.bunch.bunchsdk.networking.services.SdkAccountService
import live.bunch.bunchsdk.networking.services.SdkPartyService
import live.bunch.bunchsdk.networking.services.SdkProfileService
import okhttp3.WebSocket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The SDK's service calls against the party backend stand-in, reached through the app's settings. */
@RunWith(RobolectricTestRunner::class)
class BunchServicesTest {
    /**
     * A new server is made for each test instance; partySizeLimit = 2 lets two players sit and
     * turns a third away in aFullPartyTurnsAwayTheNextPlayer.
     */
    private val server = BunchServerStandIn(partySizeLimit = 2)
    /**
     * The keys set in startServer, kept in one list so stopServer clears each one; system
     * properties are JVM-wide and would otherwise carry over into later tests.
     */
    private val settings = listOf("bunch.serviceUrl", "bunch.shortLinksUrl", "bunch.dynamicLinkBase")

    @Before
    fun startServer() {
        // The server must be running before its baseUrl is read. Each property is set here, before
        // any TestPlayer is built in a test body.
        server.start()
        System.setProperty("bunch.serviceUrl", server.baseUrl)
        // Short links and the link base both point at this same server, so
        // shortLinkComesFromTheShortLinksSetting can expect a link under baseUrl followed by l.
        System.setProperty("bunch.shortLinksUrl", "${server.baseUrl}v1/shortLinks?")
        System.setProperty("bunch.dynamicLinkBase", "${server.baseUrl}l")
    }

    @After
    fun stopServer() {
        // The properties are cleared before the server stops, so no setting is left pointing at a
        // stopped server.
        settings.forEach { System.clearProperty(it) }
        server.stop()
    }

    @Test
    fun guestAccountGetsTokenAndAccountId() {
        // createGuestAccount needs no earlier sign-in, so a fresh TestPlayer is enough.
        val response = await { TestPlayer().account.createGuestAccount(live.bunch.bunchsdk.models.DisplayName("Ada"), it) }
        assertEquals(SdkAccountService.CreateGuestAccountResponse.Result.Ok, response.result)
        assertNotNull(response.gameToken)
        assertNotNull(response.accountId)
    }

    @Test
    fun joiningTheReservedPartySeatsThePlayer() {
        val player = TestPlayer()
        // signInAsGuest returns the new account id and keeps its token in the player's session
        // manager; join and every later call use that token.
        val me = player.signInAsGuest("Ada")
        val response = player.join("table-1")
        assertEquals(SdkPartyService.JoinReservedPartyResponse.Result.Ok, response.result)
        assertEquals(me, response.accountId)
        assertNotNull(response.rtcAuthToken)
        // With one player seated, the participant list holds only that account.
        assertEquals(listOf(me), response.partyDetails!!.participants.map { it.accountId })
        assertEquals(PartyMode.VOICE_AND_VIDEO, response.partyDetails!!.partyMode)
        // Joining by session id also records that session as the party's selected game.
        assertEquals(GameSessionId("table-1"), response.partyDetails!!.selectedGame?.gameSessionId)
    }

    @Test
    fun restoreFindsThePartyWithMediaSettings() {
        val player = TestPlayer()
        val me = player.signInAsGuest("Ada")
        val joined = player.join("table-1")
        // No party id is passed; restoreParty finds the party from the signed-in player's token.
        val response = await { player.party.restoreParty(it) }
        assertEquals(SdkPartyService.RestorePartyResponse.Result.Ok, response.result)
        assertEquals(joined.partyDetails!!.id, response.partyDetails!!.id)
        assertEquals(me, response.accountId)
        // A fresh join reports the mic as not disabled.
        assertEquals(false, response.mediaSettings!!.micDisabled)
    }

    @Test
    fun detailsOfTheCurrentParty() {
        val player = TestPlayer()
        player.signInAsGuest("Ada")
        val joined = player.join("table-1")
        val response = await { player.party.getPartyDetails(it) }
        assertEquals(SdkPartyService.GetPartyDetailsResponse.Result.Ok, response.result)
        assertEquals(joined.partyDetails, response.partyDetails)
    }

    @Test
    fun afterLeavingThePartyIsNotFound() {
        val player = TestPlayer()
        player.signInAsGuest("Ada")
        val partyId = player.join("table-1").partyDetails!!.id
        // After leaving, each call that needs a current party answers with its NotFound result,
        // not an Error.
        assertEquals(SdkPartyService.LeavePartyResponse.Result.Ok, await { player.party.leaveParty(partyId, true, it) }.result)
        assertEquals(SdkPartyService.RestorePartyResponse.Result.NotFound, await { player.party.restoreParty(it) }.result)
        assertEquals(SdkPartyService.GetPartyDetailsResponse.Result.NotFound, await { player.party.getPartyDetails(it) }.result)
        assertEquals(SdkPartyService.LinkGameSessionResponse.Result.NotFound,
            await { player.party.linkGameSession(GameSessionId("table-2"), it) }.result)
    }

    @Test
    fun linkMovesThePartyToAnotherGameSession() {
        val player = TestPlayer()
        player.signInAsGuest("Ada")
        player.join("table-1")
        assertEquals(SdkPartyService.LinkGameSessionResponse.Result.Ok,
            await { player.party.linkGameSession(GameSessionId("table-2"), it) }.result)
        // The move is checked through a fresh getPartyDetails, not through the link response.
        assertEquals(GameSessionId("table-2"), await { player.party.getPartyDetails(it) }.partyDetails!!.selectedGame?.gameSessionId)
    }

    @Test
    fun unlinkClearsTheGameSession() {
        val player = TestPlayer()
        player.signInAsGuest("Ada")
        player.join("table-1")
        assertEquals(SdkPartyService.UnlinkGameSessionResponse.Result.Ok, await { player.party.unlinkGameSession(it) }.result)
        // partyDetails is still returned after unlink; only the selected game's session id is
        // null.
        assertNull(await { player.party.getPartyDetails(it) }.partyDetails!!.selectedGame?.gameSessionId)
    }

    @Test
    fun mediaSettingsAreKeptForTheNextRestore() {
        val player = TestPlayer()
        player.signInAsGuest("Ada")
        player.join("table-1")
        val settings = PartyMediaSettings(micDisabled = true, cameraDisabled = false, cameraType = CameraType.CAMERA_TYPE_REAR, muteOthers = true)
        assertEquals(SdkPartyService.UpdateMyPartyMediaSettingsResponse.Result.Ok,
            await { player.party.updateMyPartyMediaSettings(settings, it) }.result)
        // The settings sent are compared with equals against what the next restore returns, so all
        // four fields must survive the round trip.
        assertEquals(settings, await { player.party.restoreParty(it) }.mediaSettings)
    }

    @Test
    fun profilesOfKnownAndUnknownAccounts() {
        val player = TestPlayer()
        val me = player.signInAsGuest("Ada Byron")
        // An unknown id does not fail the call. It is reported in notFoundAccountIds, while known
        // ids come back as profiles.
        val response = await { player.profile.getUserProfiles(listOf(me, AccountId("nobody")), it) }
        assertEquals(SdkProfileService.GetUserProfilesResponse.Result.Ok, response.result)
        assertEquals(listOf("Ada Byron"), response.userProfiles.map { it.displayName.value })
        assertEquals(listOf(AccountId("nobody")), response.notFoundAccountIds)
    }

    @Test
    fun shortLinkComesFromTheShortLinksSetting() {
        // The callback's second value is ignored, and await is typed URL? because the URL may come
        // back null.
        val url = await<URL?> { done -> TestPlayer().shortLinks.fetchFirebaseLink("https://bunch.app/party/ABC?gameKey=ludo") { url, _ -> done(url) } }
        // The expected value is the dynamicLinkBase setting plus /1, so the link is built under
        // the base set in startServer.
        assertEquals("${server.baseUrl}l/1", url.toString())
    }

    @Test
    fun aFullPartyTurnsAwayTheNextPlayer() {
        // The first player uses the default application storage and the second a MemoryStorage, so
        // their guest tokens are kept apart; together they fill the limit of 2.
        listOf(TestPlayer(), TestPlayer(MemoryStorage())).forEach { it.signInAsGuest("Seated"); it.join("table-1") }
        val late = TestPlayer(MemoryStorage())
        late.signInAsGuest("Late")
        // The third player is signed in and allowed to ask, but the party is already at the
        // server's limit.
        assertEquals(SdkPartyService.JoinReservedPartyResponse.Result.PartyFull, late.join("table-1").result)
    }

    @Test
    fun anUnauthorizedAnswerLogsTheUserOut() {
        val player = TestPlayer()
        // The server never issued this token, so the next call is rejected with Unauthorized and
        // the session manager is no longer authenticated.
        player.sessionManager.authenticateUser(BunchGameToken("not-known-to-the-server"))
        val result = await { player.party.restoreParty(it) }.result
        assertEquals(SdkPartyService.RestorePartyResponse.Result.Error(HttpStatusException.HttpClientStatusException.Unauthorized), result)
        assertFalse(player.sessionManager.isAuthenticated())
    }

    @Test
    fun subscribedPlayerHearsWhoJoinsTheReservedParty() {
        val host = TestPlayer()
        host.signInAsGuest("Host")
        // The listener runs off the test thread; the blocking queue hands each participant list to
        // the test, which waits up to 10 seconds per poll.
        val reserved = LinkedBlockingQueue<List<String>>()
        host.session.addStreamListener { event ->
            (event as? SessionEvent.ReservedPartyStatusUpdatedEvent)?.let { reserved.put(it.participants.map { p -> p.displayName.value }) }
        }
        // startPartyReservationUpdates answers null on success and an exception on failure.
        assertNull(await { host.session.startPartyReservationUpdates(GameKey("ludo"), GameSessionId("table-1"), it) })
        // The first update arrives before anyone has joined, with an empty participant list.
        assertEquals(emptyList<String>(), reserved.poll(10, TimeUnit.SECONDS))

        val friend = TestPlayer(MemoryStorage())
        friend.signInAsGuest("Ada")
        friend.join("table-1")
        // Only Ada appears: the host subscribed to table-1's reservation but never joined it.
        assertEquals(listOf("Ada"), reserved.poll(10, TimeUnit.SECONDS))
    }

    @Test
    fun aRefusedFrameFailsWithTheAcknowledgedResult() {
        val player = TestPlayer()
        player.signInAsGuest("Ada")
        // The stream is opened first, so the upgrade frame has a socket to travel on. The error
        // message carries the server's result name for the refused token.
        val error = await<Exception?> { done ->
            player.session.openStreamIfNecessary { player.session.upgradeAuthentication(BunchGameToken("expired"), done) }
        }
        assertEquals("RESULT_INVALID_OR_EXPIRED_GAME_TOKEN", error?.message)
    }

    @Test
    fun aStreamThatFailsAfterOpeningAnswersItsOpenOnceAndFailsTheRequestStillWaiting() {
        val player = TestPlayer()
        player.signInAsGuest("Ada")
        // the socket's frames never leave, so a request waits for its acknowledge until the socket fails
        val sockets = LinkedBlockingQueue<WebSocket>()
        // The socket the client makes is recorded so the test can cancel it later. The socket
        // handed to the API is a wrapper whose send reports success but drops the frame.
        val api = player.sessionApi { client ->
            object : WebSocketProvider {
                override fun newWebSocket(request: okhttp3.Request, listener: okhttp3.WebSocketListener): WebSocket {
                    val socket = client.newWebSocket(request, listener).also { sockets.put(it) }
                    // Kotlin delegation forwards every other WebSocket call, including cancel, to
                    // the real socket; only send is replaced.
                    return object : WebSocket by socket { override fun send(text: String) = true }
                }
            }
        }
        val opens = LinkedBlockingQueue<Result<Boolean>>()
        // openStream reports its outcome as a Result, and is expected to do so only once.
        api.openStream { opens.put(it) }
        assertTrue(opens.poll(10, TimeUnit.SECONDS)!!.isSuccess)
        val request = LinkedBlockingQueue<Result<Unit>>()
        // Because its frame never leaves, this request can only finish when the socket fails.
        api.startPartyReservationUpdates(GameKey("ludo"), GameSessionId("table-1")) { request.put(it) }

        // Cancelling the real socket fails the stream while the request is still waiting for its
        // acknowledgement.
        sockets.take().cancel()
        // The waiting request gets a failure rather than hanging until the 10-second poll gives
        // up.
        assertTrue(request.poll(10, TimeUnit.SECONDS)!!.isFailure)
        // The socket failure must not call openStream's callback a second time; the one-second
        // poll checks that nothing else arrives.
        assertNull(opens.poll(1, TimeUnit.SECONDS))
    }
}
