package live.bunch.bunchsdk.viewmodel

import android.Manifest
import android.content.pm.PackageManager
import androidx.appcompat.app.AppCompatActivity
import com.velsavio.bunchserver.BunchServerStandIn
import live.bunch.bunchsdk.internal.BuildType
import live.bunch.bunchsdk.internal.FeatureFlags
import live.bunch.bunchsdk.internal.LoggerImpl
import live.bunch.bunchsdk.metrics.PartyStartSource
import live.bunch.bunchsdk.models.DisplayName
import live.bunch.bunchsdk.networking.await
import live.bunch.bunchsdk.repository.ParticipantCoordinatorImpl
import live.bunch.bunchsdk.repository.PartyRepositoryImpl
import live.bunch.bunchsdk.repository.SystemPermission
import live.bunch.bunchsdk.networking.LocalBunchServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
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

    @get:Rule
    val backend = LocalBunchServer(server)

    private lateinit var activity: AppCompatActivity

    /**
     * parties is passed for two separate parameters, so both roles share one repository and its
     * current party.
     */
    private fun PartyStack.overlay() = OverlayViewModelImpl(
        OverlayViewModel.NavArgs(partyStartSource = PartyStartSource.DEVELOPER),
        screens, deeplinks, video, parties, parties, permissions, PermissionsHelperImpl(permissions, screens),
        services.sessionManager, ParticipantCoordinatorImpl(video, parties, services.sessionManager), metrics, "ludo",
    )

    /** The media settings the server keeps for this player, as a restore reads them. */
    private fun PartyStack.serverMediaSettings() =
        PartyRepositoryImpl(services.party, services.profile, sessions, services.session, LoggerImpl(BuildType.Dev))
            .let { fresh -> await<Exception?> { fresh.restoreParty(it) }; fresh.currentParty()!!.mediaSettings }

    @Before
    fun start() {
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        FeatureFlags.initialize(activity)
    }

    /**
     * Grants on the application's shadow, which the activity's permission checks then report as
     * granted.
     */
    private fun grant(vararg permissions: String) = shadowOf(activity.application).grantPermissions(*permissions)

    @Test
    fun togglesReachTheServerAndTheMediaEngine() {
        grant(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        val ada = PartyStack(activity, "Ada")
        ada.join("table-1")
        val overlay = ada.overlay()
        lateinit var state: OverlayViewModel.State
        overlay.addStateUpdateListener { state = it }
        // All three must hold: a party code and both permissions known to be granted.
        waitFor("the party and the permissions show") { state.partyCode != null && state.hasMicPermission == true && state.hasCameraPermission == true }
        assertEquals("Ada", state.currentUserName)
        assertTrue(state.mediaControlsState.isMicrophoneEnabled)
        // The engine's microphone starts on, so the toggle below has something to turn off.
        assertTrue(ada.video.localMedia.isMicrophoneEnabled.state)

        overlay.mediaViewModel.onToggleMicrophoneTapped()
        waitFor("the mic goes off in the engine") { !ada.video.localMedia.isMicrophoneEnabled.state }
        assertFalse(state.mediaControlsState.isMicrophoneEnabled)
        // Polled, because the engine and the server are updated separately and the server's copy
        // may arrive later.
        waitFor("the server keeps the mic off") { ada.serverMediaSettings().micDisabled }

        // Muting incoming audio is kept on the server as muteOthers and shows in state as incoming
        // audio disabled.
        overlay.mediaViewModel.onToggleIncomingAudioTapped()
        waitFor("the others are muted") { ada.serverMediaSettings().muteOthers }
        assertFalse(state.mediaControlsState.isIncomingAudioEnabled)

        overlay.mediaViewModel.onToggleCameraTapped()
        waitFor("the camera goes off in the engine") { !ada.video.localMedia.isCameraEnabled.state }
        waitFor("the server keeps the camera off") { ada.serverMediaSettings().cameraDisabled }

        overlay.mediaViewModel.onSwitchCameraTapped()
        // Switching must reach the engine, the view model's cameraType and the server's
        // cameraType, each checked in turn.
        waitFor("the engine switches to the rear camera") { !ada.video.localMedia.usingFrontCamera.state }
        assertEquals(OverlayViewModel.CameraType.REAR, state.mediaControlsState.cameraType)
        waitFor("the server keeps the rear camera") { ada.serverMediaSettings().cameraType == live.bunch.bunchsdk.models.CameraType.CAMERA_TYPE_REAR }
        // None of the toggles may have opened an error screen.
        assertTrue(ada.screens.shown.none { it.startsWith("error") })
    }

    @Test
    fun aDeniedMicrophoneLeadsToThePermissionsRequiredScreen() {
        // Nothing is granted here, so both the camera and the microphone are missing.
        val ada = PartyStack(activity, "Ada")
        ada.join("table-2")
        val overlay = ada.overlay()
        lateinit var state: OverlayViewModel.State
        overlay.addStateUpdateListener { state = it }
        waitFor("the missing permissions show") { state.hasMicPermission == false }
        // opening the overlay asks once for what is missing
        assertEquals(listOf("prompt [${SystemPermission.CAMERA}, ${SystemPermission.MICROPHONE}]"), ada.screens.shown.filter { it.startsWith("prompt") })

        // turning both on asks for the camera, then the microphone
        overlay.turnOnMicAndCamTapped()
        for (permission in listOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)) {
            // Each denial must be answered before the next request is made, since the shadow keeps
            // only the latest request.
            val request = shadowOf(activity).lastRequestedPermission
            assertEquals(permission, request.requestedPermissions.single())
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        }
        waitFor("the permissions-required screen opens") { ada.screens.shown.any { it.startsWith("permissions required") } }
        // The last screen shown must be permissions-required, listing both denied permissions.
        assertEquals("permissions required [${SystemPermission.CAMERA}, ${SystemPermission.MICROPHONE}]", ada.screens.shown.last())
    }

    @Test
    fun leavingAfterTheConfirmationHidesTheOverlay() {
        grant(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        val ada = PartyStack(activity, "Ada")
        ada.join("table-3")
        val overlay = ada.overlay()
        lateinit var state: OverlayViewModel.State
        overlay.addStateUpdateListener { state = it }
        waitFor("the party shows") { state.partyCode != null && state.canEndCall }

        // With confirmLeave false the user refuses, so the party stays and the overlay only
        // collapses.
        ada.screens.confirmLeave = false
        overlay.onEndCallTapped()
        // The confirmation is no longer marked as shown once it has been answered, even when
        // refused.
        assertFalse(state.isConfirmLeavePartyShown)
        assertEquals(OverlayViewModel.VisibilityState.COLLAPSED, state.visibility)

        ada.screens.confirmLeave = true
        overlay.onEndCallTapped()
        // Confirming leaves the party, so the overlay goes to HIDDEN and the repository has no
        // current party.
        waitFor("the overlay hides") { state.visibility == OverlayViewModel.VisibilityState.HIDDEN }
        assertEquals(null, ada.parties.currentParty())
    }

    @Test
    fun actionListConnectsWithBunchAndSharesThePartyLink() {
        // With sdkStandaloneUi off, the test expects a guest in a game session to get exactly two
        // actions.
        FeatureFlags.sdkStandaloneUi = false
        grant(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        val ada = PartyStack(activity, "Ada")
        ada.join("table-4")
        val overlay = ada.overlay()
        lateinit var state: OverlayViewModel.State
        overlay.addStateUpdateListener { state = it }
        waitFor("the actions show") { state.actions.size == 2 }

        // a guest in a game session is offered to connect with Bunch, then to share the link
        val (connect, share) = state.actions
        // The destructuring relies on order: connect comes first and share second.
        assertTrue(connect is OverlayViewModel.ConnectWithBunchActionListItemViewModel)
        connect.onTapped()
        // Connecting records "authenticate" at once, while sharing is awaited, because the party
        // link has to be fetched first.
        assertEquals("authenticate", ada.screens.shown.last())
        share.onTapped()
        waitFor("the party link is shared") { ada.screens.shown.last().startsWith("share ") }
    }

    @Test
    fun theLocalPlayerIsAParticipantAndTheActiveSpeaker() {
        grant(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        val ada = PartyStack(activity, "Ada")
        ada.join("table-8")
        val group = ada.overlay().participantsViewModel
        lateinit var state: OverlayViewModel.ParticipantGroupViewModel.State
        group.addStateUpdateListener { state = it }
        // Waits for both participants and a speaker with initials, since the two can arrive in
        // separate updates.
        waitFor("the active speaker is known") { state.participants.isNotEmpty() && state.activeSpeaker.displayInitials.isNotEmpty() }

        assertTrue(state.participants.single().isSelf)
        assertTrue(state.activeSpeaker.isSelf)
        // With a single participant, that participant is the local player, who is also the active
        // speaker, with initials taken from the display name.
        assertEquals(DisplayName("Ada").initials, state.activeSpeaker.displayInitials)
    }
}
