/*
 * Backs the full-party dialog. Creating it logs entry to the FullPartyDialog screen. Tapping okay
 * logs the confirm press and the screen exit, then cancels the pending party navigation result
 * instead of delivering one.
 */
package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.metrics.GeneralScreenMetricsModelImpl
import live.bunch.bunchsdk.metrics.MetricsTracker
import live.bunch.bunchsdk.metrics.ValidMetricsButton
import live.bunch.bunchsdk.metrics.ValidMetricsScreen
import live.bunch.bunchsdk.models.GameKey
import live.bunch.bunchsdk.internal.PartyIntentResult
import live.bunch.bunchsdk.platform.NavigationResultProducer

internal class PartyFullViewModelImpl(
    navArgs: PartyFullViewModel.NavArgs,
    private val resultProducer: NavigationResultProducer<PartyIntentResult>,
    private val metricsTracker: MetricsTracker,
    private val gameKey: GameKey
): BaseViewModel<PartyFullViewModel.NavArgs, PartyFullViewModel.State>(navArgs), PartyFullViewModel {
    private val metricsModel = GeneralScreenMetricsModelImpl(
        metricsTracker = metricsTracker,
        gameKey = gameKey.value,
        screen = ValidMetricsScreen.FullPartyDialog()
    )

    init {
        // Entry is logged in the constructor, so building the view model counts as showing the
        // screen.
        metricsModel.onEntered()
    }

    /**
     * A new empty State is built on every read because the screen holds no data.
     */
    override val defaultState: PartyFullViewModel.State get() {
        return PartyFullViewModel.State()
    }

    override fun onOkayTapped() {
        // The press is logged before the exit, and the result is cancelled last.
        metricsModel.GeneralButtonMetricsModelImpl(ValidMetricsButton.AlertConfirm()).onPressed()
        metricsModel.onExited()
        resultProducer.cancel()
    }

}
