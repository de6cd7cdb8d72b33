/*
 * Callbacks reporting overlay state changes, where the view settled, and call end.
 */
package live.bunch.bunchsdk.ui.components.overlay

import android.graphics.Point

interface OverlayEventsListener {
    fun onStateUpdated(state: BubbleOverlayView.State)

    fun onViewSettled(point: Point)

    fun onCallEnded()
}
