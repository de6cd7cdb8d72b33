package live.bunch.bunchsdk

import android.graphics.Point
import live.bunch.bunchsdk.internal.OverlayViewProxy
import live.bunch.bunchsdk.internal.toInternalOverlayState
import live.bunch.bunchsdk.metrics.PartyStartSource
import live.bunch.bunchsdk.platform.ActivityProvider
import live.bunch.bunchsdk.platform.Navigator
import live.bunch.bunchsdk.repository.PartyRepository
import live.bunch.bunchsdk.tools.DisposeBag
import live.bunch.bunchsdk.tools.disposedBy
import live.bunch.bunchsdk.viewmodel.OverlayViewModel

data class BunchOverlay internal constructor(
    private val partyRepository: PartyRepository,
    private val activityProvider: ActivityProvider,
    private val navigator: Navigator,
    private val config: BunchClientConfig,
) {
    enum class BunchOverlayState {
        EXPANDED,
        MINIMIZED,
        HIDDEN,
        NOT_VISIBLE;
    }

    /**
     * Reads the live state from the proxy, so it can differ from the last value assigned here when
     * the user moves the overlay.
     */
    var state: BunchOverlayState
        get() = OverlayViewProxy.overlayState
        set(value) {
            OverlayViewProxy.programmaticOverlayState = value
            lastState = value
        }
    var isPinned = false
        internal set
    private var isInParty: Boolean = false
    private val lifecycle = DisposeBag()
    private val overlayStateListenerLifecycle = DisposeBag()
    var stateListener: BunchOverlayStateListener? = null
        set(value) {
            field = value
            // The previous listener's subscription is dropped, so only the listener set now hears
            // the changes, and a null value unplugs it.
            overlayStateListenerLifecycle.clear()
            // Map to make the connection between the two easy
            value?.run {
                // A non-null listener adds a proxy subscription to overlayStateListenerLifecycle.
                OverlayViewProxy.addOverlayStateListener { state -> onChanged(state) }.disposedBy(
                    overlayStateListenerLifecycle
                )
            }
        }

    // Last state assigned through [state]
    private lateinit var lastState: BunchOverlayState

    /**
     * A null party update means the user is not in a party, which makes show report false.
     */
    init {
        partyRepository.addPartyUpdateListener {
            isInParty = it != null
        }.disposedBy(disposable = lifecycle)

        // Seeds lastState so the lateinit field is set before any assignment through state.
        lastState = OverlayViewProxy.programmaticOverlayState
    }

    /**
     * Clears only the party subscription; state listener subscriptions live in a separate bag.
     */
    internal fun cleanup() {
        lifecycle.clear()
    }

    /**
     * Opens the overlay in the configured default state.
     * Reports `false` to [onComplete] right away when the user is not in a party.
     */
    @JvmOverloads
    fun show(onComplete: (Boolean) -> Unit = { }) {
        if (!isInParty) {
            onComplete(false)
            return
        }
        navigator.navigateToOverlay(
            navArgs = OverlayViewModel.NavArgs(
                initialVisibilityState = config.defaultOverlayState.toInternalOverlayState(),
                partyStartSource = PartyStartSource.DEVELOPER,
            ),
            onComplete = onComplete
        )
    }

    /**
     * Closes the overlay in every case; returns true only when the user is not in a party.
     */
    fun dismiss(): Boolean {
        navigator.closeOverlay()
        return !isInParty
    }

    /**
     * Pins the overlay to the given position.
     */
    fun pin(position: Point) {
        OverlayViewProxy.pin(position)
        isPinned = true
    }

    /**
     * Releases the pinned position of the overlay.
     */
    fun unpin() {
        OverlayViewProxy.unpin()
        isPinned = false
    }

}
