/*
 * Chooses where a released bubble comes to rest: the hang-up spot when it is close to the hang-up
 * target, otherwise a side edge.
 */
package live.bunch.bunchsdk.ui.components.overlay

import android.graphics.Point
import android.graphics.Rect
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * The side offset overshoots and is then clamped. With width 1000 and radius 50, x 300 gives -1500
 * and then 40, and x 600 gives 2500 and then 950. The y value is clamped to 50..height-50.
 */
internal object OverlayHelper {
    private const val HANGUP_DISTANCE = 100

    // Snaps to the nearest side edge, or to the hang-up target when released near it
    fun calculateSnapPoint(
        point: Point,
        availableWidth: Int,
        availableHeight: Int,
        hangupPoint: Point,
        hangupRect: Rect,
        viewRadius: Int
    ): Point = Point(
        ((availableWidth / 2) - (if (point.x + viewRadius < availableWidth / 2) 2 else -2) * availableWidth)
            .coerceIn(
            viewRadius - 10,
            availableWidth - viewRadius
        ),
        point.y.coerceIn(viewRadius, availableHeight - viewRadius)
    ).let { snap ->
        val distance = distance(hangupPoint, point)
        val withinYLimit = point.y > hangupPoint.y
        val withinXLimit =
            point.x.toFloat() in (availableWidth * 0.3f)..(availableWidth * 0.7f)

        // Any one of three tests is enough: within 100 px, below the hang-up point inside the
        // middle 40% of the width, or strictly inside the rect.
        if (distance < HANGUP_DISTANCE || (withinYLimit && withinXLimit) || pointWithinHangupBounds(
                point, hangupRect
            )
        ) Point(availableWidth / 2, hangupPoint.y)
        else snap
    }

    private fun pointWithinHangupBounds(point: Point, hangup: Rect) =
        point.x > hangup.left && point.x < hangup.right && point.y > hangup.top && point.y < hangup.bottom

    private fun distance(p1: Point, p2: Point) = sqrt(
        (p1.x - p2.x).toFloat().pow(2)
                + (p1.y - p2.y).toFloat().pow(2)
    )
}
