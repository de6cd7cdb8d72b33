/*
 * Turns notification show and dismiss calls into events for the tracker. All notifications share
 * one shownTime field, so a dismissal's duration is measured from the most recent show of any
 * notification.
 */
package live.bunch.bunchsdk.metrics

import java.util.UUID

import ly.iterative.itly.NotificationsNotificationDismissed
import ly.iterative.itly.NotificationsNotificationShown

class NotificationMetricsModelImpl(
    private val metricsTracker: MetricsTracker
) : NotificationMetricsModel {

    /**
     * This is set at construction, so a dismissal with no earlier show is measured from when this
     * model was made.
     */
    private var shownTime = System.currentTimeMillis()

    override fun onNotificationShown(name: String, uuid: UUID, gameKey: String) {
        shownTime = System.currentTimeMillis()

        val event = NotificationsNotificationShown(
            eventSource(),
            gameKey,
            uuid.toString(),
            name,
            trackingSource(),
            ""
        )
        metricsTracker.track(event)
    }

    override fun onNotificationDismissed(
        name: String,
        uuid: UUID,
        gameKey: String,
        resolution: NotificationsNotificationDismissed.DismissReason
    ) {
        val event = NotificationsNotificationDismissed(
            resolution,
            eventSource(),
            gameKey,
            uuid.toString(),
            name,
            trackingSource(),
            (System.currentTimeMillis() - shownTime).toInt(),
            ""
        )
        metricsTracker.track(event)
    }
}
