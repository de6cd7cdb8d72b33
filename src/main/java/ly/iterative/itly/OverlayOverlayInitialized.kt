package ly.iterative.itly

/**
 * Occurs when the overlay is initialized
 *
 * @param darkModeOn TRUE if dark mode is enabled at the time of firing the event
 * @param eventSource Source of the event
 * @param gameKey Key of the game
 * @param trackingSource Tracking provider the event originates from
 */
class OverlayOverlayInitialized(
    darkModeOn: Boolean,
    eventSource: String,
    gameKey: String,
    trackingSource: String
) : Event(
    name = "overlayOverlayInitialized",
    properties = mapOf(
        "darkModeOn" to darkModeOn,
        "eventSource" to eventSource,
        "gameKey" to gameKey,
        "trackingSource" to trackingSource
    ),
    id = "29a3ffc9-abde-4c4d-a8c5-f34788c54893",
    version = "8.0.0"
)
