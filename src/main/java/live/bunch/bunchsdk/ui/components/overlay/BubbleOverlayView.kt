/*
 * Runs a floating call overlay that holds a draggable bubble, an end-call bar along the bottom and
 * a side bookmark tab. The view is the bubble's DraggableViewTouchListener delegate. Its callbacks
 * report the bubble centre, move it, react to drag start and end, choose where a released point
 * lands, and handle the spot where it finally rests. Releasing past a side edge parks the bubble
 * off screen and slides the tab in; tapping the tab brings the bubble back. Resting on the
 * end-call button hides the bubble and reports onCallEnded. Positions depend on measured sizes, so
 * setup waits for the first layout pass.
 */
package live.bunch.bunchsdk.ui.components.overlay

import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import live.bunch.bunchsdk.ui.tools.addTo
import live.bunch.bunchsdk.ui.tools.centerPoint
import live.bunch.bunchsdk.ui.tools.dip
import live.bunch.bunchsdk.ui.tools.setupViewExtensions

class BubbleOverlayView
@JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr),
    DraggableViewTouchListener.Delegate {

    companion object {
        /**
         * Read in dp. It sets the bubble's starting x and is subtracted from half the bubble width
         * in the last argument passed to OverlayHelper.calculateSnapPoint.
         */
        const val BUBBLE_EDGE_INSET = 10
    }

    // BOOKMARK means the bubble is parked off screen and the tab is showing; BUBBLE means the
    // bubble itself is in the overlay.
    enum class State {
        BUBBLE,
        BOOKMARK
    }

    // A non-null value moves the bubble centre there at once and removes its touch listener, so it
    // cannot be dragged. Null installs a fresh draggable listener. The field is assigned only
    // after the move, so isBubblePinned still shows the old value during that move.
    var bubblePinnedPoint: Point? = null
        set(value) {
            if (value != null) {
                setViewPosition(value, false) {
                    bubble.setOnTouchListener(null)
                }
            } else {
                bubble.setOnTouchListener(DraggableViewTouchListener(this))
            }
            field = value
        }
    // reset treats this as a release point; when it is null, reset uses the right edge at one
    // sixth of the height.
    var defaultBubblePosition: Point? = null
    var eventsListener: OverlayEventsListener? = null
    // The setter notifies eventsListener on every assignment, even when the value is unchanged.
    var state: State = State.BUBBLE
        private set(value) {
            field = value
            eventsListener?.onStateUpdated(value)
        }

    // Set on the first layout pass. Until then, viewDidRelease never opens the bookmark.
    private var hasInit: Boolean = false

    // Starts true (see init) so that the first hideEndCall(false) in onLayout gets past its guard
    // and actually hides the bar.
    private var isShowingEndCall = false
    // Guard that makes showBookmark(atPoint) and hideBookmark act once per change.
    private var isShowingBookmarkView = false
    private val endCallLayout: EndCallOverlayView
    val bubble: OverlayContentBubble
    val bookmarkView: BookmarkView

    val isBubblePinned: Boolean
        get() = bubblePinnedPoint != null

    init {
        endCallLayout = EndCallOverlayView(context)
            .addTo(this, LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                // Anchors the bar to the bottom; the show and hide animations then move its y.
                gravity = Gravity.BOTTOM
            })

        bubble = OverlayContentBubble(context)
            .apply {
                x = (-BUBBLE_EDGE_INSET).dip.toFloat()
            }
            .addTo(this, LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ))
        bookmarkView = BookmarkView(context)
            .apply {
                direction = BookmarkView.Direction.RIGHT
                // Kept transparent until showBookmark fades it in; tapping it brings the bubble
                // back.
                alpha = 0f
                setOnClickListener { hideBookmark() }
            }
            .addTo(this, LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ))

        // See isShowingEndCall: this lets the first hide take effect.
        isShowingEndCall = true

        context.setupViewExtensions()
        // Children are not clipped, so a bubble scaled to 1.2 or pushed past an edge is still
        // drawn.
        clipChildren = false

        bubble.setOnTouchListener(DraggableViewTouchListener(this))
        // The bookmark can only be dragged vertically, kept inside the overlay bounds
        bookmarkView.setOnTouchListener(DraggableViewTouchListener(object : DraggableViewTouchListener.Delegate {
            // Centre of the tab, matching the centre convention of the bubble delegate.
            override fun viewPosition(): Point {
                return Point(
                    bookmarkView.x.toInt() + bookmarkView.width / 2,
                    bookmarkView.y.toInt() + bookmarkView.height / 2
                )
            }

            override fun viewDidSnap(point: Point) {}

            // Only y moves, clamped so the whole tab stays inside. Example: height 1000, tab 100,
            // position.y 20 gives -30, clamped to 0. If the overlay is shorter than the tab,
            // coerceIn throws.
            override fun setViewPosition(position: Point, animated: Boolean, completion: () -> Unit) {
                val value = (position.y - bookmarkView.height / 2).toFloat()
                    .coerceIn(0f, (height - bookmarkView.height).toFloat())
                if (animated) {
                    bookmarkView.animate()
                        .y(value)
                        .setInterpolator(DecelerateInterpolator())
                        .setDuration(300)
                        .withEndAction { completion() }
                        .start()
                } else {
                    bookmarkView.y = value
                    completion()
                }
            }

            override fun viewIsDragging(isDragging: Boolean) {
            }

            // The tab keeps its released point, with no snapping.
            override fun viewDidRelease(atPoint: Point): Point {
                return atPoint
            }
        }))
    }

    // The hang-up target is the horizontal centre, at the button's mid-height, with the button at
    // the top of the bar. Example: height 2000, bar 300, button 120 gives y 1760. It is recomputed
    // from current sizes on each read.
    private val hangupSnapPoint: Point
        get() {
            return Point(
                measuredWidth / 2,
                measuredHeight - endCallLayout.height + endCallLayout.endCallButton.height / 2
            )
        }

    // Returns early when nothing changes, so the show and hide calls run only on a real
    // transition.
    fun updateState(animated: Boolean = true, value: State) {
        if (state == value) return
        when (value) {
            State.BUBBLE -> hideBookmark(animated)
            State.BOOKMARK -> showBookmark(animated)
            else -> {}
        }
        state = value
    }

    // Picks the side by comparing the bubble centre with half the width. It moves the bubble a
    // full bubble width past that edge, then shows the tab at the old centre once the move
    // completes. Example: width 1080 and centre x 300 give the left side and the RIGHT direction.
    // The y clamp throws if the overlay is shorter than the tab.
    fun showBookmark(animated: Boolean = true) {
        val point = bubble.centerPoint
        if (point.x < width / 2) {
            bookmarkView.direction = BookmarkView.Direction.RIGHT
            val bubbleX = -bubble.width
            val bubbleY = point.y.coerceIn(0..(height - bookmarkView.height))
            setViewPosition(
                Point(bubbleX, bubbleY),
                animated
            ) { showBookmark(point, animated) }
        } else {
            bookmarkView.direction = BookmarkView.Direction.LEFT
            val bubbleX = width + bubble.width
            val bubbleY = point.y.coerceIn(0..(height - bookmarkView.height))
            setViewPosition(
                Point(bubbleX, bubbleY),
                animated
            ) { showBookmark(point, animated) }
        }
    }

    // The tab starts just outside the chosen edge at the clamped y, then slides to 0 or to width
    // minus its width while fading in. The state becomes BOOKMARK before any animation runs.
    fun showBookmark(atPoint: Point, animated: Boolean = true) {
        if (isShowingBookmarkView) {
            return
        }

        isShowingBookmarkView = true
        state = State.BOOKMARK

        // Example: atPoint.y 30 with a tab 100 high gives -20, clamped to 0.
        bookmarkView.y = (atPoint.y - bookmarkView.height/2f).coerceIn(0f, (height - bookmarkView.height).toFloat())
        bookmarkView.x = if (bookmarkView.direction == BookmarkView.Direction.RIGHT) {
            -bookmarkView.width.toFloat()
        } else {
            width.toFloat() + bookmarkView.width
        }

        val targetX = if (bookmarkView.direction == BookmarkView.Direction.RIGHT) {
            0f
        } else {
            width.toFloat() - bookmarkView.width
        }

        bookmarkView.visibility = View.VISIBLE

        if (animated) {
            bookmarkView.animate()
                .translationX(targetX)
                .setDuration(300)
                .alpha(1f)
                .setInterpolator(DecelerateInterpolator())
                .start()
        } else {
            bookmarkView.x = targetX
            bookmarkView.alpha = 1f
        }
    }

    // The tab's resting x is 0 or width minus its width. viewDidRelease therefore gets a point
    // that is neither below 0 nor above width, so its edge branches do not reopen the bookmark,
    // even though the flag is already cleared.
    fun hideBookmark(animated: Boolean = true) {
        if (!isShowingBookmarkView) {
            return
        }

        isShowingBookmarkView = false
        state = State.BUBBLE

        val targetXThatMakesItOffScreen = if (bookmarkView.direction == BookmarkView.Direction.RIGHT) {
            -bookmarkView.width.toFloat()
        } else {
            width.toFloat()
        }

        // The tab's left x and centre y serve as a release point, so the bubble returns to the
        // snap position nearest the tab.
        val snapPoint = viewDidRelease(
            Point(
                bookmarkView.x.toInt(),
                bookmarkView.y.toInt() + bookmarkView.height / 2
            )
        )

        if (animated) {
            bookmarkView.animate()
                .translationX(targetXThatMakesItOffScreen)
                .setDuration(300)
                .setInterpolator(DecelerateInterpolator())
                .alpha(0f)
                .start()
        } else {
            bookmarkView.x = targetXThatMakesItOffScreen
            bookmarkView.alpha = 0f
        }
        // The tab's slide-out and the bubble's move-in are started together.
        setViewPosition(snapPoint, animated = animated) {}
    }

    // Always animated. Alpha is reset because hideEndCall fades the bar to 0. The bar becomes
    // visible when the slide starts and stops with its bottom on the overlay's bottom.
    fun showEndCall() {
        if (isShowingEndCall) {
            return
        }

        isShowingEndCall = true

        val targetFY = (measuredHeight - endCallLayout.height).toFloat()

        endCallLayout.apply {
            alpha = 1f
            animate()
                .y(targetFY)
                .setDuration(300)
                .withStartAction {
                    endCallLayout.visibility = View.VISIBLE
                }
                .setInterpolator(DecelerateInterpolator())
                .start()
        }
    }

    // When isDismissing is set, the animated path only fades the bar in place. The immediate path
    // ignores isDismissing and moves the bar to 1.5 times the height, well below the view.
    fun hideEndCall(animated: Boolean = true, isDismissing: Boolean = false) {
        if (!isShowingEndCall) {
            return
        }

        isShowingEndCall = false

        val targetFY = measuredHeight * 1.5f

        if (animated) {
            endCallLayout.animate()
                .apply {
                    if (!isDismissing) {
                        y(targetFY)
                    }
                }
                .alpha(0f)
                .setDuration(300)
                .setInterpolator(DecelerateInterpolator())
                .withEndAction {
                    endCallLayout.visibility = View.GONE
                }
                .start()
        } else {
            endCallLayout.y = targetFY
            endCallLayout.visibility = View.GONE
        }
    }

    // Undoes the hang-up fade and any leftover scale, then places the bubble at the pinned point
    // or at the snapped default. The fallback x equals width, which is not greater than width, so
    // it does not open the bookmark.
    fun reset(animated: Boolean = true) {
        bubble.visibility = View.VISIBLE
        bubble.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(300).start()
        val point = defaultBubblePosition ?: Point(measuredWidth, measuredHeight / 6)
        setViewPosition(bubblePinnedPoint ?: viewDidRelease(point), animated) {}
        bubble.setShowTint(false)
    }

    // Setup runs only once sizes exist, since every position below is derived from measured
    // dimensions.
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        if (!hasInit) {
            hasInit = true
            hideEndCall(false)
            reset(false)
        }
    }

    override fun viewPosition(): Point {
        return Point(
            bubble.x.toInt() + bubble.width / 2,
            bubble.y.toInt() + bubble.height / 2
        )
    }

    // position is a centre and is turned into a top-left. The bubble drops to half alpha once it
    // is more than half a width past an edge. Example: width 1080, bubble 100, position.x -100
    // gives fX -150, below -50. The tint is set from the target at once, not when the move ends.
    override fun setViewPosition(position: Point, animated: Boolean, completion: () -> Unit) {
        val fX = (position.x - bubble.width / 2).toFloat()
        val fY = (position.y - bubble.height / 2).toFloat()

        if (fX < (-bubble.width / 2) || fX > width + bubble.width / 2) {
            bubble.animate()
                .setDuration(if (animated) 300 else 0)
                .alpha(0.5f)
                .start()
        } else {
            bubble.animate()
                .setDuration(if (animated) 300 else 0)
                .alpha(1f)
                .start()
        }

        if (animated) {
            bubble.animate()
                .x(fX)
                .y(fY)
                .setInterpolator(DecelerateInterpolator())
                .setDuration(300)
                .withEndAction {
                    completion()
                }
                .start()
        } else {
            bubble.x = fX
            bubble.y = fY
            completion()
        }
        bubble.setShowTint(viewCouldHangup(position))
    }

    // Scale goes back to 1 in viewDidRelease, not here, unless the bubble is over the button.
    override fun viewIsDragging(isDragging: Boolean) {
        if (isDragging) {
            showEndCall()
            bubble.animate().scaleX(1.2f).scaleY(1.2f).setDuration(300).start()
        } else {
            hideEndCall()
        }
    }

    // True when calculateSnapPoint, given the end-call button's bounds, returns the hang-up column
    // (x equal to half the measured width).
    private fun viewCouldHangup(atPoint: Point): Boolean {
        val snapPoint = OverlayHelper.calculateSnapPoint(
            atPoint,
            measuredWidth,
            measuredHeight,
            hangupSnapPoint,
            Rect().run {
                // The drawing rect is in the button's own coordinates; offsetting it puts it in
                // this view's coordinates, where atPoint is measured.
                endCallLayout.endCallButton.getDrawingRect(this)
                offsetDescendantRectToMyCoords(endCallLayout.endCallButton, this)
                this
            },
            bubble.width / 2 - BUBBLE_EDGE_INSET - (3).dip
        )
        return snapPoint.x == hangupSnapPoint.x
    }

    // Tint and scale are reset from the bubble's current centre, not from atPoint.
    override fun viewDidRelease(atPoint: Point): Point {
        var snapPoint = OverlayHelper.calculateSnapPoint(
            atPoint,
            measuredWidth,
            measuredHeight,
            hangupSnapPoint,
            Rect().run {
                endCallLayout.endCallButton.getDrawingRect(this)
                offsetDescendantRectToMyCoords(endCallLayout.endCallButton, this)
                this
            },
            bubble.width / 2 - BUBBLE_EDGE_INSET - (3).dip
        )

        if (!viewCouldHangup(bubble.centerPoint)) {
            bubble.setShowTint(false)
            bubble.animate().scaleX(1f).scaleY(1f).setDuration(300).start()
        }

        // A result in the centre column is the hang-up column, so the end-call bar is kept
        // showing.
        if (snapPoint.x == measuredWidth / 2) {
            showEndCall()
        }

        // A release past a side overrides the snap. The bubble is parked a full width beyond that
        // edge and the tab opens at the release point. Example: width 1080, bubble 100, release x
        // 1100 gives (1180, y) and the LEFT direction.
        if (!isShowingBookmarkView && hasInit) {
            when {
                atPoint.x < 0 -> {
                    snapPoint = Point(-bubble.width, atPoint.y)
                    bookmarkView.direction = BookmarkView.Direction.RIGHT
                    showBookmark(atPoint)
                }
                atPoint.x > width -> {
                    snapPoint = Point(width + bubble.width, atPoint.y)
                    bookmarkView.direction = BookmarkView.Direction.LEFT
                    showBookmark(atPoint)
                }
            }
        }

        return snapPoint
    }

    // In the hang-up column, the bar fades in place while the bubble fades and is removed; reset
    // brings it back later. Otherwise the tint is refreshed and the settled point is reported.
    override fun viewDidSnap(point: Point) {
        if (point.x == hangupSnapPoint.x) {
            hideEndCall(isDismissing = true)
            bubble.animate()
                .alpha(0f)
                .setDuration(300)
                .withEndAction {
                    bubble.visibility = View.GONE
                }
                .start()
            eventsListener?.onCallEnded()
        } else {
            bubble.setShowTint(viewCouldHangup(point))
            eventsListener?.onViewSettled(point)
        }
    }
}
