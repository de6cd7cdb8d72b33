/*
 * Declares the callbacks for reporting a notification being shown and later dismissed, each
 * identified by name, UUID and game key.
 */
package live.bunch.bunchsdk.metrics

import java.util.UUID

import ly.iterative.itly.NotificationsNotificationDismissed

interface NotificationMetricsModel {
    fun onNotificationShown(name: String, uuid: UUID, gameKey: String)
    fun onNotificationDismissed(
        name: String,
        uuid: UUID,
        gameKey: String,
        resolution: NotificationsNotificationDismissed.DismissReason
    )
}
