/*
 * Builds the SDK's view models from one set of shared dependencies passed in at construction,
 * creating a fresh instance on every call with nothing cached. Each factory hands its view model
 * only the collaborators it needs, plus a game key read from the client configuration at call
 * time. The overlay view model is also registered back into the party repository as its leave
 * handler. A single permissions helper is shared between the overlay and prompt-permissions view
 * models.
 */
package live.bunch.bunchsdk.internal

import java.lang.ref.WeakReference

import live.bunch.bunchsdk.TerminalActionState
import live.bunch.bunchsdk.media.agora.VideoController
import live.bunch.bunchsdk.metrics.MetricsTracker
import live.bunch.bunchsdk.platform.NavigationResultProducer
import live.bunch.bunchsdk.platform.Navigator
import live.bunch.bunchsdk.repository.AccountRepository
import live.bunch.bunchsdk.repository.DeeplinkRepository
import live.bunch.bunchsdk.repository.NotificationRepository
import live.bunch.bunchsdk.repository.ParticipantCoordinator
import live.bunch.bunchsdk.repository.PartyRepository
import live.bunch.bunchsdk.repository.PartyRepositoryImpl
import live.bunch.bunchsdk.repository.PermissionsManager
import live.bunch.bunchsdk.repository.SessionManager
import live.bunch.bunchsdk.repository.SessionRepository
import live.bunch.bunchsdk.repository.UserProfileRepository
import live.bunch.bunchsdk.viewmodel.GuestWelcomeViewModel
import live.bunch.bunchsdk.viewmodel.GuestWelcomeViewModelImpl
import live.bunch.bunchsdk.viewmodel.InAppNotificationsViewModel
import live.bunch.bunchsdk.viewmodel.InAppNotificationsViewModelImpl
import live.bunch.bunchsdk.viewmodel.OverlayViewModel
import live.bunch.bunchsdk.viewmodel.OverlayViewModelImpl
import live.bunch.bunchsdk.viewmodel.PartyFullViewModel
import live.bunch.bunchsdk.viewmodel.PartyFullViewModelImpl
import live.bunch.bunchsdk.viewmodel.PermissionsHelper
import live.bunch.bunchsdk.viewmodel.PermissionsHelperImpl
import live.bunch.bunchsdk.viewmodel.PermissionsRequiredViewModel
import live.bunch.bunchsdk.viewmodel.PermissionsRequiredViewModelImpl
import live.bunch.bunchsdk.viewmodel.PromptPermissionsViewModel
import live.bunch.bunchsdk.viewmodel.PromptPermissionsViewModelImpl

