/*
 * Opens the current party in the Bunch app. When the state holds a party code, the deeplink
 * repository builds a party link from it and the navigator opens that link in the app.
 */
package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.models.PartyDetails
import live.bunch.bunchsdk.viewmodel.OverlayViewModel.State

internal class OpenBunchTapHandler(
    private val viewModel: OverlayViewModelImpl,
) : Function1<State, Unit> {
    override fun invoke(state: State) {
        // With a null party code the tap does nothing and shows no error.
        state.partyCode?.let { code ->
            with(viewModel.deeplinkRepository) {
                generatePartyLink(partyCode = PartyDetails.PartyCode(code)) { url, error ->
                    if (url != null) {
                        viewModel.navigator.navigateToBunchAppParty(partyLink = url)
                    } else {
                        // Any null url leads to this same generic message.
                        viewModel.navigator.showError("Failed to generate party link")
                    }
                }
            }
        }
    }
}
