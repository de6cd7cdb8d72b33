package live.bunch.bunchsdk.ui.components

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper
import kotlin.math.min
import live.bunch.bunchsdk.ui.tools.dip
import live.bunch.bunchsdk.ui.tools.setupViewExtensions

/**
 * Children sit bottom-aligned and can be dragged only upward. A fast upward fling slides a child
 * off the top, and the listener hears about it once that motion settles.
 */
internal class VerticalSwipeDismissContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyleAttr: Int = 0,
) :
    FrameLayout(context, attrs, defStyleAttr) {

    interface Listener {
        fun onViewDismissed(dismissedView: View)
    }

    private var listener: Listener? = null

    private var dragging = false

    private val dragHelperCallback = object : ViewDragHelper.Callback() {

        // Set only on an upward fling, then reported and cleared when the helper goes idle. A
        // release that returns the child therefore never reports it.
        private var dismissedView: View? = null

        // For a container of 800 with a child of 200, the child's top never exceeds 600.
        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
            // Do not let the child move below its bottom-aligned position
            return min(top, height - child.height)
        }

        // left - dx is the child's current left, so its horizontal position never changes.
        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
            // Disable position change by x, but leave the touch handling
            return left - dx
        }

        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            // Capture always
            return true
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            // yvel is in pixels per second; the threshold is converted from dp with dip before
            // comparing. Upward motion is negative.
            if (yvel < -AUTO_SWIPE_VELOCITY_DP_PER_SEC.dip) {
                // Fling up - auto swipe
                dismissedView = releasedChild
                // The target top of -height puts the child's bottom edge at the container's top,
                // fully out of view. Equal min and max bounds make it land exactly there.
                dragHelper.flingCapturedView(
                    releasedChild.left,
                    -releasedChild.height,
                    releasedChild.left,
                    -releasedChild.height,
                )
            } else {
                // No fling or fling down - return to the base position
                dismissedView = null
                // Position returning to the base
                dragHelper.settleCapturedViewAt(
                    releasedChild.left,
                    height - releasedChild.height,
                )
            }
            // Redraw the container until the animation is complete
            ViewCompat.postInvalidateOnAnimation(this@VerticalSwipeDismissContainer)
        }

        override fun onViewDragStateChanged(state: Int) {
            // Track whether a drag or settle is in progress
            dragging = state != ViewDragHelper.STATE_IDLE
            // Process dismissal completion
            if (state == ViewDragHelper.STATE_IDLE) {
                // Runs only when a drag or settle reaches idle.
                dismissedView?.let { listener?.onViewDismissed(it) }
                dismissedView = null
            }
        }
    }

    private val dragHelper: ViewDragHelper = ViewDragHelper.create(this, 1f, dragHelperCallback)

    init {
        context.setupViewExtensions()
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    /**
     * Returns true only while the helper is dragging or settling. Otherwise the event is left to
     * other handlers.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Pass touch events to the Helper (mandatory)
        dragHelper.processTouchEvent(event)
        // If the container has no parent, return default behavior
        if (parent == null) return super.onTouchEvent(event)
        // Keep the parent from intercepting touch events while moving
        when (event.actionMasked) {
            // Any move blocks parent interception. Only up or cancel lifts the block.
            MotionEvent.ACTION_MOVE -> parent.requestDisallowInterceptTouchEvent(true)
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL, -> parent.requestDisallowInterceptTouchEvent(false)
        }
        // Consume the event while dragging is in progress
        return dragHelper.viewDragState != ViewDragHelper.STATE_IDLE
    }

    override fun computeScroll() {
        // Passing true defers the helper's state callbacks, so onViewDragStateChanged, and with it
        // onViewDismissed, runs posted rather than during computeScroll.
        if (dragHelper.continueSettling(true)) {
            // Continue drawing the container while the helper performs the animation
            ViewCompat.postInvalidateOnAnimation(this)
        }
    }

    /**
     * The view enters one container height above its place, fully transparent. If the container
     * has not been laid out, its height is 0 and only the fade runs.
     */
    fun addViewWithAnimation(view: View) {
        view.alpha = 0f
        view.translationY = -height.toFloat()
        addView(view)
        view.animate()
            .translationY(0f)
            .setDuration(APPEAR_DISAPPEAR_DURATION_MS)
            .alpha(1f)
            .setInterpolator(DecelerateInterpolator())
            .start()
    }

    /**
     * The view stays a child until the animation ends. Only then is it removed.
     */
    fun removeViewWithAnimation(view: View) {
        view.animate()
            .translationY(-height.toFloat())
            .setDuration(APPEAR_DISAPPEAR_DURATION_MS)
            .alpha(0f)
            .setInterpolator(DecelerateInterpolator())
            .withEndAction { removeView(view) }
            .start()
    }

    private companion object {
        // Upward fling speed (in DP/sec), starting from which the view is autoswiped
        @Deprecated("Must be configurable variable")
        const val AUTO_SWIPE_VELOCITY_DP_PER_SEC = 3000

        // Duration of the appear and disappear animations
        @Deprecated("Must be configurable variable")
        const val APPEAR_DISAPPEAR_DURATION_MS = 300L
    }
}
