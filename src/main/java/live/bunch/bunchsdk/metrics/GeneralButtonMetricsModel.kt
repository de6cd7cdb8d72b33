/*
 * Declares the callback for reporting a single button press to metrics.
 */
package live.bunch.bunchsdk.metrics

interface GeneralButtonMetricsModel {
    fun onPressed()
}
