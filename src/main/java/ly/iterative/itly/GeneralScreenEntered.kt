package ly.iterative.itly

/**
 * When the user enters a screen.
 *
 * @param eventSource Source of the event
 * @param gameKey Key of the game
 * @param screenInstanceId ID of the screen instance
 * @param screenName Name of the screen entered
 * @param screenType Type of screen that the user just viewed
 * @param trackingSource Tracking provider the event originates from
 */
class GeneralScreenEntered(
    eventSource: String,
    gameKey: String,
    screenInstanceId: Int,
    screenName: String,
    screenType: String,
    trackingSource: String
) : Event(
    name = "generalScreenEntered",
    properties = mapOf(
        "eventSource" to eventSource,
        "gameKey" to gameKey,
        "screenInstanceId" to screenInstanceId,
        "screenName" to screenName,
        "screenType" to screenType,
        "trackingSource" to trackingSource
    ),
    id = "4c177a3e-2ff5-4a28-8966-d5f59297ca41",
    version = "14.0.0"
)
