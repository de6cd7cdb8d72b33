package live.bunch.bunchsdk.internal

import live.bunch.bunchsdk.BunchClientDelegate
import live.bunch.bunchsdk.media.agora.VideoController
import live.bunch.bunchsdk.media.agora.VideoViewProvider
import live.bunch.bunchsdk.metrics.MetricsTracker
import live.bunch.bunchsdk.platform.ActivityProvider
import live.bunch.bunchsdk.platform.Navigator
import live.bunch.bunchsdk.repository.AccountRepository
import live.bunch.bunchsdk.repository.DeeplinkRepository
import live.bunch.bunchsdk.repository.NotificationRepository
import live.bunch.bunchsdk.repository.ParticipantCoordinator
import live.bunch.bunchsdk.repository.PartyMediaStateRestoreCoordinatorImpl
import live.bunch.bunchsdk.repository.PartyRepository
import live.bunch.bunchsdk.repository.PartyRestoreCoordinator
import live.bunch.bunchsdk.repository.PermissionsManager
import live.bunch.bunchsdk.repository.SessionManager
import live.bunch.bunchsdk.repository.SessionRepository
import live.bunch.bunchsdk.repository.UserProfileRepository
import live.bunch.bunchsdk.repository.VideoResourceReleaseCoordinator

/**
 * Holds the SDK's internal dependencies as read-only properties, all fixed when the object is
 * constructed.
 */
internal class Core(
    val sessionManager: SessionManager,
    val videoViewProvider: VideoViewProvider,
    val videoController: VideoController,
    val bunchAppChannel: BunchAppChannel,
    val deeplinkRepository: DeeplinkRepository,
    val partyRepository: PartyRepository,
    val userProfileRepository: UserProfileRepository,
    val activityProvider: ActivityProvider,
    val permissionsManager: PermissionsManager,
    val bunchClientDelegate: BunchClientDelegate,
    val partyMediaStateRejoinCoordinator: PartyMediaStateRestoreCoordinatorImpl,
    val partyRestoreCoordinator: PartyRestoreCoordinator,
    val videoResourceReleaseCoordinator: VideoResourceReleaseCoordinator,
    val sessionRepository: SessionRepository,
    val accountRepository: AccountRepository,
    val participantCoordinator: ParticipantCoordinator,
    val navigator: Navigator,
    val notificationRepository: NotificationRepository,
    val bunchClientInternal: BunchClientInternal,
    val metricsTracker: MetricsTracker,
) {
    /**
     * Tells the media-state coordinator the app is closing before the shared instance is cleared.
     * The vals of this object stay set afterwards.
     */
    fun destroy() {
        partyMediaStateRejoinCoordinator.onAppClosing()
        instance = null
    }

    /**
     * Builds a new ViewModelProvider on every call, passing only the subset of dependencies the
     * view models take. Providers from separate calls share these same dependency objects.
     */
    fun getViewModels() = ViewModelProvider(
        navigator = navigator,
        deeplinkRepository = deeplinkRepository,
        videoController = videoController,
        partyRepository = partyRepository,
        userProfileRepository = userProfileRepository,
        permissionsManager = permissionsManager,
        sessionManager = sessionManager,
        sessionRepository = sessionRepository,
        accountRepository = accountRepository,
        notificationRepository = notificationRepository,
        participantCoordinator = participantCoordinator,
        bunchClientInternal = bunchClientInternal,
        metricsTracker = metricsTracker
    )
}
