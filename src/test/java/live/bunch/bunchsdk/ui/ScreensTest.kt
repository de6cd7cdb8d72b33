/*
 * Drives the SDK's screens end to end through GameHarness, whose activity's fragment manager hosts
 * the overlay, notification and dialog fragments. The tests start, control and stop that harness.
 * Helpers find each screen: overlay looks for the OverlayFragment's view, notification and
 * notificationTexts search the fragment tagged "bunchsdk-notifications", and text reads a TextView
 * from a dialog found by tag. Each test waits with runUntil for a condition instead of sleeping,
 * since screens open and close asynchronously. BunchClient.instance and its overlay state are read
 * and set directly alongside what the harness does.
 */
package live.bunch.bunchsdk.ui

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.velsavio.bunch.Bunch
import com.velsavio.bunchserver.BunchServerStandIn
import com.velsavio.ludo.GameHarness
import live.bunch.bunchsdk.BunchClient
import live.bunch.bunchsdk.BunchOverlay
import live.bunch.bunchsdk.BunchPartyType
import live.bunch.bunchsdk.R
import live.bunch.bunchsdk.internal.core
import live.bunch.bunchsdk.ui.components.SystemDialogLayout
import live.bunch.bunchsdk.ui.components.TopNotificationLayout
import live.bunch.bunchsdk.ui.components.overlay.BubbleOverlayView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The party SDK's screens as the game opens them, through LudoActivity, Bunch and the SDK's navigator. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    /**
     * A var because two tests stop this harness and replace it. tearDown then stops whichever
     * harness the field holds at the end.
     */
    private var game = GameHarness()

    @After
    fun tearDown() = game.stop()

    /**
     * Granting on the application's shadow makes permission checks pass without any request
     * dialog.
     */
    private fun grantMicAndCamera() = shadowOf(RuntimeEnvironment.getApplication())
        .grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)

    /**
     * Null while no OverlayFragment exists or before it has a view, which lets tests wait both for
     * the overlay to open and to close.
     */
    private fun overlay(): View? =
        game.activity.supportFragmentManager.fragments.firstOrNull { it is OverlayFragment }?.view

    /**
     * Returns the first TopNotificationLayout child of the notifications container. It returns
     * null if the fragment, its view, the container or such a child is missing.
     */
    private fun notification(): TopNotificationLayout? =
        game.activity.supportFragmentManager.findFragmentByTag("bunchsdk-notifications")?.view
            ?.findViewById<android.view.ViewGroup>(R.id.notifications_container)
            ?.let { container -> (0 until container.childCount).map { container.getChildAt(it) }.filterIsInstance<TopNotificationLayout>().firstOrNull() }

    /**
     * orEmpty turns a missing fragment or container into an empty list, so a notification that
     * went away reads as isEmpty.
     */
    private fun notificationTexts(): List<String> =
        game.activity.supportFragmentManager.findFragmentByTag("bunchsdk-notifications")?.view
            ?.findViewById<android.view.ViewGroup>(R.id.notifications_container)?.let { texts(it) }.orEmpty()

    /**
     * Depth first, in child order, so texts come out in layout order and non-text leaves add
     * nothing. A pill with a title and a name TextView gives [title, name].
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Null until a dialog with that tag exists and has a view holding the id.
     */
    private fun text(tag: String, id: Int) = game.dialog(tag)?.view?.findViewById<TextView>(id)?.text?.toString()

    @Test
    fun overlayGoesFromBubbleToExpandedToBookmark() {
        // the microphone only: the player's camera stays off
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        game.start()
        game.joinAsGuest("S1", "Ada")
        // The overlay fragment is added once the guest join goes through, so the test waits for it
        // before looking up views.
        assertTrue(game.runUntil { overlay() != null })
        val root = overlay()!!
        val bubble = root.requireViewById<BubbleOverlayView>(R.id.overlay)
        val expanded = root.requireViewById<View>(R.id.expandedOverlay)
        // the programmatic state is kept across overlays: start from the bubble
        BunchClient.instance.overlay.state = BunchOverlay.BunchOverlayState.MINIMIZED
        // Collapsed means both conditions at once: the expanded panel GONE and the bubble VISIBLE.
        assertTrue("collapsed: the bubble", game.runUntil { expanded.visibility == View.GONE && bubble.bubble.visibility == View.VISIBLE })

        // A tap on the bubble must both show the expanded panel and set the public overlay state
        // to EXPANDED.
        bubble.bubble.performClick()
        assertTrue("expanded", game.runUntil { expanded.visibility == View.VISIBLE })
        assertEquals(BunchOverlay.BunchOverlayState.EXPANDED, BunchClient.instance.overlay.state)
        // with the camera off, the player's tile shows the picture that the server serves
        assertTrue("a picture", game.runUntil {
            // A visible image view with no drawable would still fail here; the picture must
            // actually have loaded.
            root.findViewById<ImageView>(R.id.profile_picture_image_view)?.let { it.visibility == View.VISIBLE && it.drawable != null } == true
        })

        BunchClient.instance.overlay.state = BunchOverlay.BunchOverlayState.MINIMIZED
        assertTrue("back to the bubble", game.runUntil { expanded.visibility == View.GONE })

        BunchClient.instance.overlay.state = BunchOverlay.BunchOverlayState.HIDDEN
        // Alpha at 1 means the bookmark has finished appearing, not just become visible.
        assertTrue("a bookmark", game.runUntil { bubble.bookmarkView.visibility == View.VISIBLE && bubble.bookmarkView.alpha == 1f })
        assertEquals(BunchOverlay.BunchOverlayState.HIDDEN, BunchClient.instance.overlay.state)
        // Set back to MINIMIZED, since the overlay state outlives this overlay.
        BunchClient.instance.overlay.state = BunchOverlay.BunchOverlayState.MINIMIZED
    }

    @Test
    fun endCallAsksForConfirmationThenLeavesAndClosesTheOverlay() {
        grantMicAndCamera()
        game.start()
        game.joinAsGuest("S1", "Ada")
        assertTrue(game.runUntil { overlay() != null })
        BunchClient.instance.overlay.state = BunchOverlay.BunchOverlayState.EXPANDED
        assertTrue(game.runUntil { overlay()!!.requireViewById<View>(R.id.expandedOverlay).visibility == View.VISIBLE })

        overlay()!!.requireViewById<View>(R.id.end_call_button).performClick()
        // The latest dialog may be another kind or none yet, so the safe cast keeps polling until
        // an AlertDialog is showing.
        assertTrue(game.runUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true })
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(game.activity.getString(R.string.are_you_sure_leave_party), confirm.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Confirming leads to two results awaited in turn: the client drops its party, then the
        // overlay fragment goes away.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        assertTrue("left", game.runUntil { BunchClient.instance.party == null })
        assertTrue("overlay closed", game.runUntil { overlay() == null })
    }

    @Test
    fun rejoinConfirmationCancelledWithBackAnswersNo() {
        game.start()
        val answers = mutableListOf<Boolean>()
        // The navigator is called directly with a callback that records each Boolean answer.
        core().navigator.confirmRejoinParty { answers += it }
        assertTrue(game.runUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true })
        val rejoin = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(game.activity.getString(R.string.it_looks_like), rejoin.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // cancel() acts as the back key, not a button press; the expected result is exactly one
        // false answer.
        rejoin.cancel()
        assertTrue(game.runUntil { answers == listOf(false) })
    }

    @Test
    fun startPartyNotificationTimesOutAndItsActionStartsTheJoin() {
        game.start()
        BunchClient.instance.promptToJoinParty("S3", BunchPartyType.VOICE_ONLY)
        assertTrue(game.runUntil { notification() != null })
        // A VOICE_ONLY prompt must show the voice title, not the video one.
        assertEquals(game.activity.getString(R.string.notification_start_voice_party_title), notification()!!.messageTextView.text.toString())

        // a prompt stays 10 s
        assertTrue("timed out", game.runUntil(20_000) { notification() == null })

        // A second prompt after the first timed out must appear again; its action button must open
        // the "guest-start" dialog.
        BunchClient.instance.promptToJoinParty("S3", BunchPartyType.VOICE_ONLY)
        assertTrue(game.runUntil { notification() != null })
        notification()!!.actionButton.performClick()
        assertTrue("the guest flow starts", game.runUntil { game.dialog("guest-start")?.view != null })
    }

    @Test
    fun aBunchSignInShowsSignedInAndAnUpgradedGuestSeesAccountLinked() {
        game.start()
        // The returned token goes into the authentication deep link below.
        val ada = game.server.createBunchAccount("Ada")
        assertTrue(BunchClient.instance.handleDeeplink(Uri.parse("https://bunch.app/authenticateGameSession?bunchGameToken=$ada&sessionId=S5")))
        // The pill's texts must be exactly the "signed in as" string followed by the account's
        // name, in that order.
        assertTrue("signed in", game.runUntil { notificationTexts() == listOf(game.activity.getString(R.string.signed_in_as), "Ada") })
        // a pill stays 5 s
        assertTrue("timed out", game.runUntil(15_000) { notificationTexts().isEmpty() })

        // another player, on a fresh install
        game.stop()
        // Clearing the SDK's stored preferences after stopping makes the next harness start as a
        // fresh install, without the first player's session.
        RuntimeEnvironment.getApplication().getSharedPreferences("live.bunch.sdk.storage", 0).edit().clear().commit()
        game = GameHarness()
        game.start()
        // The player joins as a guest before the deep link, so the link upgrades a guest account
        // and the notice reads "now linked" instead of "signed in".
        game.joinAsGuest("S6", "Ben")
        val ben = game.server.createBunchAccount("Ben")
        assertTrue(BunchClient.instance.handleDeeplink(Uri.parse("https://bunch.app/authenticateGameSession?bunchGameToken=$ben&sessionId=S6")))
        assertTrue("linked", game.runUntil { notificationTexts() == listOf(game.activity.getString(R.string.your_bunch_account_is_now_linked)) })
    }

    @Test
    fun aNotificationSwipedUpGoesAway() {
        game.start()
        BunchClient.instance.promptToJoinParty("S4", BunchPartyType.VOICE_AND_VIDEO)
        // Waiting for alpha 1 keeps the swipe from racing the notification's entry animation.
        assertTrue(game.runUntil { notification()?.alpha == 1f })
        val shown = notification()!!
        val container = shown.parent as android.view.ViewGroup
        // Touches 10 px inside the notification's left edge at its vertical middle, in the
        // container's coordinates, because left and top are relative to it.
        val x = shown.left + 10f
        var y = shown.top + shown.height / 2f
        val start = android.os.SystemClock.uptimeMillis()
        var time = start
        container.dispatchTouchEvent(android.view.MotionEvent.obtain(start, time, android.view.MotionEvent.ACTION_DOWN, x, y, 0))
        // Trace: five moves, each 100 px up and 10 ms later, so 500 px in 50 ms, then UP at the
        // last point. That is a fast upward fling.
        repeat(5) {
            time += 10
            y -= 100
            container.dispatchTouchEvent(android.view.MotionEvent.obtain(start, time, android.view.MotionEvent.ACTION_MOVE, x, y, 0))
        }
        container.dispatchTouchEvent(android.view.MotionEvent.obtain(start, time, android.view.MotionEvent.ACTION_UP, x, y, 0))
        // the fling settles frame by frame
        assertTrue("swiped away", game.runUntil { container.computeScroll(); notification() == null })
    }

    @Test
    fun aDeniedMicrophoneGoesFromThePromptToPermissionsRequired() {
        game.start()
        game.joinAsGuest("S1", "Ada")
        // No permissions are granted here, so joining leads to the permissions prompt with the
        // microphone message.
        assertTrue(game.runUntil { text("permissions-prompt", R.id.message_text_view) != null })
        assertEquals(game.activity.getString(R.string.prompt_permissions_message_mic), text("permissions-prompt", R.id.message_text_view))

        assertTrue(game.tap("permissions-prompt", R.id.request_permissions_button))
        val request = shadowOf(game.activity).lastRequestedPermission
        // single() asserts the prompt asked for the microphone alone.
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions.single())
        // The denial is delivered to the activity by hand, as the answer a user would give.
        game.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))

        assertTrue(game.runUntil { game.dialog("permissions-required")?.view != null })
        val required = game.dialog("permissions-required")!!.view as SystemDialogLayout
        assertEquals(game.activity.getString(R.string.open_settings), required.positiveButton.text.toString())
        // The message must name the microphone, the permission that was denied.
        assertTrue(required.messageTextView.text.toString().contains("microphone"))
        // The negative button must close the dialog, where the positive one would open settings.
        assertTrue(game.tap("permissions-required", R.id.negative_button))
        assertTrue(game.runUntil { game.dialog("permissions-required") == null })
    }

    @Test
    fun aFullPartyShowsThePartyFullDialog() {
        game.stop()
        // A limit of 1 means the party is full after a single player.
        game = GameHarness(BunchServerStandIn(partySizeLimit = 1))
        game.start()
        // Another player takes the only slot before this player joins from the game side.
        game.anotherPlayerJoins("Bob", "S1")
        game.game { Bunch.join("S1", "Ada") }
        assertTrue(game.continueAsGuest())
        assertTrue(game.runUntil { game.dialog("party-full")?.view != null })
        assertEquals(game.activity.getString(R.string.party_full_title), text("party-full", R.id.title_text_view))
        assertTrue(game.tap("party-full", R.id.positive_button))
        assertTrue(game.runUntil { game.dialog("party-full") == null })
        // Dismissing the full-party dialog must leave the client without a party.
        assertNull(BunchClient.instance.party)
    }
}
