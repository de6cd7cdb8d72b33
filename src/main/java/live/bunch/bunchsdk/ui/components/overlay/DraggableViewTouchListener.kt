/*
 * Turns a touch gesture into dragging, flinging or a tap, and leaves all positioning to the
 * Delegate. DOWN records the view position and the screen-space touch origin, and each MOVE places
 * the view at that position plus the finger's offset. UP clicks after a short gesture. After a
 * longer one it projects the point by the fling velocity, lets viewDidRelease pick the final
 * point, animates there and calls viewDidSnap. The VelocityTracker lives from DOWN until UP or
 * CANCEL recycles it.
 */
package live.bunch.bunchsdk.ui.components.overlay

import android.graphics.Point
import android.graphics.PointF
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import kotlin.math.abs

class DraggableViewTouchListener(
    private val delegate: Delegate
) : View.OnTouchListener {

    interface Delegate {
        fun viewIsDragging(isDragging: Boolean)
        fun viewDidRelease(atPoint: Point): Point
        fun setViewPosition(position: Point, animated: Boolean, completion: () -> Unit)
        fun viewPosition(): Point
        fun viewDidSnap(point: Point)
    }

    private var initialViewX: Int = 0
    private var initialViewY: Int = 0
    private var initialTouchX: Float = 0f
    private var initialTouchY: Float = 0f
    private var velocityTracker: VelocityTracker? = null
    /**
     * Set once the finger's x plus y travel from the touch origin exceeds 50 px. It stays set
     * until the next DOWN and decides between click and release on UP.
     */
    private var didMoveSignificantly = false

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                velocityTracker = (velocityTracker ?: VelocityTracker.obtain()).apply {
                    clear()
                    addMovement(event)
                }

                delegate.viewPosition().also { initialViewX = it.x; initialViewY = it.y }
                initialTouchX = event.rawX
                initialTouchY = event.rawY

                delegate.viewIsDragging(true)
                didMoveSignificantly = false
            }

            MotionEvent.ACTION_MOVE -> {
                velocityTracker?.apply {
                    // Raw coordinates make the velocity use the same screen space as positioning,
                    // since the view moves under the finger.
                    event.setLocation(event.rawX, event.rawY)
                    addMovement(event)
                }

                // E.g. dx 30 and dy 25 sum to 55, which is over the limit.
                if (abs(event.rawX - initialTouchX) + abs(event.rawY - initialTouchY) > 50) {
                    didMoveSignificantly = true
                }

                // E.g. a view at (200, 400) and a touch moving from (500, 900) to (530, 880) gives
                // (230, 380).
                val updatedPoint = Point(
                    (event.rawX - initialTouchX).toInt() + initialViewX,
                    (event.rawY - initialTouchY).toInt() + initialViewY
                )
                delegate.setViewPosition(
                    updatedPoint,
                    false
                ) {}
            }

            MotionEvent.ACTION_CANCEL -> {
                delegate.viewIsDragging(false)
                velocityTracker?.recycle()
                velocityTracker = null
            }

            MotionEvent.ACTION_UP -> {
                val velocity = velocityTracker?.let { tracker ->
                    tracker.addMovement(event)
                    // Units of 1 give px per millisecond, so ×100 is the distance covered in 100
                    // ms: 2 px/ms adds 200 px.
                    tracker.computeCurrentVelocity(1)
                    PointF(tracker.xVelocity * 100, tracker.yVelocity * 100)
                } ?: PointF()

                val updatedPoint = Point(
                    (event.rawX - initialTouchX).toInt() + initialViewX + velocity.x.toInt(),
                    (event.rawY - initialTouchY).toInt() + initialViewY + velocity.y.toInt()
                )

                delegate.viewIsDragging(false)
                // A short gesture leaves the view where MOVE last put it; it is not moved back.
                if (!didMoveSignificantly) {
                    view.performClick()
                }
                else {
                    delegate.viewDidRelease(updatedPoint).also {
                        delegate.setViewPosition(
                            it,
                            true
                        ) {
                            delegate.viewDidSnap(it)
                        }
                    }
                }

                velocityTracker?.recycle()
                velocityTracker = null
            }
        }

        // Consuming every event keeps the whole gesture coming here, so taps reach click listeners
        // only through performClick.
        return true
    }
}
