/*
 * Requests a party link for the state's party code from the deeplink repository, and
 * SharePartyLinkResultHandler receives the result.
 */
package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.models.PartyDetails

internal class SharePartyLinkStateHandler(private val viewModel: OverlayViewModelImpl) :
    (OverlayViewModel.State) -> Unit {

    override fun invoke(state: OverlayViewModel.State) {
        // With no partyCode, nothing is requested or shown.
        state.partyCode?.let { partyCode ->
            viewModel.deeplinkRepository.generatePartyLink(
                partyCode = PartyDetails.PartyCode(partyCode),
                onCompleted = SharePartyLinkResultHandler(viewModel),
            )
        }
    }

}
