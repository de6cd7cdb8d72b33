/*
 * Declares the party metrics callbacks and maps the SDK's party start and end sources to the event
 * enums. Both mappings are exhaustive when expressions, so adding an enum constant will not
 * compile until a matching branch is added.
 */
package live.bunch.bunchsdk.metrics

import live.bunch.bunchsdk.models.Party
import ly.iterative.itly.PartiesPartyEntered
import ly.iterative.itly.PartiesPartyExited

interface PartyMetricsModel {
    fun onPartyEntered(party: Party, hasMicPerm: Boolean, hasCamPerm: Boolean)
    fun onPartyExited(party: Party, hasMicPerm: Boolean, hasCamPerm: Boolean)
    fun onPartyChanged(party: Party?)
    fun onCameraToggled()
    fun onMicToggled()
    /**
     * The implementation stores this value and reads it at the next onPartyExited.
     */
    fun willLeaveParty(partyEndSource: PartyEndSource)
}

fun PartyStartSource.getStartedBy(): PartiesPartyEntered.StartedBy {
    return when (this) {
        PartyStartSource.FOREGROUNDED -> PartiesPartyEntered.StartedBy.FOREGROUNDED
        PartyStartSource.DEVELOPER -> PartiesPartyEntered.StartedBy.DEVELOPER
    }
}

fun PartyEndSource.getEndedBy(): PartiesPartyExited.EndedBy {
    return when (this) {
        // An end started by the SDK is reported as the event's NULL ended-by value, not as a named
        // source.
        PartyEndSource.SDK -> PartiesPartyExited.EndedBy.NULL
        PartyEndSource.DEVELOPER -> PartiesPartyExited.EndedBy.DEVELOPER
        PartyEndSource.USER_LEAVE -> PartiesPartyExited.EndedBy.USER_LEAVE
        PartyEndSource.USER_DRAG -> PartiesPartyExited.EndedBy.USER_DRAG
        PartyEndSource.BACKGROUNDED -> PartiesPartyExited.EndedBy.BACKGROUNDED
    }
}
