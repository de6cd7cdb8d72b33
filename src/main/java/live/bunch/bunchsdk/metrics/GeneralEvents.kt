/*
 * Declares callbacks for screen entry, screen exit and button presses.
 */
package live.bunch.bunchsdk.metrics

interface GeneralEvents {
    fun screenEntered()
    fun screenExited()
    fun buttonPressed()
}
