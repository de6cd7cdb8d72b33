/*
 * Process-wide singleton that keeps overlay state in three ListenerSubjects and emits changes to
 * their listeners. The subjects hold a pair of default and pinned positions, the state requested
 * from code, and the state actually shown. Property setters and pin calls emit to these subjects,
 * and the getters read each subject's current state.
 */
package live.bunch.bunchsdk.internal

import android.graphics.Point
import live.bunch.bunchsdk.BunchOverlay.BunchOverlayState
import live.bunch.bunchsdk.tools.ListenerSubject
import live.bunch.bunchsdk.tools.notNull

internal object OverlayViewProxy {

    /**
     * first is the default position and second is the pinned position; a null second means
     * unpinned, so pin(p) changes (d, null) into (d, p).
     */
    private val position = ListenerSubject<Pair<Point?, Point?>>(Pair(null, null))
    private val programmaticState = ListenerSubject<BunchOverlayState?>(null)
    private val actualState = ListenerSubject(BunchOverlayState.NOT_VISIBLE)

    /**
     * Reads as NOT_VISIBLE until a programmatic state has been emitted.
     */
    var programmaticOverlayState: BunchOverlayState = BunchOverlayState.NOT_VISIBLE
        get() = this.programmaticState.state ?: BunchOverlayState.NOT_VISIBLE
        set(value) {
            this.programmaticState.emit(value)
            field = value
        }

    var overlayState: BunchOverlayState = actualState.state
        get() = actualState.state
        set(value) {
            this.actualState.emit(value)
            field = value
        }

    fun addPinListener(listener: PinSubjectListener) =
        this.position.addListener(listener)

    fun addProgrammaticOverlayStateListener(listener: (BunchOverlayState) -> Unit) =
        notNull(this.programmaticState::addListener)
            .invoke(listener)

    fun addOverlayStateListener(listener: (BunchOverlayState) -> Unit) =
        notNull(this.actualState::addListener)
            .invoke(listener)

    fun pin(position: Point) {
        this.position.emit { it.copy(second = position) }
    }

    fun unpin() {
        this.position.emit { it.copy(second = null) }
    }

    fun defaultPosition(position: Point?) {
        this.position.emit { it.copy(first = position) }
    }


}


typealias PinSubjectListener = (Pair<Point?, Point?>) -> Unit
