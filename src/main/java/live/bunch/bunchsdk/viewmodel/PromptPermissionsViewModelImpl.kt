/*
 * Drives the permissions prompt by recording screen metrics, closing the prompt through the
 * navigation result producer and asking the helper for the missing permissions. A combined camera
 * and microphone listener can also close the prompt on its own. cleanup removes that listener and
 * records the exit, pairing with the entry recorded in init.
 */
package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.metrics.GeneralScreenMetricsModelImpl
import live.bunch.bunchsdk.metrics.MetricsTracker
import live.bunch.bunchsdk.metrics.ValidMetricsButton
import live.bunch.bunchsdk.metrics.ValidMetricsScreen
import live.bunch.bunchsdk.internal.PartyIntentResult
import live.bunch.bunchsdk.platform.NavigationResultProducer
import live.bunch.bunchsdk.repository.PermissionState
import live.bunch.bunchsdk.repository.PermissionsManager
import live.bunch.bunchsdk.repository.SystemPermission
import live.bunch.bunchsdk.tools.ListenerHandle
import live.bunch.bunchsdk.tools.ListenerUtils

internal class PromptPermissionsViewModelImpl(
    private val navArgs: PromptPermissionsViewModel.NavArgs,
    private val permissionsManager: PermissionsManager,
    private val permissionsHelper: PermissionsHelper,
    private val navigationResultProducer: NavigationResultProducer<PartyIntentResult>,
    private val metricsTracker: MetricsTracker,
    private val gameKey: String
) : BaseViewModel<PromptPermissionsViewModel.NavArgs, PromptPermissionsViewModel.State>(navArgs),
    PromptPermissionsViewModel {

    override val defaultState: PromptPermissionsViewModel.State
        get() = PromptPermissionsViewModel.State()

    /**
     * Screen-level metrics for the permissions dialog; the button event in
     * onTurnPermissionsOnTapped is built from this model.
     */
    private val metricsModel = GeneralScreenMetricsModelImpl(
        metricsTracker,
        gameKey = gameKey,
        screen = ValidMetricsScreen.PermissionsDialogScreen()
    )

    // Closes the prompt once both camera and microphone permissions are granted
    private val permissionsListener: ListenerHandle = ListenerUtils.combineLatest(
        permissionsManager::listenToCameraPermissionState,
        permissionsManager::listenToMicPermissionState
    ) { first: PermissionState, second: PermissionState ->
        val both = listOf(first, second)
        if (both.all { it == PermissionState.GRANTED }) {
            navigationResultProducer.cancel()
        }
    }

    override fun onTurnPermissionsOnTapped() {
        navigationResultProducer.cancel()

        // Picks the button from the missing set: camera plus microphone gives the combined button,
        // microphone alone gives the mic button, and any other set, including camera only or an
        // empty list, falls back to the camera button.
        val metricsButton = when {
            navArgs.missingPermissions.containsAll(
                listOf(
                    SystemPermission.CAMERA,
                    SystemPermission.MICROPHONE
                )
            ) -> ValidMetricsButton.PermissionsOnMicCameraButton()

            navArgs.missingPermissions.contains(SystemPermission.MICROPHONE) ->
                ValidMetricsButton.PermissionsOnMicButton()

            else -> ValidMetricsButton.PermissionsOnCameraButton()
        }
        metricsModel
            .GeneralButtonMetricsModelImpl(metricsButton)
            .onPressed()

        // Requests exactly the permissions listed in the nav args, not the current states reported
        // by the manager.
        permissionsHelper.requestPermissions(navArgs.missingPermissions)
    }

    /**
     * Runs the base cleanup first, then stops the listener so it can no longer cancel navigation,
     * then records the exit.
     */
    override fun cleanup() {
        super.cleanup()
        permissionsListener.remove()
        metricsModel.onExited()
    }

    /**
     * Runs after the property initializers above, so the metrics model and listener already exist
     * when entry is recorded.
     */
    init {
        metricsModel.onEntered()
    }
}
