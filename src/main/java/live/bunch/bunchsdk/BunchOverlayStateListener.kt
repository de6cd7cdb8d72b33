/*
 * Callback contract for receiving each overlay state change as it happens.
 */
package live.bunch.bunchsdk

interface BunchOverlayStateListener {

    fun onChanged(newState: BunchOverlay.BunchOverlayState)
}
