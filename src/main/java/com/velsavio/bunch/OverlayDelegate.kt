/*
 * Forwards each SDK overlay state change to Bunch after translating it through
 * EnumParser.parseOverlayState.
 */
package com.velsavio.bunch

import live.bunch.bunchsdk.BunchOverlay.BunchOverlayState
import live.bunch.bunchsdk.BunchOverlayStateListener

class OverlayDelegate: BunchOverlayStateListener {
    override fun onChanged(newState: BunchOverlayState) {
        Bunch.onBunchOverlayStateChanged(
            EnumParser.parseOverlayState(newState)
        )
    }
}
