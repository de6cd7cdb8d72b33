/*
 * Callback for a party that asks to leave, with a prompt flag.
 */
package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.BunchParty

interface BunchPartyProgrammaticLeaveHandler {

    fun bunchPartyProgrammaticallyWantsToLeave(party: BunchParty, shouldPrompt: Boolean)

}
