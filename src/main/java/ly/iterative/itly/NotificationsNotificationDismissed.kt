package ly.iterative.itly

/**
 * Schema for notificationsNotificationDismissed event.
 *
 * @param dismissReason Why the notification was dismissed
 * @param eventSource Source of the event
 * @param gameKey Key of the game
 * @param inAppNotificationId ID of the in-app notification
 * @param notificationName Name of the notification - human readable
 * @param pushNotificationId ID of the push notification, if any
 * @param trackingSource Tracking provider the event originates from
 * @param visibilityDurationMs How long the notification was visible, in milliseconds
 */
class NotificationsNotificationDismissed(
    dismissReason: DismissReason,
    eventSource: String,
    gameKey: String,
    inAppNotificationId: String,
    notificationName: String,
    trackingSource: String,
    visibilityDurationMs: Int,
    pushNotificationId: String? = null
) : Event(
    name = "notificationsNotificationDismissed",
    properties = mapOf(
        "dismissReason" to dismissReason.value,
        "eventSource" to eventSource,
        "gameKey" to gameKey,
        "inAppNotificationId" to inAppNotificationId,
        "notificationName" to notificationName,
        *(if (pushNotificationId != null) arrayOf("pushNotificationId" to pushNotificationId) else arrayOf()),
        "trackingSource" to trackingSource,
        "visibilityDurationMs" to visibilityDurationMs
    ),
    id = "58215de9-fd2f-4491-9f65-238ca4c68070",
    version = "5.0.0"
) {
    /**
     * The map holds dismissReason.value, so these lower-case strings are what the event records.
     * Because dismissReason is required, every event carries exactly one of these three. Renaming
     * a constant is harmless, but editing a string changes the recorded data.
     */
    enum class DismissReason(val value: String) {
        USERDISMISSED("userdismissed"),
        TIMEOUT("timeout"),
        ACTIONBUTTONTAPPED("actionbuttontapped")
    }
}
