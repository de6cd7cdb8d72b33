package ly.iterative.itly

/**
 * Triggered when the user presses a button.
 *
 * @param buttonName Name of the pressed button
 * @param eventSource Source of the event
 * @param gameKey Key of the game
 * @param screenInstanceId ID of the screen instance
 * @param screenName Name/ID of the screen that the button press occurred on
 * @param trackingSource Tracking provider the event originates from
 */
class GeneralButtonPressed(
    buttonName: String,
    eventSource: String,
    gameKey: String,
    screenInstanceId: Int,
    screenName: String,
    trackingSource: String
) : Event(
    name = "generalButtonPressed",
    properties = mapOf(
        "buttonName" to buttonName,
        "eventSource" to eventSource,
        "gameKey" to gameKey,
        "screenInstanceId" to screenInstanceId,
        "screenName" to screenName,
        "trackingSource" to trackingSource
    ),
    id = "48dc0988-63ef-453a-b9ba-2678d0a21f87",
    version = "10.0.0"
)
