/*
 * Backs the go-to-settings dialog. Creating it logs screen entry. Both buttons log their own press
 * and the screen exit, then cancel the pending party navigation result. The open-settings button
 * also navigates to the app settings afterwards.
 */
package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.metrics.GeneralScreenMetricsModelImpl
import live.bunch.bunchsdk.metrics.MetricsTracker
import live.bunch.bunchsdk.metrics.ValidMetricsButton
import live.bunch.bunchsdk.metrics.ValidMetricsScreen
import live.bunch.bunchsdk.models.GameKey
import live.bunch.bunchsdk.internal.PartyIntentResult
import live.bunch.bunchsdk.platform.NavigationResultProducer
import live.bunch.bunchsdk.platform.Navigator

internal class PermissionsRequiredViewModelImpl(
    navArgs: PermissionsRequiredViewModel.NavArgs,
    private val navigator: Navigator,
    private val navigationResultProducer: NavigationResultProducer<PartyIntentResult>,
    private val metricsTracker: MetricsTracker,
    private val gameKey: GameKey
): BaseViewModel<PermissionsRequiredViewModel.NavArgs, PermissionsRequiredViewModel.State>(navArgs), PermissionsRequiredViewModel {
    /**
     * One metrics model per instance ties the entry, the button press and the exit to the
     * GoToSettingsDialog screen.
     */
    private val metricsModel = GeneralScreenMetricsModelImpl(
        metricsTracker = metricsTracker,
        gameKey = gameKey.value,
        screen = ValidMetricsScreen.GoToSettingsDialog()
    )

    init {
        metricsModel.onEntered()
    }

    /**
     * The screen holds no data, so each read returns a new empty State.
     */
    override val defaultState: PermissionsRequiredViewModel.State get() {
        return PermissionsRequiredViewModel.State()
    }

    override fun onOpenSettingsTapped() {
        metricsModel.GeneralButtonMetricsModelImpl(ValidMetricsButton.AlertConfirm()).onPressed()
        metricsModel.onExited()
        // The result is cancelled before the settings navigation, so no value ever reaches the
        // caller on this path.
        navigationResultProducer.cancel()
        navigator.navigateToAppSettings()
    }

    override fun onCancelTapped() {
        // This differs from the open-settings handler only in the button logged and in leaving out
        // the settings navigation.
        metricsModel.GeneralButtonMetricsModelImpl(ValidMetricsButton.AlertCancel()).onPressed()
        metricsModel.onExited()
        navigationResultProducer.cancel()
    }
}
