/*
 * Builds screen and button events for one screen and hands each one to the given MetricsTracker.
 * The screen's entry time is one mutable field: onEntered resets it and onExited reports the time
 * since then, so each exit should follow its matching entry. Buttons use an inner class, so every
 * button model shares its owning screen's tracker, game key and screen identity.
 */
package live.bunch.bunchsdk.metrics

import kotlin.math.min
import ly.iterative.itly.GeneralButtonPressed
import ly.iterative.itly.GeneralScreenEntered
import ly.iterative.itly.GeneralScreenExited

class GeneralScreenMetricsModelImpl(
    private val metricsTracker: MetricsTracker,
    private val gameKey: String,
    private val screen: ValidMetricsScreen
) : GeneralScreenMetricsModel {

    /**
     * This is also set at construction, so an onExited with no earlier onEntered reports the time
     * since this object was made.
     */
    private var timeEntered = System.currentTimeMillis()

    override fun onEntered() {
        timeEntered = System.currentTimeMillis()

        val event = GeneralScreenEntered(
            eventSource = eventSource(),
            gameKey = gameKey,
            screenInstanceId = screen.instanceId,
            screenName = screen.name,
            screenType = screen.type.value,
            trackingSource = trackingSource()
        )

        metricsTracker.track(event)
    }

    override fun onExited() {
        val event = GeneralScreenExited(
            durationMilliseconds = timeSpent(),
            eventSource = eventSource(),
            gameKey = gameKey,
            screenInstanceId = screen.instanceId,
            screenName = screen.name,
            screenType = screen.type.value,
            trackingSource = trackingSource()
        )

        metricsTracker.track(event)
    }

    private fun timeSpent(): Int {
        // The value is clamped before narrowing to Int. A gap of 3,000,000,000 ms becomes
        // 2,147,483,647 instead of wrapping to a negative number.
        return min(Int.MAX_VALUE.toLong(), System.currentTimeMillis() - timeEntered).toInt()
    }

    /**
     * The class is inner so it can read the enclosing screen's fields, which means it must be
     * created from a screen instance.
     */
    inner class GeneralButtonMetricsModelImpl(
        private val button: ValidMetricsButton
    ) : GeneralButtonMetricsModel {
        override fun onPressed() {
            val event = GeneralButtonPressed(
                buttonName = button.name,
                eventSource = eventSource(),
                gameKey = gameKey,
                screenInstanceId = screen.instanceId,
                screenName = screen.name,
                trackingSource = trackingSource()
            )

            metricsTracker.track(event)
        }
    }
}
