/*
 * Reports SDK initialization as a single event. MetricsTrackerImpl samples this event type and
 * keeps it for about 5 percent of devices.
 */
package live.bunch.bunchsdk.metrics

import ly.iterative.itly.SystemSdkInitialized

class SystemMetricsModelImpl(private val metricsTracker: MetricsTracker) : SystemMetricsModel {
    override fun onSdkInitialized(accountType: SystemSdkInitialized.AccountType, gameKey: String) {
        val event = SystemSdkInitialized(
            eventSource = eventSource(),
            trackingSource = trackingSource(),
            accountType = accountType,
            gameKey = gameKey
        )
        metricsTracker.track(event)
    }
}
