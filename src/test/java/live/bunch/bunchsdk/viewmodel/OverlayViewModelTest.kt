package live.bunch.bunchsdk.viewmodel

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.velsavio.bunchserver.BunchServerStandIn
import java.net.URL
import java.time.Duration
import live.bunch.bunchsdk.TerminalActionState
import live.bunch.bunchsdk.internal.BuildType
import live.bunch.bunchsdk.internal.FeatureFlags
import live.bunch.bunchsdk.internal.LoggerImpl
import live.bunch.bunchsdk.media.agora.AgoraVideoImpl
import live.bunch.bunchsdk.metrics.MetricsTrackerImpl
import live.bunch.bunchsdk.metrics.PartyStartSource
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
import live.bunch.bunchsdk.repository.DeeplinkRepositoryImpl
import live.bunch.bunchsdk.repository.ParticipantCoordinatorImpl
import live.bunch.bunchsdk.repository.PartyRepositoryImpl
import live.bunch.bunchsdk.repository.PermissionsManagerImpl
import live.bunch.bunchsdk.repository.SessionRepositoryImpl
import live.bunch.bunchsdk.repository.SystemPermission
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The overlay's view model joined to the party repository, the permission manager and the media
 * engine as Core joins them, against the party backend stand-in and the Agora stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class OverlayViewModelTest {
    private val server = BunchServerStandIn()
    private lateinit var activity: AppCompatActivity

    /** What the overlay asks the navigator to show. */
    private class Screens : Navigator {
        val shown = mutableListOf<String>()
        var confirmLeave = true
        override fun navigateToOverlay(navArgs: OverlayViewModel.NavArgs, onComplete: (Boolean) -> Unit) { shown += "overlay" }
        override fun navigateToBunchAppParty(partyLink: URL) { shown += "bunch app $partyLink" }
        override fun sharePartyLink(partyLink: URL) { shown += "share $partyLink" }
        override fun closeOverlay() { shown += "close overlay" }
        override fun showError(message: String, throwable: Throwable) { shown += "error $message" }
        override fun authenticateThroughSdk(deeplink: URL) { shown += "authenticate" }
        override fun navigateToGuestStart(hostName: DisplayName?, prefilledUsername: String?, onResult: (TerminalActionState) -> Unit) { shown += "guest start" }
        override fun navigateToPermissionsRequired(missingPermissions: Set<SystemPermission>) { shown += "permissions required $missingPermissions" }
        override fun navigateToAppSettings() { shown += "app settings" }
        override fun promptPermissions(missingPermissions: Set<SystemPermission>) { shown += "prompt $missingPermissions" }
        override fun confirmLeaveParty(onConfirmed: (leaveConfirmed: Boolean) -> Unit) { shown += "confirm leave"; onConfirmed(confirmLeave) }
        override fun navigateToPartyFull() { shown += "party full" }
        override fun confirmRejoinParty(onConfirmed: (rejoinConfirmed: Boolean) -> Unit) { shown += "confirm rejoin" }
        override fun navigateToTermsOfService() { shown += "terms" }
        override fun navigateToPrivacyPolicy() { shown += "privacy" }
    }

    private inner class Player(name: String) {
        val services = TestPlayer(MemoryStorage())
        val me = services.signInAsGuest(name)
        val parties = PartyRepositoryImpl(services.party, services.profile, SessionRepositoryImpl(services.session, services.sessionManager), services.session, LoggerImpl(BuildType.Dev))
        val video = AgoraVideoImpl(activity.application, BuildType.Dev.agoraConfig)
        private val activityProvider = ActivityProvider().apply { setActivity(activity) }
        val permissions = PermissionsManagerImpl(activityProvider, AppActiveStateProviderImpl(activityProvider), activity.application, MemoryStorage())
        val screens = Screens()

        fun join(session: String) =
            assertEquals(null, await<Exception?> { parties.joinReservedParty(ReservePartyStateModel(GameSessionId(session), PartyMode.VOICE_AND_VIDEO, true), it) })

        fun overlay() = OverlayViewModelImpl(
            OverlayViewModel.NavArgs(partyStartSource = PartyStartSource.DEVELOPER),
            screens,
            DeeplinkRepositoryImpl(GameKey("ludo"), activity.application, BuildType.Dev, services.shortLinks),
            video,
            parties,
            parties,
            permissions,
            PermissionsHelperImpl(permissions, screens),
            services.sessionManager,
            ParticipantCoordinatorImpl(video, parties, services.sessionManager),
            MetricsTrackerImpl(activity.application, BuildType.Dev),
            "ludo",
        )

        /** The media settings the server keeps for this player, as a restore reads them. */
        fun serverMediaSettings() = PartyRepositoryImpl(services.party, services.profile, SessionRepositoryImpl(services.session, services.sessionManager), services.session, LoggerImpl(BuildType.Dev))
            .let { fresh -> await<Exception?> { fresh.restoreParty(it) }; fresh.currentParty()!!.mediaSettings }
    }

    @Before
    fun start() {
        server.start()
        System.setProperty("bunch.serviceUrl", server.baseUrl)
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        FeatureFlags.initialize(activity)
    }

    @After
    fun stop() {
        System.clearProperty("bunch.serviceUrl")
        server.stop()
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue(what, System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    private fun grant(vararg permissions: String) = shadowOf(activity.application).grantPermissions(*permissions)

    @Test
    fun togglesReachTheServerAndTheMediaEngine() {
        grant(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        val ada = Player("Ada")
        ada.join("table-1")
        val overlay = ada.overlay()
        lateinit var state: OverlayViewModel.State
        overlay.addStateUpdateListener { state = it }
        waitFor("the party and the permissions show") { state.partyCode != null && state.hasMicPermission == true && state.hasCameraPermission == true }
        assertEquals("Ada", state.currentUserName)
        assertTrue(state.mediaControlsState.isMicrophoneEnabled)
        assertTrue(ada.video.localMedia.isMicrophoneEnabled.state)

        overlay.mediaViewModel.onToggleMicrophoneTapped()
        waitFor("the mic goes off in the engine") { !ada.video.localMedia.isMicrophoneEnabled.state }
        assertFalse(state.mediaControlsState.isMicrophoneEnabled)
        assertTrue(ada.serverMediaSettings().micDisabled)

        overlay.mediaViewModel.onToggleIncomingAudioTapped()
        waitFor("the others are muted") { ada.serverMediaSettings().muteOthers }
        assertFalse(state.mediaControlsState.isIncomingAudioEnabled)

        overlay.mediaViewModel.onToggleCameraTapped()
        waitFor("the camera goes off in the engine") { !ada.video.localMedia.isCameraEnabled.state }
        assertTrue(ada.serverMediaSettings().cameraDisabled)

        overlay.mediaViewModel.onSwitchCameraTapped()
        waitFor("the camera switches to the rear one") { state.mediaControlsState.cameraType == OverlayViewModel.CameraType.REAR }
        assertEquals(live.bunch.bunchsdk.models.CameraType.CAMERA_TYPE_REAR, ada.serverMediaSettings().cameraType)
        assertTrue(ada.screens.shown.none { it.startsWith("error") })
    }

    @Test
    fun aDeniedMicrophoneLeadsToThePermissionsRequiredScreen() {
        val ada = Player("Ada")
        ada.join("table-2")
        val overlay = ada.overlay()
        lateinit var state: OverlayViewModel.State
        overlay.addStateUpdateListener { state = it }
        waitFor("the missing permissions show") { state.hasMicPermission == false }
        // opening the overlay asks once for what is missing
        assertEquals(listOf("prompt [${SystemPermission.CAMERA}, ${SystemPermission.MICROPHONE}]"), ada.screens.shown.filter { it.startsWith("prompt") })

        overlay.turnOnMicAndCamTapped()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions.single())
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        waitFor("the permissions-required screen opens") { ada.screens.shown.any { it.startsWith("permissions required") } }
        assertEquals("permissions required [${SystemPermission.MICROPHONE}]", ada.screens.shown.last())
    }

    @Test
    fun leavingAfterTheConfirmationHidesTheOverlay() {
        grant(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        val ada = Player("Ada")
        ada.join("table-3")
        val overlay = ada.overlay()
        lateinit var state: OverlayViewModel.State
        overlay.addStateUpdateListener { state = it }
        waitFor("the party shows") { state.partyCode != null && state.canEndCall }

        ada.screens.confirmLeave = false
        overlay.onEndCallTapped()
        assertFalse(state.isConfirmLeavePartyShown)
        assertEquals(OverlayViewModel.VisibilityState.COLLAPSED, state.visibility)

        ada.screens.confirmLeave = true
        overlay.onEndCallTapped()
        waitFor("the overlay hides") { state.visibility == OverlayViewModel.VisibilityState.HIDDEN }
        assertEquals(null, ada.parties.currentParty())
    }
}
