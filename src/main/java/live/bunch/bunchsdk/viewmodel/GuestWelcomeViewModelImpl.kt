/*
 * Drives the guest welcome screen, where the user either types a display name and continues as a
 * guest, or authenticates through the installed Bunch app when the standalone UI flag is off.
 * Continuing as a guest creates the account, then joins the reserved party, then checks microphone
 * permission and opens the overlay. Outcomes go to the caller through the result producer as
 * Completed, Error or Cancelled. A deeplink carrying a sessionId also cancels the result and
 * checks the microphone. The deeplink listener and screen metrics start at construction and are
 * released in cleanup.
 */
package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.TerminalActionState
import live.bunch.bunchsdk.internal.FeatureFlags
import live.bunch.bunchsdk.metrics.GeneralScreenMetricsModelImpl
import live.bunch.bunchsdk.metrics.MetricsTracker
import live.bunch.bunchsdk.metrics.OnboardingMetricsAccountCreatedAccountType
import live.bunch.bunchsdk.metrics.OnboardingMetricsModelImpl
import live.bunch.bunchsdk.metrics.PartyStartSource
import live.bunch.bunchsdk.metrics.ValidMetricsButton
import live.bunch.bunchsdk.metrics.ValidMetricsScreen
import live.bunch.bunchsdk.platform.NavigationResultProducer
import live.bunch.bunchsdk.platform.Navigator
import live.bunch.bunchsdk.repository.AccountRepository
import live.bunch.bunchsdk.repository.DeeplinkRepository
import live.bunch.bunchsdk.repository.PartyRepository
import live.bunch.bunchsdk.repository.PermissionState
import live.bunch.bunchsdk.repository.PermissionsManager
import live.bunch.bunchsdk.repository.SessionRepository
import live.bunch.bunchsdk.repository.SystemPermission
import live.bunch.bunchsdk.repository.reservedPartyState
import live.bunch.bunchsdk.tools.notNull
import live.bunch.bunchsdk.tools.toSingle

