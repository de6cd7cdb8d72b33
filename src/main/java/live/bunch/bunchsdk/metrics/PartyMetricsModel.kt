package live.bunch.bunchsdk.metrics

import live.bunch.bunchsdk.models.Party

interface PartyMetricsModel {
    fun onPartyEntered(party: Party, hasMicPerm: Boolean, hasCamPerm: Boolean)
    fun onPartyExited(party: Party, hasMicPerm: Boolean, hasCamPerm: Boolean)
    fun onPartyChanged(party: Party?)
    fun onCameraToggled()
    fun onMicToggled()
    /**
     * Call this before the exit so that the exit event records this end source.
     */
    fun willLeaveParty(partyEndSource: PartyEndSource)
}
