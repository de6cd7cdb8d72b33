package ly.iterative.itly

/**
 * Event to track when the overlay changes its state.
 *
 * @param eventSource Source of the event
 * @param gameKey Key of the game
 * @param initiatedBy how the state was changed
 * @param newState new state of the Overlay
 * @param overlayPosition Position of the Overlay on the device screen when state changed
 * @param overlayScreenRegion Screen region where the overlay was when state changed
 * @param pinned True if overlay position is pinned
 * @param previousState old state of the Overlay if there is one, otherwise null
 * @param timeSinceLastStateChangeMs How long the overlay has been in the now changed state
 * @param trackingSource Tracking provider the event originates from
 */
class OverlayStateChanged(
    eventSource: String,
    gameKey: String,
    initiatedBy: InitiatedBy,
    newState: NewState,
    overlayPosition: Array<Double>,
    overlayScreenRegion: OverlayScreenRegion,
    pinned: Boolean,
    trackingSource: String,
    previousState: PreviousState? = null,
    timeSinceLastStateChangeMs: Int? = null
) : Event(
    name = "overlayStateChanged",
    properties = mapOf(
        "eventSource" to eventSource,
        "gameKey" to gameKey,
        "initiatedBy" to initiatedBy.value,
        "newState" to newState.value,
        "overlayPosition" to overlayPosition,
        "overlayScreenRegion" to overlayScreenRegion.value,
        "pinned" to pinned,
        *(if (previousState != null) arrayOf("previousState" to previousState.value) else arrayOf()),
        *(if (timeSinceLastStateChangeMs != null) arrayOf("timeSinceLastStateChangeMs" to timeSinceLastStateChangeMs) else arrayOf()),
        "trackingSource" to trackingSource
    ),
    id = "1bbe280e-9c66-45ae-96d4-9325fa281b80",
    version = "8.0.0"
) {
    enum class InitiatedBy(val value: String) {
        USER("user"),
        DEVELOPER("developer")
    }

    /**
     * Unlike the region values, EXPANDED_VIDEO and EXPANDED_MODAL are sent in camel case as
     * "expandedVideo" and "expandedModal", not as lower-cased constant names.
     */
    enum class NewState(val value: String) {
        MINIMIZED("minimized"),
        BOOKMARK("bookmark"),
        EXPANDED_VIDEO("expandedVideo"),
        EXPANDED_MODAL("expandedModal")
    }

    /**
     * This is declared in the same order as PreviousScreenRegion in OverlayPositionChanged, not in
     * NewScreenRegion's order.
     */
    enum class OverlayScreenRegion(val value: String) {
        TOPLEFT("topleft"),
        TOPRIGHT("topright"),
        BOTTOMLEFT("bottomleft"),
        BOTTOMRIGHT("bottomright")
    }

    /**
     * This holds the same four values as NewState but is a separate type, so a NewState cannot be
     * passed here directly. Convert by name or value instead. A null previousState omits the
     * "previousState" key from the event.
     */
    enum class PreviousState(val value: String) {
        MINIMIZED("minimized"),
        BOOKMARK("bookmark"),
        EXPANDED_VIDEO("expandedVideo"),
        EXPANDED_MODAL("expandedModal")
    }
}
