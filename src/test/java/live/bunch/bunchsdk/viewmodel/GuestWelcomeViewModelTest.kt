/*
 * Builds GuestWelcomeViewModelImpl from a PartyStack's collaborators, against BunchServerStandIn
 * served through the LocalBunchServer rule. It walks the view model from name entry to guest
 * creation and into a reserved party. The dialog's NavigationResultProducer records each produced
 * result and each cancellation in one list, in call order, so the whole sequence is checked at
 * once.
 */
package live.bunch.bunchsdk.viewmodel

import androidx.appcompat.app.AppCompatActivity
import com.velsavio.bunchserver.BunchServerStandIn
import live.bunch.bunchsdk.TerminalActionState
import live.bunch.bunchsdk.internal.FeatureFlags
import live.bunch.bunchsdk.platform.NavigationResultProducer
import live.bunch.bunchsdk.repository.reservedPartyState
import live.bunch.bunchsdk.networking.LocalBunchServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The guest welcome screen's view model against the party backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class GuestWelcomeViewModelTest {
    private val server = BunchServerStandIn()

    @get:Rule
    val backend = LocalBunchServer(server)

    private lateinit var activity: AppCompatActivity

    @Before
    fun start() {
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        FeatureFlags.initialize(activity)
    }

    @Test
    fun continueNeedsANameThenCreatesTheGuestAndJoinsTheReservedParty() {
        val guest = PartyStack(activity, name = null)
        // A reservation that is not yet started is what continuing as a guest must join.
        guest.parties.reservedPartyState = guest.reserve("table-5", started = false)
        val results = mutableListOf<Any>()
        val dialog = object : NavigationResultProducer<TerminalActionState> {
            override fun produce(result: TerminalActionState) { results += result }
            override fun cancel() { results += "dismissed" }
        }
        val welcome = GuestWelcomeViewModelImpl(
            GuestWelcomeViewModel.NavArgs(hostName = null), guest.screens, guest.deeplinks, guest.accounts, guest.parties,
            guest.sessions, dialog, guest.permissions, guest.metrics, "ludo", isUserSubscribingToParty = false,
        )
        // A lateinit works here because the listener must receive state on registration; reading
        // it before then would throw.
        lateinit var state: GuestWelcomeViewModel.State
        welcome.addStateUpdateListener { state = it }
        assertFalse(state.isContinueButtonEnabled)
        // A name of only spaces must keep the button disabled, like no name at all.
        welcome.onBunchNameEntered("   ")
        assertFalse(state.isContinueButtonEnabled)
        welcome.onBunchNameEntered("Ada")
        assertTrue(state.isContinueButtonEnabled)

        // Continuing creates the guest account, joins the reserved party and opens the overlay
        // asynchronously, so the test waits on the shown screens.
        welcome.onContinueAsGuestTapped()
        waitFor("the overlay opens") { "overlay" in guest.screens.shown }
        assertTrue(guest.services.sessionManager.isGuestAccount())
        assertNotNull(guest.parties.currentParty())
        // The order matters: a dismissal, then Completed, then another dismissal.
        assertEquals(listOf("dismissed", TerminalActionState.Completed, "dismissed"), results)
        // Loading must be cleared once the flow finishes.
        assertFalse(state.loading)
    }
}
