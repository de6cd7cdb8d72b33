package ly.iterative.itly

/**
 * Event to track when the overlay position is changed
 *
 * @param eventSource Source of the event
 * @param gameKey Key of the game
 * @param initiatedBy how the position was changed
 * @param newPosition new position in device coordinates
 * @param newScreenRegion which region of the device the overlay is over after movement
 * @param pinned Whether the overlay is pinned at its current position
 * @param previousPosition previous position in device coordinates
 * @param previousScreenRegion which region of the device the overlay was over prior to movement
 * @param trackingSource Tracking provider the event originates from
 */
class OverlayPositionChanged(
    eventSource: String,
    gameKey: String,
    initiatedBy: InitiatedBy,
    newPosition: Array<Double>,
    newScreenRegion: NewScreenRegion,
    pinned: Boolean,
    previousPosition: Array<Double>,
    previousScreenRegion: PreviousScreenRegion,
    trackingSource: String
) : Event(
    name = "overlayPositionChanged",
    properties = mapOf(
        "eventSource" to eventSource,
        "gameKey" to gameKey,
        "initiatedBy" to initiatedBy.value,
        "newPosition" to newPosition,
        "newScreenRegion" to newScreenRegion.value,
        "pinned" to pinned,
        "previousPosition" to previousPosition,
        "previousScreenRegion" to previousScreenRegion.value,
        "trackingSource" to trackingSource
    ),
    id = "94f01cc1-b887-4ba7-b8d2-8b1f56a5f4f0",
    version = "6.0.0"
) {
    /**
     * Only the value string is sent. OverlayStateChanged.InitiatedBy holds the same strings but is
     * a separate type, so one cannot be passed where the other is expected.
     */
    enum class InitiatedBy(val value: String) {
        USER("user"),
        DEVELOPER("developer")
    }

    enum class NewScreenRegion(val value: String) {
        TOPLEFT("topleft"),
        TOPRIGHT("topright"),
        BOTTOMRIGHT("bottomright"),
        BOTTOMLEFT("bottomleft")
    }

    /**
     * This has the same strings as NewScreenRegion in a different order, with BOTTOMLEFT and
     * BOTTOMRIGHT swapped. For example, BOTTOMRIGHT has ordinal 2 in NewScreenRegion and 3 here,
     * so convert between the two by name or value, never by ordinal.
     */
    enum class PreviousScreenRegion(val value: String) {
        TOPLEFT("topleft"),
        TOPRIGHT("topright"),
        BOTTOMLEFT("bottomleft"),
        BOTTOMRIGHT("bottomright")
    }
}