internal class ViewModelProvider(
    private val navigator: Navigator,
    private val deeplinkRepository: DeeplinkRepository,
    private val videoController: VideoController,
    private val partyRepository: PartyRepository,
    private val userProfileRepository: UserProfileRepository,
    private val permissionsManager: PermissionsManager,
    private val sessionManager: SessionManager,
    private val sessionRepository: SessionRepository,
    private val accountRepository: AccountRepository,
    private val notificationRepository: NotificationRepository,
    private val participantCoordinator: ParticipantCoordinator,
    private val bunchClientInternal: BunchClientInternal,
    private val metricsTracker: MetricsTracker
) {
    /**
     * Created once per provider, so every overlay and prompt-permissions view model built here
     * works through the same helper instance, which wraps the permissions manager and navigator.
     */
    private val permissionsHelper: PermissionsHelper = PermissionsHelperImpl(permissionsManager, navigator)

    /**
     * Returns a new overlay view model and installs it as the repository's leave handler, but only
     * when the party repository is the concrete PartyRepositoryImpl. Each call replaces the
     * previous handler, so the most recently built overlay is the one held; any other repository
     * implementation gets no handler.
     */
    fun overlayViewModel(navArgs: OverlayViewModel.NavArgs): OverlayViewModelImpl =
        OverlayViewModelImpl(
            navArgs = navArgs,
            navigator = navigator,
            deeplinkRepository = deeplinkRepository,
            videoController = videoController,
            partyRepository = partyRepository,
            userProfileRepository = userProfileRepository,
            permissionsManager = permissionsManager,
            permissionsHelper = permissionsHelper,
            sessionManager = sessionManager,
            participantCoordinator = participantCoordinator,
            metricsTracker = metricsTracker,
            gameKey = core().bunchClientInternal.config.gameId
        ).also { viewModel ->
            (partyRepository as? PartyRepositoryImpl)?.let {
                // Held weakly so the repository does not keep a discarded view model alive; once
                // it is garbage collected, the reference reads as null.
                it.bunchPartyLeaveHandler = WeakReference(viewModel)
            }
        }

    /**
     * Takes no arguments because its nav args are a default-constructed instance. The
     * constructor's bunchClientInternal is passed as the party joiner, while the game key is read
     * through core().
     */
    fun inAppNotificationsViewModel(): InAppNotificationsViewModelImpl =
        InAppNotificationsViewModelImpl(
            navArgs = InAppNotificationsViewModel.NavArgs(),
            partyRepository = partyRepository,
            notificationRepository = notificationRepository,
            sessionManager = sessionManager,
            sessionRepository = sessionRepository,
            partyJoiner = bunchClientInternal,
            metricsTracker = metricsTracker,
            gameKey = core().bunchClientInternal.config.gameId
        )

    /**
     * isUserSubscribingToParty is called once, when the view model is built, and that result is
     * what the instance keeps.
     */
    fun guestWelcomeViewModel(
        navArgs: GuestWelcomeViewModel.NavArgs,
        navigationResultProducer: NavigationResultProducer<TerminalActionState>
    ): GuestWelcomeViewModelImpl =
        GuestWelcomeViewModelImpl(
            navArgs = navArgs,
            navigator = navigator,
            deeplinkRepository = deeplinkRepository,
            accountRepository = accountRepository,
            partyRepository = partyRepository,
            sessionRepository = sessionRepository,
            resultProducer = navigationResultProducer,
            permissionsManager = permissionsManager,
            metricsTracker = metricsTracker,
            gameKey = core().bunchClientInternal.config.gameId,
            isUserSubscribingToParty = core().bunchClientInternal.isUserSubscribingToParty
        )

    /**
     * Shares permissionsHelper with the overlay view model. Its result producer is typed to
     * PartyIntentResult, the same result type used by the permissions-required and party-full
     * factories.
     */
    fun promptPermissionsViewModel(
        navArgs: PromptPermissionsViewModel.NavArgs,
        navigationResultProducer: NavigationResultProducer<PartyIntentResult>
    ): PromptPermissionsViewModelImpl =
        PromptPermissionsViewModelImpl(
            navArgs = navArgs,
            permissionsManager = permissionsManager,
            permissionsHelper = permissionsHelper,
            navigationResultProducer = navigationResultProducer,
            metricsTracker = metricsTracker,
            gameKey = core().bunchClientInternal.config.gameId
        )

    /**
     * Unlike the overlay, notifications, guest-welcome and prompt-permissions factories, this one
     * and partyFullViewModel take the game key from config.gameKey() rather than config.gameId.
     */
    fun permissionsRequiredViewModel(
        navArgs: PermissionsRequiredViewModel.NavArgs,
        navigationResultProducer: NavigationResultProducer<PartyIntentResult>
    ): PermissionsRequiredViewModelImpl =
        PermissionsRequiredViewModelImpl(
            navArgs = navArgs,
            navigator = navigator,
            navigationResultProducer = navigationResultProducer,
            metricsTracker = metricsTracker,
            gameKey = core().bunchClientInternal.config.gameKey()
        )

    /**
     * Needs only its nav args, result producer, metrics tracker and game key; it receives no
     * repositories or navigator.
     */
    fun partyFullViewModel(
        navArgs: PartyFullViewModel.NavArgs,
        navigationResultProducer: NavigationResultProducer<PartyIntentResult>
    ): PartyFullViewModelImpl =
        PartyFullViewModelImpl(
            navArgs = navArgs,
            resultProducer = navigationResultProducer,
            metricsTracker = metricsTracker,
            gameKey = core().bunchClientInternal.config.gameKey()
        )
}
