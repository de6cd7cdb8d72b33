/*
 * Declares the callbacks for reporting when a screen is entered and exited.
 */
package live.bunch.bunchsdk.metrics

interface GeneralScreenMetricsModel {
    fun onEntered()
    fun onExited()
}
