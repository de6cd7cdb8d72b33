package ly.iterative.itly

/**
 * When the user exits a screen.
 *
 * @param durationMilliseconds The difference in milliseconds between when the screen was entered
 * and when it was exited.
 * @param eventSource Source of the event
 * @param gameKey Key of the game
 * @param screenInstanceId ID of the screen instance
 * @param screenName Name of the screen exited
 * @param screenType Type of screen that the user just viewed
 * @param trackingSource Tracking provider the event originates from
 */
class GeneralScreenExited(
    durationMilliseconds: Int,
    eventSource: String,
    gameKey: String,
    screenInstanceId: Int,
    screenName: String,
    screenType: String,
    trackingSource: String
) : Event(
    name = "generalScreenExited",
    properties = mapOf(
        "durationMilliseconds" to durationMilliseconds,
        "eventSource" to eventSource,
        "gameKey" to gameKey,
        "screenInstanceId" to screenInstanceId,
        "screenName" to screenName,
        "screenType" to screenType,
        "trackingSource" to trackingSource
    ),
    id = "7371cdcc-620b-4aae-b927-95a9624e19c3",
    version = "14.0.0"
)
