/*
 * Runs PartyRepositoryImpl for one or more signed-in players against a local server that seats at
 * most two per party. It covers restoring, joining, leaving, a full party, and another player
 * arriving through the session stream with profiles. Linking, unlinking and media settings are
 * checked as well. Each Player signs in when it is built and wires a session repository and party
 * repository over its own TestPlayer. waitFor polls the repository's cached state, since stream
 * updates arrive on other threads.
 */
package live.bunch.bunchsdk.repository

import com.velsavio.bunchserver.BunchServerStandIn
import live.bunch.bunchsdk.internal.BuildType
import live.bunch.bunchsdk.internal.LoggerImpl
import live.bunch.bunchsdk.models.CameraType
import live.bunch.bunchsdk.models.GameSessionId
import live.bunch.bunchsdk.models.Party
import live.bunch.bunchsdk.models.PartyMediaSettings
import live.bunch.bunchsdk.models.PartyMode
import live.bunch.bunchsdk.models.ReservePartyStateModel
import live.bunch.bunchsdk.models.UserProfile
import live.bunch.bunchsdk.networking.MemoryStorage
import live.bunch.bunchsdk.networking.TestPlayer
import live.bunch.bunchsdk.networking.await
import live.bunch.bunchsdk.networking.LocalBunchServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The party repository as Core joins it, against the party backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class PartyRepositoryTest {
    /**
     * The limit of 2 lets Ada and Bob sit and turns Cy away in aFullPartyIsNotJoined.
     */
    private val server = BunchServerStandIn(partySizeLimit = 2)

    @get:Rule
    val backend = LocalBunchServer(server)

    /**
     * Each player gets its own MemoryStorage by default and signs in as a guest during
     * construction, so me is known before any test step.
     */
    private class Player(name: String, storage: Storage = MemoryStorage()) {
        val services = TestPlayer(storage)
        val me = services.signInAsGuest(name)
        val sessionRepository = SessionRepositoryImpl(services.session, services.sessionManager)
        val repository = PartyRepositoryImpl(services.party, services.profile, sessionRepository, services.session, LoggerImpl(BuildType.Dev))

        // Answers null when the join succeeded and the repository's error otherwise.
        fun join(session: String): Exception? =
            await { repository.joinReservedParty(ReservePartyStateModel(GameSessionId(session), PartyMode.VOICE_AND_VIDEO, true), it) }
    }

    /**
     * Polls every 20 ms for up to 10 seconds, failing with what once time runs out; unlike the
     * media test it does not idle the main looper.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue(what, System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    @Test
    fun restoreJoinAndLeave() {
        val ada = Player("Ada")
        val resolved = mutableListOf<Unit>()
        ada.repository.addPartyRestoreResolvedListener { resolved += it }
        // With no party yet, restore fails with PartyNotFoundException, and the resolved listener
        // still fires exactly once.
        assertSame(PartyRepository.Error.PartyNotFoundException, await { ada.repository.restoreParty(it) })
        assertEquals(1, resolved.size)

        val joined = mutableListOf<Party?>()
        ada.repository.addPartyJoinedListener { joined += it }
        assertNull(ada.join("table-1"))
        val party = ada.repository.currentParty()!!
        assertEquals(ada.me, party.accountId)
        // The test itself reports the join, so the joined listener should receive exactly that
        // party.
        ada.repository.onPartyJoined(party)
        assertEquals(listOf(party), joined)

        assertNull(await { ada.repository.restoreParty(it) })
        // After joining, restore answers null and finds the same party id.
        assertEquals(party.details.id, ada.repository.currentParty()!!.details.id)

        val updates = mutableListOf<Party?>()
        ada.repository.addPartyUpdateListener { updates += it }
        assertNull(await { ada.repository.leaveParty(true, it) })
        // Leaving sends null to update listeners as the latest party.
        assertNull(updates.last())
        // A second leave with no party fails with NotInPartyException.
        assertSame(PartyRepository.Error.NotInPartyException, await { ada.repository.leaveParty(true, it) })
    }

    @Test
    fun aFullPartyIsNotJoined() {
        Player("Ada").join("table-1")
        Player("Bob").join("table-1")
        val cy = Player("Cy")
        // Ada and Bob have filled the limit of 2, so Cy's join answers PartyFullException.
        assertTrue(cy.join("table-1") is PartyRepository.Error.PartyFullException)
        // A refused join leaves no current party behind.
        assertNull(cy.repository.currentParty())
    }

    @Test
    fun anotherPlayerArrivesThroughTheSessionStreamWithProfiles() {
        val ada = Player("Ada")
        ada.join("table-1")
        // the stream knows who Ada is once the upgrade is acknowledged
        assertNull(await { ada.sessionRepository.upgradeAuthenticationRequest(ada.services.sessionManager.bunchGameToken!!, it) })
        val profiles = mutableListOf<List<UserProfile>>()
        ada.repository.addUserProfileListener { profiles += it }

        val bob = Player("Bob")
        bob.join("table-1")

        // Bob must appear after Ada in the order they joined, which the index below relies on.
        waitFor("Bob in Ada's party") { ada.repository.currentParty()!!.details.participants.map { it.accountId } == listOf(ada.me, bob.me) }
        waitFor("both profiles") { profiles.last().map { it.displayName.value }.toSet() == setOf("Ada", "Bob") }
        // Index 1 is Bob, given the order checked above.
        val bobsVideo = ada.repository.currentParty()!!.details.participants[1].rtcUidSdk
        // The video user id is mapped back to Bob's account.
        assertEquals(bob.me, ada.repository.accountIdForVideoUser(bobsVideo))
    }

    @Test
    fun linkUnlinkAndMediaSettingsReachTheServer() {
        val ada = Player("Ada")
        ada.join("table-1")

        assertNull(await { ada.repository.linkGameSession(GameSessionId("table-2"), it) })
        // currentParty is read only after fetchPartyDetails, which loads the server's view of the
        // party into the repository.
        assertNull(await { ada.repository.fetchPartyDetails(it) })
        assertEquals(GameSessionId("table-2"), ada.repository.currentParty()!!.details.selectedGame?.gameSessionId)
        assertNull(await { ada.repository.unlinkGameSession(it) })
        assertNull(await { ada.repository.fetchPartyDetails(it) })
        assertNull(ada.repository.currentParty()!!.details.selectedGame?.gameSessionId)

        val muted = PartyMediaSettings(micDisabled = true, cameraDisabled = false, cameraType = CameraType.CAMERA_TYPE_REAR, muteOthers = false)
        assertNull(await { ada.repository.updateMyPartyMediaSettings(muted, it) })
        // The settings show in currentParty as soon as the update succeeds, before any restore.
        assertEquals(muted, ada.repository.currentParty()!!.mediaSettings)
        assertNull(await { ada.repository.restoreParty(it) })
        // A restore from the server returns the same settings, so they were stored there and not
        // only in the repository.
        assertEquals(muted, ada.repository.currentParty()!!.mediaSettings)
    }
}
