/*
 * Turns overlay callbacks into analytics events and sends them through MetricsTracker, tagging
 * each with the game key, eventSource and trackingSource. Between calls it keeps the last
 * visibility state, with the time it was entered, and the last position, with its quadrant. A
 * position change reports both the old and new place, then stores the new one. A state change
 * reports the stored position and the time spent in the previous state. Call order therefore
 * matters: a state change sent before any move reports point (0, 0) in the top-right quadrant.
 */
package live.bunch.bunchsdk.metrics.overlay

import android.graphics.Point
import live.bunch.bunchsdk.metrics.MetricsTracker
import live.bunch.bunchsdk.metrics.eventSource
import live.bunch.bunchsdk.metrics.trackingSource
import live.bunch.bunchsdk.ui.tools.Quadrant
import live.bunch.bunchsdk.viewmodel.OverlayViewModel.VisibilityState
import ly.iterative.itly.OverlayOverlayInitialized
import ly.iterative.itly.OverlayPositionChanged
import ly.iterative.itly.OverlayStateChanged

class OverlayMetricsModelImpl(
    private val metricsTracker: MetricsTracker,
    private val gameKey: String
) : OverlayMetricsModel {
    /**
     * Null until the first state change, so the first event carries no previous state and no
     * elapsed time.
     */
    private var currentVisibility: VisibilityTuple? = null
    /**
     * Starts at the origin in the top-right quadrant, so the first position event reports this as
     * its previous place.
     */
    private var currentPosition: PositionTuple = PositionTuple(Point(0, 0), Quadrant.TOP_RIGHT)

    override fun onOverlayInitialized(isDarkModeEnabled: Boolean) {
        metricsTracker.track(
            OverlayOverlayInitialized(
                isDarkModeEnabled,
                eventSource = eventSource(),
                gameKey = gameKey,
                trackingSource = trackingSource()
            )
        )
    }

    override fun onOverlayPositionChanged(point: Point, quadrant: Quadrant, isPinned: Boolean) {
        val newTuple = PositionTuple(point, quadrant)
        // Kept before the overwrite so the event can report where the overlay moved from.
        val oldTuple = currentPosition
        currentPosition = newTuple
        metricsTracker.track(
            OverlayPositionChanged(
                eventSource = eventSource(),
                gameKey = gameKey,
                initiatedBy = OverlayPositionChanged.InitiatedBy.USER,
                newPosition = newTuple.position.toArray(),
                newScreenRegion = newTuple.quadrant.toNewScreenRegion(),
                pinned = isPinned,
                previousPosition = oldTuple.position.toArray(),
                previousScreenRegion = oldTuple.quadrant.toPreviousScreenRegion(),
                trackingSource = trackingSource()
            )
        )
    }

    override fun onOverlayStateChanged(
        state: VisibilityState,
        isPinned: Boolean,
        initiatedBy: OverlayStateChanged.InitiatedBy
    ) {
        // Read once, so the elapsed time reported below and the timestamp stored for the next call
        // use the same instant.
        val now = System.currentTimeMillis()
        // Example: if the previous state was entered at 1000 ms and this call runs at 4500 ms,
        // timeSinceLastStateChangeMs is 3500.
        metricsTracker.track(
            OverlayStateChanged(
                eventSource = eventSource(),
                gameKey = gameKey,
                initiatedBy,
                newState = state.toNewState(),
                overlayPosition = currentPosition.position.toArray(),
                overlayScreenRegion = currentPosition.quadrant.toOverlayScreenRegion(),
                pinned = isPinned,
                trackingSource = trackingSource(),
                previousState = currentVisibility?.state?.toPreviousState(),
                // Time spent in the previous state, if there was one
                timeSinceLastStateChangeMs = currentVisibility?.timestampMs?.let {
                    (now - it).toInt()
                },
            )
        )
        // Stored only after tracking, so the event above still sees the previous state, and the
        // next call measures its elapsed time from now.
        currentVisibility = VisibilityTuple(state, now)
    }

    /**
     * Data classes, so a stored tuple is compared by its values and is replaced whole on each
     * update, never changed in place.
     */
    private data class VisibilityTuple(val state: VisibilityState, val timestampMs: Long)
    private data class PositionTuple(val position: Point, val quadrant: Quadrant)

    /**
     * Builds the x, y pair as doubles for the event fields; for example, Point(120, 40) becomes
     * [120.0, 40.0].
     */
    private fun Point.toArray() = arrayOf(
        x.toDouble(),
        y.toDouble()
    )

    /**
     * COLLAPSED and HIDDEN both map to MINIMIZED, so the event cannot tell these two states apart.
     */
    private fun VisibilityState.toNewState() = when (this) {
        VisibilityState.EXPANDED_MENU -> OverlayStateChanged.NewState.EXPANDED_MODAL
        VisibilityState.BOOKMARK -> OverlayStateChanged.NewState.BOOKMARK
        VisibilityState.EXPANDED_VIDEO -> OverlayStateChanged.NewState.EXPANDED_VIDEO
        VisibilityState.COLLAPSED -> OverlayStateChanged.NewState.MINIMIZED
        VisibilityState.HIDDEN -> OverlayStateChanged.NewState.MINIMIZED
    }

    /**
     * Same mapping as toNewState, but into the previous-state enum, and it also merges COLLAPSED
     * and HIDDEN.
     */
    private fun VisibilityState.toPreviousState() = when (this) {
        VisibilityState.EXPANDED_MENU -> OverlayStateChanged.PreviousState.EXPANDED_MODAL
        VisibilityState.BOOKMARK -> OverlayStateChanged.PreviousState.BOOKMARK
        VisibilityState.EXPANDED_VIDEO -> OverlayStateChanged.PreviousState.EXPANDED_VIDEO
        VisibilityState.COLLAPSED -> OverlayStateChanged.PreviousState.MINIMIZED
        VisibilityState.HIDDEN -> OverlayStateChanged.PreviousState.MINIMIZED
    }

    /**
     * The three Quadrant mappings differ only in the event enum they return, because each event
     * type has its own region enum. These when blocks are expressions, so a new Quadrant value
     * must be handled in all three or the code won't compile.
     */
    private fun Quadrant.toNewScreenRegion() = when (this) {
        Quadrant.TOP_LEFT -> OverlayPositionChanged.NewScreenRegion.TOPLEFT
        Quadrant.TOP_RIGHT -> OverlayPositionChanged.NewScreenRegion.TOPRIGHT
        Quadrant.BOTTOM_LEFT -> OverlayPositionChanged.NewScreenRegion.BOTTOMLEFT
        Quadrant.BOTTOM_RIGHT -> OverlayPositionChanged.NewScreenRegion.BOTTOMRIGHT
    }

    /**
     * Used only for the position that was in place before a move.
     */
    private fun Quadrant.toPreviousScreenRegion() = when (this) {
        Quadrant.TOP_LEFT -> OverlayPositionChanged.PreviousScreenRegion.TOPLEFT
        Quadrant.TOP_RIGHT -> OverlayPositionChanged.PreviousScreenRegion.TOPRIGHT
        Quadrant.BOTTOM_LEFT -> OverlayPositionChanged.PreviousScreenRegion.BOTTOMLEFT
        Quadrant.BOTTOM_RIGHT -> OverlayPositionChanged.PreviousScreenRegion.BOTTOMRIGHT
    }

    /**
     * Used for the overlay's stored location when a state change is reported.
     */
    private fun Quadrant.toOverlayScreenRegion() = when (this) {
        Quadrant.TOP_LEFT -> OverlayStateChanged.OverlayScreenRegion.TOPLEFT
        Quadrant.TOP_RIGHT -> OverlayStateChanged.OverlayScreenRegion.TOPRIGHT
        Quadrant.BOTTOM_LEFT -> OverlayStateChanged.OverlayScreenRegion.BOTTOMLEFT
        Quadrant.BOTTOM_RIGHT -> OverlayStateChanged.OverlayScreenRegion.BOTTOMRIGHT
    }
}
