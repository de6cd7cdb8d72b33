/*
 * Exercises InAppNotificationsViewModelImpl with a PartyStack's parties, sessions and metrics, a
 * NotificationRepositoryImpl the test pushes prompts into, and Joins recording joins in place of
 * the client. State is captured through addStateUpdateListener, and each assertion reads
 * notificationQueue after a prompt, action, timeout or dismissal. The second test runs several
 * PartyStacks on the same backend, so one player's reserved party hears others join it.
 */
package live.bunch.bunchsdk.viewmodel

import androidx.appcompat.app.AppCompatActivity
import com.velsavio.bunchserver.BunchServerStandIn
import live.bunch.bunchsdk.BunchPartyType
import live.bunch.bunchsdk.TerminalActionState
import live.bunch.bunchsdk.internal.PartyJoiner
import live.bunch.bunchsdk.models.DisplayName
import live.bunch.bunchsdk.models.GameKey
import live.bunch.bunchsdk.models.GameSessionId
import live.bunch.bunchsdk.networking.await
import live.bunch.bunchsdk.repository.NotificationRepositoryImpl
import live.bunch.bunchsdk.repository.reservedPartyState
import live.bunch.bunchsdk.viewmodel.InAppNotificationsViewModel.Notification
import live.bunch.bunchsdk.networking.LocalBunchServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The in-app notifications' view model against the party backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class InAppNotificationsViewModelTest {
    private val server = BunchServerStandIn()

    @get:Rule
    val backend = LocalBunchServer(server)

    private lateinit var activity: AppCompatActivity

    /** The client's join entry point, as the notifications reach it. */
    private class Joins : PartyJoiner {
        /**
         * Each join is recorded as "session type host", where a missing host prints as null.
         */
        val joined = mutableListOf<String>()
        override var completeJoinParty: ((TerminalActionState) -> Unit)? = null
        override fun joinParty(sessionId: String, type: BunchPartyType, hostName: DisplayName?, onComplete: (TerminalActionState) -> Unit): Boolean {
            joined += "$sessionId $type ${hostName?.value}"
            // Returns true, as if the client accepted the join.
            return true
        }
    }

    @Before
    fun start() {
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    /**
     * Builds the view model from the given stack's collaborators, so each player's view model sees
     * only that player's state.
     */
    private fun PartyStack.notifications(requests: NotificationRepositoryImpl, joins: Joins) =
        InAppNotificationsViewModelImpl(InAppNotificationsViewModel.NavArgs(), parties, services.sessionManager, sessions, requests, joins, metrics, "ludo")

    @Test
    fun startPartyPromptJoinsOnItsActionAndLeavesOnTimeout() {
        val ada = PartyStack(activity, "Ada")
        ada.parties.reservedPartyState = ada.reserve("table-6", started = false)
        val requests = NotificationRepositoryImpl()
        val joins = Joins()
        val notifications = ada.notifications(requests, joins)
        lateinit var state: InAppNotificationsViewModel.State
        notifications.addStateUpdateListener { state = it }

        // With no arguments, the join it leads to uses the reserved session table-6,
        // VOICE_AND_VIDEO and no host, as the recorded string below shows.
        requests.promptToJoinParty()
        // single() fails unless the queue holds exactly one notification, and the cast fails
        // unless it is a join prompt.
        val prompt = state.notificationQueue.single() as Notification.PromptToJoin
        notifications.onActionButtonTapped(prompt)
        assertEquals(listOf("table-6 ${BunchPartyType.VOICE_AND_VIDEO} null"), joins.joined)
        // Tapping the action both hands the join to Joins and removes the prompt from the queue.
        assertTrue(state.notificationQueue.isEmpty())

        requests.promptToJoinParty()
        // A timeout and a dismissal must each empty the queue just as the action does.
        notifications.onNotificationTimeout()
        assertTrue(state.notificationQueue.isEmpty())
        requests.promptToJoinParty()
        notifications.onNotificationDismissed()
        assertTrue(state.notificationQueue.isEmpty())
    }

    @Test
    fun anExistingReservedPartyIsOfferedOnce() {
        val ada = PartyStack(activity, "Ada")
        ada.parties.reservedPartyState = ada.reserve("table-7", started = false)
        // await yields the callback's error, so null means the reservation updates started.
        assertEquals(null, await<Exception?> { ada.sessions.startPartyReservationUpdates(GameKey("ludo"), GameSessionId("table-7"), it) })
        val heard = mutableListOf<List<String>>()
        // The listener adds to the list while waitFor reads it, so both sides lock the list.
        ada.sessions.addReservedPartyPublicProfileListener { players -> synchronized(heard) { heard += players.map { it.displayName.value } } }
        PartyStack(activity, "Ben").join("table-7")
        waitFor("Ben's party is heard of") { synchronized(heard) { listOf("Ben") in heard } }

        // Built only after the first joiner is heard of, so that party already exists when the
        // view model starts.
        val notifications = ada.notifications(NotificationRepositoryImpl(), Joins())
        lateinit var state: InAppNotificationsViewModel.State
        notifications.addStateUpdateListener { state = it }
        // heard after the view model's own listener
        var cyHeard = false
        // Registered after the view model's listener, so once this flag is set the view model has
        // heard of the third player too.
        ada.sessions.addReservedPartyPublicProfileListener { players -> if (players.any { it.displayName.value == "Cy" }) cyHeard = true }
        PartyStack(activity, "Cy").join("table-7")
        waitFor("Cy's joining is heard of") { cyHeard }

        val offers = state.notificationQueue.filterIsInstance<Notification.JoinExistingParty>()
        // The third player joining the same party must not add a second offer: exactly one
        // remains, naming the first joiner as host.
        assertEquals(1, offers.size)
        assertEquals("Ben", offers.single().hostProfile.displayName.value)
    }
}
