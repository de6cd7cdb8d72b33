/*
 * Translates between the Bunch SDK's terminal-action and overlay-state enums and the matching
 * Bunch enums. It keeps the SDK types out of the callback layer. The translation is lossy in both
 * directions: overlay values that are not recognized become UNKNOWN on the way in and HIDDEN on
 * the way out.
 */
package com.velsavio.bunch

import live.bunch.bunchsdk.BunchOverlay.BunchOverlayState
import live.bunch.bunchsdk.TerminalActionState

class EnumParser {
    companion object {
        /**
         * Any state other than the three listed, such as one added to the SDK later, maps to
         * UNEXPECTED_ERROR.
         */
        fun parseState(state: TerminalActionState): Bunch.BunchJoinResult =
            if (state == TerminalActionState.Cancelled) Bunch.BunchJoinResult.CANCELLED
            else if (state == TerminalActionState.Error) Bunch.BunchJoinResult.EXTERNAL_ERROR
            else if (state == TerminalActionState.Completed) Bunch.BunchJoinResult.SUCCESS
            else Bunch.BunchJoinResult.UNEXPECTED_ERROR


        fun parseOverlayState(overlayState: BunchOverlayState): Bunch.BunchOverlayState = when (overlayState) {
            BunchOverlayState.EXPANDED -> Bunch.BunchOverlayState.EXPANDED
            BunchOverlayState.MINIMIZED -> Bunch.BunchOverlayState.MINIMIZED
            BunchOverlayState.HIDDEN -> Bunch.BunchOverlayState.HIDDEN
            BunchOverlayState.NOT_VISIBLE -> Bunch.BunchOverlayState.NOT_VISIBLE
            else -> Bunch.BunchOverlayState.UNKNOWN
       }

        fun parseBunchOverlayState(bunchOverlayState: Bunch.BunchOverlayState): BunchOverlayState = when (bunchOverlayState) {
            Bunch.BunchOverlayState.EXPANDED -> BunchOverlayState.EXPANDED
            Bunch.BunchOverlayState.MINIMIZED -> BunchOverlayState.MINIMIZED
            Bunch.BunchOverlayState.HIDDEN -> BunchOverlayState.HIDDEN
            Bunch.BunchOverlayState.NOT_VISIBLE -> BunchOverlayState.NOT_VISIBLE
            else -> BunchOverlayState.HIDDEN
        }
    }

}