internal class GuestWelcomeViewModelImpl(
  navArgs: GuestWelcomeViewModel.NavArgs,
  private val navigator: Navigator,
  private val deeplinkRepository: DeeplinkRepository,
  private val accountRepository: AccountRepository,
  private val partyRepository: PartyRepository,
  private val sessionRepository: SessionRepository,
  private val resultProducer: NavigationResultProducer<TerminalActionState>,
  private val permissionsManager: PermissionsManager,
  private val metricsTracker: MetricsTracker? = null,
  private val gameKey: String,
  private val isUserSubscribingToParty: Boolean
) : BaseViewModel<GuestWelcomeViewModel.NavArgs, GuestWelcomeViewModel.State>(navArgs),
  GuestWelcomeViewModel {

  /**
   * Null when no tracker is supplied, so every metrics call below uses a safe call and does
   * nothing.
   */
  private val metricsModel by lazy {
    metricsTracker?.let { OnboardingMetricsModelImpl(it) }
  }
  /**
   * Picks the linking screen under the same condition that sets isAlreadyOnBunch in defaultState,
   * so the metrics name matches what is shown first.
   */
  private val screenMetricsModel by lazy {
    if(deeplinkRepository.hasBunchInstalled() && !FeatureFlags.sdkStandaloneUi) {
      metricsTracker?.let { GeneralScreenMetricsModelImpl(it, gameKey, ValidMetricsScreen.BunchAccountLinkingScreen()) }
    } else {
      metricsTracker?.let { GeneralScreenMetricsModelImpl(it, gameKey, ValidMetricsScreen.GuestAccountSignupScreen()) }
    }
  }

  /**
   * Registered at construction; the handle is kept so cleanup can remove it. Null links and links
   * without a sessionId query parameter are ignored.
   */
  private val deeplinkListener = deeplinkRepository.addDeeplinkListener { link -> link?.let {
    if(it.query["sessionId"] != null) {
      resultProducer.cancel()
      (permissionsManager::listenToMicPermissionState).toSingle().invoke {
        // Prompts only when permission is not granted, then records that the prompt was shown.
        if(it != PermissionState.GRANTED) {
          navigator.promptPermissions(setOf(SystemPermission.MICROPHONE))
          permissionsManager.onPermissionsPromptShown()
        }
      }
    }
  }
  }

  /**
   * Holds the last typed name for createGuestAccount; it stays empty until onBunchNameEntered
   * runs.
   */
  private var displayNameInput: String = ""

  /**
   * Paired with onExited in cleanup so each entered event has a matching exit.
   */
  init {
    screenMetricsModel?.onEntered()
  }

  /**
   * Continue starts disabled because no name has been typed yet.
   */
  override val defaultState: GuestWelcomeViewModel.State get() =
    GuestWelcomeViewModel.State(
      isContinueButtonEnabled = false,
      isAlreadyOnBunch = deeplinkRepository.hasBunchInstalled() && !FeatureFlags.sdkStandaloneUi,
      loading = false
    )

  /**
   * Requires reservedPartyState to be non-null, otherwise the !! below throws.
   */
  private fun joinReservedParty() {
    // Stop reservation state updates unless the caller is subscribing to the party
    if(!isUserSubscribingToParty) {
      // A failure here only shows an error; the join still goes ahead.
      sessionRepository.stopPartyReservationUpdates { error ->
        if(error != null) navigator.showError("Failed to stop party reservation updates")
      }
    }
    partyRepository.run {
      joinReservedParty(reservedPartyState!!) { error ->
        updateState { copy(loading = false) }
        // On success, party updates are wired to onPartyJoined before the microphone check and
        // overlay.
        if (error == null) {
          (partyRepository::addPartyUpdateListener).notNull().toSingle().invoke(partyRepository::onPartyJoined)
          (permissionsManager::listenToMicPermissionState).toSingle().invoke {
            if(it != PermissionState.GRANTED) {
              navigator.promptPermissions(setOf(SystemPermission.MICROPHONE))
              permissionsManager.onPermissionsPromptShown()
            }
            // Completed is produced only from the overlay's callback; cancel is called right after
            // the navigation request.
            navigator.navigateToOverlay(
              OverlayViewModel.NavArgs(
                shouldAskToConfirmToJoin = false,
                partyStartSource = PartyStartSource.DEVELOPER
              )
            ) {
              resultProducer.produce(TerminalActionState.Completed)
            }
            resultProducer.cancel()
          }
        } else if (error is PartyRepository.Error.PartyFullException) {
          navigator.navigateToPartyFull()
          resultProducer.produce(TerminalActionState.Error)
        } else {
          resultProducer.produce(TerminalActionState.Error)
          navigator.showError("Failed to join reserved party", error)
        }
      }
    }
  }

  override fun onContinueAsGuestTapped() {
    // Records the button press on the screen metrics model, if there is one.
    screenMetricsModel?.run { GeneralButtonMetricsModelImpl(ValidMetricsButton.ContinueAsGuestButton()).onPressed() }
    // Loading stays true until the account callback clears it.
    updateState { copy(loading = true) }
    accountRepository.createGuestAccount(displayNameInput) { error ->
      updateState { copy(loading = false) }
      if (error != null) {
        navigator.showError("Failed to create guest account", error)
        resultProducer.produce(TerminalActionState.Error)
      } else {
        metricsModel?.onAccountCreated(
          type = OnboardingMetricsAccountCreatedAccountType.GUEST,
          gameKey = gameKey
        )
        // The pending result is cancelled before joining, and joinReservedParty then reports its
        // own outcome.
        resultProducer.cancel()
        joinReservedParty()
      }
    }
  }

  override fun onAlreadyOnBunchTapped() {
    // Switches the view to the Bunch sign-in option; the fallback below switches it back.
    updateState { copy(isAlreadyOnBunch = true) }
  }

  override fun onContinueAsGuestFallbackTapped() {
    screenMetricsModel?.run { GeneralButtonMetricsModelImpl(ValidMetricsButton.ContinueAsGuestButton()).onPressed() }
    updateState { copy(isAlreadyOnBunch = false) }
  }

  override fun onOpenBunchTapped() {
    screenMetricsModel?.run { GeneralButtonMetricsModelImpl(ValidMetricsButton.OpenBunchButton()).onPressed() }
    // Requires a reserved party; its game session id is carried into the authentication URL.
    val sessionId = partyRepository.reservedPartyState!!.gameSessionId
    val url = deeplinkRepository.authenticateThroughBunch(sessionId)
    navigator.authenticateThroughSdk(url)
  }

  override fun onBunchNameEntered(input: String) {
    // A name of only spaces, such as "  ", keeps the button disabled, yet the raw input is still
    // stored.
    updateState { copy(isContinueButtonEnabled = input.isNotBlank()) }
    displayNameInput = input
  }

  override fun onTermsOfServiceTapped() {
    navigator.navigateToTermsOfService()
  }

  override fun onPrivacyPolicyTapped() {
    navigator.navigateToPrivacyPolicy()
  }

  override fun onCancelledTapped() {
    resultProducer.produce(TerminalActionState.Cancelled)
  }

  /**
   * Removing the listener stops later deeplinks from cancelling the result or prompting for the
   * microphone.
   */
  override fun cleanup() {
    super.cleanup()
    deeplinkListener.remove()
    screenMetricsModel?.onExited()
  }
}
