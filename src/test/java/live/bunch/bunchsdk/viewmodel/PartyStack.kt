/*
 * Test scaffolding for party scenarios. Screens acts as the Navigator and records each request as
 * a string in shown. PartyStack wires one player's repositories, video, permissions and metrics
 * over a TestPlayer backed by MemoryStorage. waitFor idles the Robolectric main looper so that
 * callbacks posted there run before a test asserts on state or on screens.shown.
 */
package live.bunch.bunchsdk.viewmodel

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import java.net.URL
import java.time.Duration
import live.bunch.bunchsdk.TerminalActionState
import live.bunch.bunchsdk.internal.BuildType
import live.bunch.bunchsdk.internal.LoggerImpl
import live.bunch.bunchsdk.media.agora.AgoraVideoImpl
import live.bunch.bunchsdk.metrics.MetricsTrackerImpl
import live.bunch.bunchsdk.models.DisplayName
import live.bunch.bunchsdk.models.GameKey
import live.bunch.bunchsdk.models.GameSessionId
import live.bunch.bunchsdk.models.PartyMode
import live.bunch.bunchsdk.models.ReservePartyStateModel
import live.bunch.bunchsdk.networking.MemoryStorage
import live.bunch.bunchsdk.networking.TestPlayer
import live.bunch.bunchsdk.networking.await
import live.bunch.bunchsdk.platform.ActivityProvider
import live.bunch.bunchsdk.platform.AppActiveStateProviderImpl
import live.bunch.bunchsdk.platform.Navigator
import live.bunch.bunchsdk.repository.AccountRepositoryImpl
import live.bunch.bunchsdk.repository.DeeplinkRepositoryImpl
import live.bunch.bunchsdk.repository.PartyRepositoryImpl
import live.bunch.bunchsdk.repository.PermissionsManagerImpl
import live.bunch.bunchsdk.repository.SessionRepositoryImpl
import live.bunch.bunchsdk.repository.SystemPermission
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** What the screens ask the navigator to show; the leave confirmation answers [confirmLeave]. */
internal class Screens : Navigator {
    /**
     * Each navigator call appends one entry, in call order. For example, sharing a link adds
     * "share " followed by the URL, so a test can compare the whole list at once.
     */
    val shown = mutableListOf<String>()
    /**
     * Handed to confirmLeaveParty's callback during the call itself; set it to false before a
     * leave to act as the user declining.
     */
    var confirmLeave = true
    /**
     * Reports completion as true at once, inside the call.
     */
    override fun navigateToOverlay(navArgs: OverlayViewModel.NavArgs, onComplete: (Boolean) -> Unit) { shown += "overlay"; onComplete(true) }
    override fun navigateToBunchAppParty(partyLink: URL) { shown += "bunch app $partyLink" }
    override fun sharePartyLink(partyLink: URL) { shown += "share $partyLink" }
    override fun closeOverlay() { shown += "close overlay" }
    override fun showError(message: String, throwable: Throwable) { shown += "error $message" }
    override fun authenticateThroughSdk(deeplink: URL) { shown += "authenticate" }
    /**
     * onResult is never invoked, so a flow that waits on the guest start screen does not go on
     * past it.
     */
    override fun navigateToGuestStart(hostName: DisplayName?, prefilledUsername: String?, onResult: (TerminalActionState) -> Unit) { shown += "guest start" }
    override fun navigateToPermissionsRequired(missingPermissions: Set<SystemPermission>) { shown += "permissions required $missingPermissions" }
    override fun navigateToAppSettings() { shown += "app settings" }
    override fun promptPermissions(missingPermissions: Set<SystemPermission>) { shown += "prompt $missingPermissions" }
    override fun confirmLeaveParty(onConfirmed: (leaveConfirmed: Boolean) -> Unit) { shown += "confirm leave"; onConfirmed(confirmLeave) }
    override fun navigateToPartyFull() { shown += "party full" }
    /**
     * onConfirmed is never called, so a rejoin prompt stays unanswered.
     */
    override fun confirmRejoinParty(onConfirmed: (rejoinConfirmed: Boolean) -> Unit) { shown += "confirm rejoin" }
    override fun navigateToTermsOfService() { shown += "terms" }
    override fun navigateToPrivacyPolicy() { shown += "privacy" }
}

/** One player's repositories, media engine and permission manager, joined as Core joins them. */
internal class PartyStack(val activity: AppCompatActivity, name: String?) {
    /**
     * Each stack builds its own TestPlayer and MemoryStorage instances, shared with no other
     * stack.
     */
    val services = TestPlayer(MemoryStorage())
    /**
     * A null name signs nobody in and leaves me null; otherwise me holds what signInAsGuest
     * returns for that name.
     */
    val me = name?.let { services.signInAsGuest(it) }
    val sessions = SessionRepositoryImpl(services.session, services.sessionManager)
    val accounts = AccountRepositoryImpl(services.account, services.sessionManager)
    /**
     * Property initializers run top to bottom, so this must stay below sessions. parties then
     * works with the same SessionRepositoryImpl instance the sessions field holds.
     */
    val parties = PartyRepositoryImpl(services.party, services.profile, sessions, services.session, LoggerImpl(BuildType.Dev))
    val deeplinks = DeeplinkRepositoryImpl(GameKey("ludo"), activity.application, BuildType.Dev, services.shortLinks)
    val video = AgoraVideoImpl(activity.application, BuildType.Dev.agoraConfig, parties)
    /**
     * setActivity runs inside apply, so the provider already holds the activity when the
     * permission manager and the active-state provider below receive it.
     */
    private val activityProvider = ActivityProvider().apply { setActivity(activity) }
    /**
     * A fresh MemoryStorage, separate from the one given to TestPlayer, so permission data is kept
     * apart from the player's services.
     */
    val permissions = PermissionsManagerImpl(activityProvider, AppActiveStateProviderImpl(activityProvider), activity.application, MemoryStorage())
    val metrics = MetricsTrackerImpl(activity.application, BuildType.Dev)
    val screens = Screens()

    /**
     * For example, reserve("s1") gives a voice-and-video reservation for session s1 marked as
     * started; pass started = false for one that has not started.
     */
    fun reserve(session: String, started: Boolean = true) =
        ReservePartyStateModel(GameSessionId(session), PartyMode.VOICE_AND_VIDEO, started)

    /**
     * Asserts that the value await yields from the callback is null. Any Exception that
     * joinReservedParty reports fails the test and shows up as the actual value.
     */
    fun join(session: String) =
        assertEquals(null, await<Exception?> { parties.joinReservedParty(reserve(session), it) })
}

/** Runs the main looper (and its clock) until [condition] holds, for at most 10 s. */
internal fun waitFor(what: String, condition: () -> Boolean) {
    // Wall-clock deadline, 10 000 ms after the call.
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        // A condition already true returns without idling. Once the deadline passes while the
        // condition is still false, the test fails with the what message.
        assertTrue(what, System.currentTimeMillis() < end)
        // Advances the main looper's clock by 50 ms and runs the tasks due by then, so delayed
        // posts fire as well as immediate ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        // The real sleep lets threads other than the main looper make progress between checks.
        Thread.sleep(20)
    }
}
