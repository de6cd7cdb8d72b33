/*
 * Turns a tap on a connect-with-Bunch list item into SDK authentication: the deeplink repository
 * builds a URL from the item's session id, and that URL goes to the navigator.
 */
package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.viewmodel.OverlayViewModel.State

internal class ConnectWithBunchTapHandler(
    private val viewModel: OverlayViewModelImpl,
    private val item: OverlayViewModelImpl.ConnectWithBunchActionListItemViewModelImpl,
) : Function1<State, Unit> {
    override fun invoke(state: State) {
        val url = with(viewModel.deeplinkRepository) { authenticateThroughBunch(item.sessionId) }
        viewModel.navigator.authenticateThroughSdk(url)
    }
}
