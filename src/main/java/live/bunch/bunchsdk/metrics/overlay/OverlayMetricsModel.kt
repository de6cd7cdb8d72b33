/*
 * Declares the overlay metrics hooks for setup, visibility changes and moves to a new point and
 * quadrant. The defaults mark calls as unpinned and treat state changes as started by the user.
 */
package live.bunch.bunchsdk.metrics.overlay

import android.graphics.Point
import live.bunch.bunchsdk.ui.tools.Quadrant
import live.bunch.bunchsdk.viewmodel.OverlayViewModel.VisibilityState
import ly.iterative.itly.OverlayStateChanged

interface OverlayMetricsModel {
    fun onOverlayInitialized(isDarkModeEnabled: Boolean)
    fun onOverlayStateChanged(
        state: VisibilityState,
        isPinned: Boolean = false,
        initiatedBy: OverlayStateChanged.InitiatedBy = OverlayStateChanged.InitiatedBy.USER
    )

    fun onOverlayPositionChanged(
        point: Point,
        quadrant: Quadrant,
        isPinned: Boolean = false
    )
}
