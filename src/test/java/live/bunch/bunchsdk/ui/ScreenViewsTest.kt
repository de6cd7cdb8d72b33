/*
 * Inflates the SDK's layouts with Theme_Bunch into a Robolectric AppCompatActivity sized 400x800
 * dp at xhdpi, then checks the overlay, dialogs, loading button and notifications. It checks how
 * the views are nested, their text and state, and, in native graphics mode, the colours they
 * actually draw. Before every test, openActivity builds a fresh activity, initializes FeatureFlags
 * against it and makes a themed inflater. Tests attach what they inflate through show, which also
 * runs the pending layout pass. Then pixel can render a laid-out view into a bitmap and read one
 * colour from it.
 */
package live.bunch.bunchsdk.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import live.bunch.bunchsdk.R
import live.bunch.bunchsdk.databinding.DialogPartyFullBinding
import live.bunch.bunchsdk.databinding.DialogPromptPermissionsBinding
import live.bunch.bunchsdk.databinding.DialogWelcomeGuestBinding
import live.bunch.bunchsdk.databinding.FragmentOverlayBinding
import live.bunch.bunchsdk.databinding.ViewNotificationJoinExistingPartyBinding
import live.bunch.bunchsdk.databinding.ViewNotificationSignedInBinding
import live.bunch.bunchsdk.databinding.ViewNotificationStartPartyBinding
import live.bunch.bunchsdk.internal.FeatureFlags
import live.bunch.bunchsdk.ui.components.LoadingButton
import live.bunch.bunchsdk.ui.components.overlay.BookmarkView
import live.bunch.bunchsdk.ui.components.overlay.BubbleOverlayView
import live.bunch.bunchsdk.ui.components.overlay.OverlayEventsListener
import live.bunch.bunchsdk.ui.tools.bindLinks
import live.bunch.bunchsdk.ui.tools.dip
import live.bunch.bunchsdk.ui.tools.setupViewExtensions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import kotlin.math.roundToInt

