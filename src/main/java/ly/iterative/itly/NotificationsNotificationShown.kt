package ly.iterative.itly

/**
 * Schema for notificationsNotificationShown event.
 *
 * @param eventSource Source of the event
 * @param gameKey Key of the game
 * @param inAppNotificationId ID of the in-app notification
 * @param notificationName Name of the notification - human readable
 * @param pushNotificationId ID of the push notification, if any
 * @param trackingSource Tracking provider the event originates from
 */
class NotificationsNotificationShown(
    eventSource: String,
    gameKey: String,
    inAppNotificationId: String,
    notificationName: String,
    trackingSource: String,
    pushNotificationId: String? = null
) : Event(
    name = "notificationsNotificationShown",
    properties = mapOf(
        "eventSource" to eventSource,
        "gameKey" to gameKey,
        "inAppNotificationId" to inAppNotificationId,
        "notificationName" to notificationName,
        *(if (pushNotificationId != null) arrayOf("pushNotificationId" to pushNotificationId) else arrayOf()),
        "trackingSource" to trackingSource
    ),
    id = "1613fdeb-5416-425a-99b2-7522fb20b98c",
    version = "5.0.0"
)
