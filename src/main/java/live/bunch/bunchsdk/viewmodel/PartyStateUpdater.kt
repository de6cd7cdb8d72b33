/*
 * A state reducer that copies a party's code, id, mode and status into the overlay state. It also
 * rebuilds the media controls from the party's media settings through the view model's converter.
 * Fields it does not set keep their previous values.
 */
package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.internal.toBunchPartyType
import live.bunch.bunchsdk.models.Party
import live.bunch.bunchsdk.models.PartyDetails
import live.bunch.bunchsdk.viewmodel.OverlayViewModel.PartyState
import live.bunch.bunchsdk.viewmodel.OverlayViewModel.State

internal class PartyStateUpdater(
    private val party: Party,
    private val impl: OverlayViewModelImpl
) : ((State) -> State) {
    override fun invoke(state: State): State {
        val code = party.details.code.value
        val id = party.details.id.value
        val type = party.details.partyMode.toBunchPartyType()
        val mediaState = impl.toMediaControlsState(party.mediaSettings)
        // The when must cover every PartyStatus value. Unspecified is grouped with Passive, so a
        // party with an Unspecified status is shown as PASSIVE.
        val partyState = when (party.details.status) {
            PartyDetails.PartyStatus.Active -> PartyState.ACTIVE
            PartyDetails.PartyStatus.SemiPassive -> PartyState.SEMI_PASSIVE
            PartyDetails.PartyStatus.Unspecified, PartyDetails.PartyStatus.Passive -> PartyState.PASSIVE
        }
        return state.copy(
            partyCode = code,
            partyId = id,
            partyType = type,
            mediaControlsState = mediaState,
            partyState = partyState
        )
    }
}