/** The party SDK's screens as their layouts and views build them, in an AppCompatActivity. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
class ScreenViewsTest {
    private lateinit var activity: AppCompatActivity
    private lateinit var inflater: LayoutInflater

    @Before
    fun openActivity() {
        // setup() takes the activity through create, start and resume, so it has a window that
        // setContentView can fill.
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        FeatureFlags.initialize(activity)
        // Wrapping the activity in Theme_Bunch makes inflated views resolve the SDK theme's
        // attributes rather than the plain activity theme.
        inflater = LayoutInflater.from(ContextThemeWrapper(activity, R.style.Theme_Bunch))
    }

    private fun show(view: View) {
        // setContentView only schedules a layout; until the looper runs it, views have zero width
        // and height.
        activity.setContentView(view)
        // Draining the main looper runs the pending measure and layout, so later size checks and
        // pixel reads see real bounds.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The colour that [view] draws at (x, y) of its own bounds. */
    private fun pixel(view: View, x: Int, y: Int): Int {
        // createBitmap throws on a zero width or height, so the view must have been shown and laid
        // out first, and (x, y) must fall inside its bounds.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap.getPixel(x, y)
    }

    @Test
    fun overlayHoldsTheParticipantGridTheModuleAndTheBubble() {
        // Inflated without a parent; show attaches it so the containers lay out their children.
        val binding = FragmentOverlayBinding.inflate(inflater)
        show(binding.root)

        // the eight slots are the grid's own children, and the rest went where the containers route them
        val frames = listOf(binding.frame1, binding.frame2, binding.frame3, binding.frame4, binding.frame5, binding.frame6, binding.frame7, binding.frame8)
        // Each of the eight frames must be a direct child of the motion layout, not wrapped in
        // another container.
        frames.forEach { assertSame(binding.largeParticipantsMotionLayout, it.parent) }
        assertSame(binding.expandedOverlay.content, binding.expandedOverlayContent.parent)
        // A RecyclerView with no layout manager lays out no items, so the module must come with
        // one already set.
        assertNotNull(binding.module.recyclerView.layoutManager)
        // A positive width proves the bubble was measured, which needs the layout pass that show
        // runs.
        assertTrue(binding.overlay.bubble.width > 0)

        // the participant grid turned to landscape and back is measured at the portrait size again
        val grid = binding.largeParticipantsMotionLayout
        // Measures the grid with EXACTLY specs, so its measured size depends on the grid's own
        // handling of orientation rather than on a parent.
        fun measure(width: Int, height: Int) = grid.measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY),
        )
        // Trace: portrait at 400x800 px, landscape at 800x400, then portrait at 400x800 again. A
        // grid still sized for landscape would report a height other than 800.
        measure(400, 800)
        grid.isLandscape = true
        measure(800, 400)
        grid.isLandscape = false
        measure(400, 800)
        assertEquals(800, grid.measuredHeight)
    }

    @Test
    fun bubbleOnTheRightEdgeTurnsIntoABookmarkOnTheRight() {
        val binding = FragmentOverlayBinding.inflate(inflater)
        show(binding.root)
        val overlay = binding.overlay
        // Collects every state the listener reports, so the test can check the latest one after
        // each change.
        val states = mutableListOf<BubbleOverlayView.State>()
        overlay.eventsListener = object : OverlayEventsListener {
            override fun onStateUpdated(state: BubbleOverlayView.State) { states += state }
            override fun onCallEnded() {}
            override fun onViewSettled(point: android.graphics.Point) {}
        }
        // Lets the bubble's initial placement and any posted work finish before its position is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        // Compares the bubble's centre with the overlay's middle; a centre right of the middle
        // means the bubble sits on the right edge.
        assertTrue("the bubble starts on the right edge", overlay.bubble.x + overlay.bubble.width / 2 > overlay.width / 2)

        // With animated = false the change does not wait on an animation; the idle that follows
        // still lets posted updates run.
        overlay.updateState(animated = false, value = BubbleOverlayView.State.BOOKMARK)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))

        // For a bubble on the right edge, the test expects the bookmark's direction to be LEFT.
        assertEquals(BookmarkView.Direction.LEFT, overlay.bookmarkView.direction)
        assertEquals(BubbleOverlayView.State.BOOKMARK, states.last())

        overlay.updateState(animated = false, value = BubbleOverlayView.State.BUBBLE)
        // No looper idle comes before this check, so a non-animated change back to BUBBLE must
        // reach the listener at once.
        assertEquals(BubbleOverlayView.State.BUBBLE, states.last())
    }

    @Test
    fun dipConvertsWithTheScreenDensity() {
        // the rate is kept from the first context in this class loader: start again from none
        Class.forName("live.bunch.bunchsdk.ui.tools.ViewExtensionsKt").getDeclaredField("dipConversionRate")
            .apply { isAccessible = true }.setFloat(null, 0f)
        // The rate must be reset first so that setupViewExtensions takes it from this activity. At
        // xhdpi the density is 2.0, so 23.dip gives 46 and 86.dip gives 172.
        activity.setupViewExtensions()
        val density = activity.resources.displayMetrics.density
        assertEquals((23 * density).roundToInt(), 23.dip)
        assertEquals((86 * density).roundToInt(), 86.dip)
    }

    @Test
    fun partyFullDialogShowsTitleMessageAndOk() {
        // The root itself exposes the title, message and buttons, so the layout's root is the
        // dialog component rather than a plain container.
        val root = DialogPartyFullBinding.inflate(inflater).root
        show(root)
        assertEquals(activity.getString(R.string.party_full_title), root.titleTextView.text.toString())
        assertEquals(activity.getString(R.string.party_full_message), root.messageTextView.text.toString())
        assertEquals(View.VISIBLE, root.positiveButton.visibility)
        assertEquals(activity.getString(R.string.common_okay), root.positiveButton.text.toString())
        // The full-party dialog offers only the OK action: its negative button is GONE, not merely
        // empty.
        assertEquals(View.GONE, root.negativeButton.visibility)
    }

    @Test
    fun promptPermissionsDialogHasItsMessageAndButton() {
        val binding = DialogPromptPermissionsBinding.inflate(inflater)
        show(binding.root)
        // The request button must be enabled as inflated, with no state set by the test.
        assertTrue(binding.requestPermissionsButton.isEnabled)
        assertNotNull(binding.messageTextView)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun guestWelcomeLinksTermsThenPrivacyAndLoadsWhileContinuing() {
        val binding = DialogWelcomeGuestBinding.inflate(inflater)
        show(binding.root)
        val tapped = mutableListOf<String>()
        // Each pair links the first occurrence of its string to a callback; the test records which
        // callback a click reaches.
        binding.legalTextview.bindLinks(
            activity.getString(R.string.terms_of_service) to { tapped += "terms" },
            activity.getString(R.string.privacy_policy) to { tapped += "privacy" },
        )
        val text = binding.legalTextview.text as Spanned
        // getSpans makes no promise about order, so sorting by start offset makes links[0] the
        // earliest link in the text.
        val links = text.getSpans(0, text.length, ClickableSpan::class.java).sortedBy { text.getSpanStart(it) }
        // The earliest link must cover exactly the terms text, so terms come before privacy in the
        // legal string.
        assertEquals(activity.getString(R.string.terms_of_service), text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString())
        links[1].onClick(binding.legalTextview)
        // Clicking only the second span records only "privacy", so each span calls its own
        // callback and no other.
        assertEquals(listOf("privacy"), tapped)

        // the name field sits in its input layout, and the continue button spins without text while loading
        assertSame(binding.nameInputLayout, binding.nameInputEditText.parent)
        binding.continueButton.text = activity.getString(R.string.welcome_guest_continue)
        // Loading both disables the button and hides its text; ending loading must bring the same
        // text back.
        binding.continueButton.isLoading = true
        assertFalse(binding.continueButton.isEnabled)
        assertEquals("", binding.continueButton.text.toString())
        binding.continueButton.isLoading = false
        assertEquals(activity.getString(R.string.welcome_guest_continue), binding.continueButton.text.toString())
        // a loading button keeps the drawable that its layout gives it
        val fromLayout = LoadingButton(inflater.context, Robolectric.buildAttributeSet()
            .addAttribute(android.R.attr.drawableLeft, "@drawable/ic_bunch_error").build())
        // Drawable instances differ, so the check compares intrinsic widths: the layout's
        // drawableLeft must survive LoadingButton's construction.
        assertEquals(activity.getDrawable(R.drawable.ic_bunch_error)!!.intrinsicWidth, fromLayout.compoundDrawables[0]!!.intrinsicWidth)

        // the button shows on the dialog, in another colour once enabled (left of its text)
        val button = binding.continueButton
        button.isEnabled = false
        // The point (height/2, height/2) sits one half-height in from the left, left of the
        // centred text, so it samples the button's fill.
        val disabled = pixel(button, button.height / 2, button.height / 2)
        button.isEnabled = true
        val enabled = pixel(button, button.height / 2, button.height / 2)
        assertEquals(0xFF, Color.alpha(disabled))
        assertEquals(0xFF, Color.alpha(enabled))
        // Both samples are fully opaque, so the button paints over the dialog, yet enabling it
        // must change the colour.
        assertNotEquals(disabled, enabled)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun notificationsShowTheirTextsIconsAndActions() {
        // Showing the container first means the notifications below inflate into a parent that is
        // already attached, with its layout params.
        val container = FrameLayout(activity)
        show(container)
        // attachToParent = true adds each notification to the container at once, so all three end
        // up laid out together.
        val startParty = ViewNotificationStartPartyBinding.inflate(inflater, container, true).topNotification
        assertEquals(activity.getString(R.string.notification_start_video_party_title), startParty.messageTextView.text.toString())
        assertEquals(activity.getString(R.string.notification_start_party_action), startParty.actionButton.text.toString())
        assertEquals(View.VISIBLE, startParty.iconImageView.visibility)

        val join = ViewNotificationJoinExistingPartyBinding.inflate(inflater, container, true).topNotificationExisting
        assertEquals(activity.getString(R.string.notification_join_existing_party_action), join.actionButton.text.toString())

        val signedIn = ViewNotificationSignedInBinding.inflate(inflater, container, true).iconAndTextLayout
        assertEquals(activity.getString(R.string.signed_in_as), signedIn.titleTextView.text.toString())
        // the icon shows on the pill
        shadowOf(Looper.getMainLooper()).idle()
        val icon = signedIn.requireViewById<View>(R.id.icon_image_view)
        // A point 2 px inside the pill's right edge must differ from the icon's centre, so the
        // icon really paints over the pill's background.
        assertNotEquals(pixel(signedIn, signedIn.width - 2, signedIn.height / 2),
            pixel(signedIn, icon.left + icon.width / 2, icon.top + icon.height / 2))
    }
}
