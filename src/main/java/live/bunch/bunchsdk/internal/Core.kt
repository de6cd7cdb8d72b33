/*
 * Builds the SDK's whole dependency graph once and keeps it in a file-private singleton that the
 * rest of the SDK reads through core(). initializeCore creates the objects in dependency order:
 * storage and session state first, then the shared HTTP client and the API/service pairs, then the
 * repositories, the video engine, the coordinators and the navigator. Only after all of these
 * exist does it publish the Core instance. It then closes any overlay and sends identity and
 * initialization metrics. destroy clears the instance, so core() throws again and initializeCore
 * may be called again.
 */
package live.bunch.bunchsdk.internal

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import live.bunch.bunchsdk.BunchClientConfig
import live.bunch.bunchsdk.BunchClientDelegate
import live.bunch.bunchsdk.media.AudioFocusCoordinator
import live.bunch.bunchsdk.media.agora.AgoraVideoImpl
import live.bunch.bunchsdk.media.agora.VideoController
import live.bunch.bunchsdk.media.agora.VideoViewProvider
import live.bunch.bunchsdk.metrics.MetricsTracker
import live.bunch.bunchsdk.metrics.MetricsTrackerImpl
import live.bunch.bunchsdk.metrics.SystemMetricsModelImpl
import live.bunch.bunchsdk.models.GameKey
import live.bunch.bunchsdk.networking.MoshiProvider
import live.bunch.bunchsdk.networking.OkHttpProvider
import live.bunch.bunchsdk.networking.apis.FirebaseDynamicLinkApiImpl
import live.bunch.bunchsdk.networking.apis.RealWebSocketProvider
import live.bunch.bunchsdk.networking.apis.SdkAccountApiImpl
import live.bunch.bunchsdk.networking.apis.SdkPartyApiImpl
import live.bunch.bunchsdk.networking.apis.SdkProfileApiImpl
import live.bunch.bunchsdk.networking.apis.SdkSessionApiImpl
import live.bunch.bunchsdk.networking.services.SdkAccountServiceImpl
import live.bunch.bunchsdk.networking.services.SdkPartyServiceImpl
import live.bunch.bunchsdk.networking.services.SdkProfileServiceImpl
import live.bunch.bunchsdk.networking.services.SdkSessionServiceImpl
import live.bunch.bunchsdk.platform.ActivityProvider
import live.bunch.bunchsdk.platform.AppActiveStateProviderImpl
import live.bunch.bunchsdk.platform.Navigator
import live.bunch.bunchsdk.platform.NavigatorImpl
import live.bunch.bunchsdk.platform.NetworkConnectionStateProviderImpl
import live.bunch.bunchsdk.platform.StorageImpl
import live.bunch.bunchsdk.repository.AccountRepository
import live.bunch.bunchsdk.repository.AccountRepositoryImpl
import live.bunch.bunchsdk.repository.DeeplinkRepository
import live.bunch.bunchsdk.repository.DeeplinkRepositoryImpl
import live.bunch.bunchsdk.repository.NotificationRepository
import live.bunch.bunchsdk.repository.NotificationRepositoryImpl
import live.bunch.bunchsdk.repository.ParticipantCoordinator
import live.bunch.bunchsdk.repository.ParticipantCoordinatorImpl
import live.bunch.bunchsdk.repository.PartyMediaStateRestoreCoordinatorImpl
import live.bunch.bunchsdk.repository.PartyRepository
import live.bunch.bunchsdk.repository.PartyRepositoryImpl
import live.bunch.bunchsdk.repository.PartyRestoreCoordinator
import live.bunch.bunchsdk.repository.PermissionsManager
import live.bunch.bunchsdk.repository.PermissionsManagerImpl
import live.bunch.bunchsdk.repository.SessionManager
import live.bunch.bunchsdk.repository.SessionManagerImpl
import live.bunch.bunchsdk.repository.SessionRepository
import live.bunch.bunchsdk.repository.SessionRepositoryImpl
import live.bunch.bunchsdk.repository.Storage
import live.bunch.bunchsdk.repository.UserProfileRepository
import live.bunch.bunchsdk.repository.VideoResourceReleaseCoordinator
import live.bunch.bunchsdk.repository.VideoResourceReleaseCoordinatorImpl
import live.bunch.bunchsdk.tools.OpHandlerImpl
import live.bunch.bunchsdk.tools.map
import live.bunch.bunchsdk.tools.notNull
import live.bunch.bunchsdk.tools.toSingle
import ly.iterative.itly.SystemSdkInitialized

/**
 * Holds the wired dependencies. Several fields share one object: videoViewProvider and
 * videoController are both the Agora video instance, partyRepository and userProfileRepository are
 * the same repository, and partyMediaStateRejoinCoordinator and partyRestoreCoordinator are the
 * same coordinator.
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
     * The coordinator is told the app is closing before the instance is cleared, while the rest of
     * the graph still exists.
     */
    fun destroy() {
        partyMediaStateRejoinCoordinator.onAppClosing()
        // Clearing the singleton makes later core() calls throw and lets the guard in
        // initializeCore pass again.
        instance = null
    }

    /**
     * Each call builds a new ViewModelProvider from a subset of Core's fields, so callers should
     * not expect the same provider object back.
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

/**
 * Only initializeCore sets this value and only destroy clears it.
 */
private var instance: Core? = null

/**
 * This throws both before initializeCore reaches its final assignment and after destroy, so
 * objects created inside initializeCore must not call it from their constructors.
 */
internal fun core() = instance ?: throw IllegalStateException("Core not initialized")

internal fun initializeCore(
    applicationContext: Context,
    activity: AppCompatActivity,
    delegate: BunchClientDelegate,
    bunchConfig: BunchClientConfig,
    onInitialized: () -> Unit,
) {
    // A second initialization without destroy fails with a plain Exception, not an
    // IllegalStateException.
    if (instance != null) throw Exception("Core was already initialized")

    val activityProvider = ActivityProvider()
    // The activity is set before the app-active-state and network-state providers are built on top
    // of this provider.
    activityProvider.setActivity(activity)

    val appActiveStateProvider = AppActiveStateProviderImpl(activityProvider)
    val networkConnectionStateProvider = NetworkConnectionStateProviderImpl(activityProvider)

    // The exhaustive when also sets the global FeatureFlags.sdkStandaloneUi as a side effect: Dev
    // and Stage set it to false, Beta and Prod set it to true. A new config build type needs its
    // own branch here.
    val buildType = bunchConfig.buildType.let {
        when (it) {
            BunchClientConfig.BuildType.Dev -> {
                FeatureFlags.sdkStandaloneUi = false
                BuildType.Dev
            }
            BunchClientConfig.BuildType.Stage -> {
                FeatureFlags.sdkStandaloneUi = false
                BuildType.Stage
            }
            BunchClientConfig.BuildType.Beta -> {
                FeatureFlags.sdkStandaloneUi = true
                BuildType.Beta
            }
            BunchClientConfig.BuildType.Prod -> {
                FeatureFlags.sdkStandaloneUi = true
                BuildType.Prod
            }
        }
    }

    val metricsTracker: MetricsTracker = MetricsTrackerImpl(applicationContext, buildType)

    // This one wrapper is passed both to Core and to BunchClientInternal, so the two see the same
    // delegate object.
    val delegateWrapper = MainThreadClientDelegate(activity, delegate)

    val logger = LoggerImpl(buildType)

    val storage: Storage = StorageImpl(applicationContext)

    // The session manager reads and writes through storage, and the HTTP client and every API
    // below take it.
    val sessionManager = SessionManagerImpl(storage)

    // One OkHttp client is shared by the four SDK APIs, the web socket provider and the dynamic
    // link API.
    val okHttpClient = OkHttpProvider(sessionManager).provide()
    val moshi = MoshiProvider.provide()

    // One op handler is shared by all four SDK services.
    val opHandler = OpHandlerImpl(logger = logger)

    // All four SDK APIs get this base URL from the build type, along with the same apiKey and
    // gameKey().
    val sdkServiceUrl = buildType.networkConfig.baseServiceUrl

    val sdkPartyApi = SdkPartyApiImpl(
        okHttpClient = okHttpClient,
        moshi = moshi,
        sessionManager = sessionManager,
        baseUrl = sdkServiceUrl,
        apiKey = bunchConfig.apiKey,
        gameKey = bunchConfig.gameKey(),
        logger = logger,
    )
    // Each service wraps the API built just before it and adds the shared op handler.
    val sdkPartyService = SdkPartyServiceImpl(
        sdkPartyApi = sdkPartyApi,
        opHandler = opHandler,
        logger = logger
    )

    val sdkProfileApi = SdkProfileApiImpl(
        okHttpClient = okHttpClient,
        moshi = moshi,
        sessionManager = sessionManager,
        baseUrl = sdkServiceUrl,
        apiKey = bunchConfig.apiKey,
        gameKey = bunchConfig.gameKey(),
        logger = logger,
    )

    val sdkProfileService = SdkProfileServiceImpl(
        sdkProfileApi = sdkProfileApi,
        opHandler = opHandler,
        logger = logger
    )

    // Unlike the other APIs, the session API also opens web sockets, through a provider built on
    // the same HTTP client.
    val sdkSessionApi = SdkSessionApiImpl(
        okHttpClient = okHttpClient,
        moshi = moshi,
        sessionManager = sessionManager,
        baseUrl = sdkServiceUrl,
        webSocketProvider = RealWebSocketProvider(okHttpClient),
        logger = logger,
        gameKey = bunchConfig.gameKey(),
        apiKey = bunchConfig.apiKey,
    )
    // The session service also takes the network-connection provider, which comes from the
    // activity provider.
    val sdkSessionService = SdkSessionServiceImpl(
        networkConnectionStateProvider = networkConnectionStateProvider,
        sdkSessionApi = sdkSessionApi,
        sessionManager = sessionManager,
        opHandler = opHandler,
    )
    val sessionRepository = SessionRepositoryImpl(
        sdkSessionService = sdkSessionService,
        sessionManager = sessionManager
    )

    val sdkAccountApi = SdkAccountApiImpl(
        okHttpClient = okHttpClient,
        moshi = moshi,
        sessionManager = sessionManager,
        baseUrl = sdkServiceUrl,
        apiKey = bunchConfig.apiKey,
        gameKey = bunchConfig.gameKey(),
        logger = logger,
    )

    val sdkAccountService = SdkAccountServiceImpl(
        sdkAccountApi = sdkAccountApi,
        opHandler = opHandler,
        logger = logger,
    )

    val accountRepository = AccountRepositoryImpl(
        accountService = sdkAccountService,
        sessionManager = sessionManager,
    )

    // The party repository needs the session repository and session service, so both must be built
    // before it.
    val partyRepository = PartyRepositoryImpl(
        partyService = sdkPartyService,
        profileService = sdkProfileService,
        sessionRepository = sessionRepository,
        sessionService = sdkSessionService,
        logger = logger,
    )

    val deeplinkApi = FirebaseDynamicLinkApiImpl(okHttpClient, buildType, logger)

    // This key is built straight from bunchConfig.gameId instead of through bunchConfig.gameKey().
    val deeplinkRepository = DeeplinkRepositoryImpl(
        gameKey = GameKey(bunchConfig.gameId),
        context = applicationContext,
        buildType = buildType,
        firebaseDynamicLinkApi = deeplinkApi
    )

    // The video engine reports to the party repository. The same object is later stored as the
    // view provider and the video controller, and it feeds its localMedia to the release
    // coordinator.
    val agoraVideo = AgoraVideoImpl(
        context = applicationContext,
        config = buildType.agoraConfig,
        partyRepositoryNotifications = partyRepository,
    )

    val permissionsManager = PermissionsManagerImpl(
        activityProvider = activityProvider,
        appActiveStateProvider = appActiveStateProvider,
        context = applicationContext,
        storage = storage,
    )

    val appChannel = BunchAppChannelImpl(applicationContext)

    // This coordinator is built before the navigator because the navigator takes it as its
    // partyRestoreCoordinator.
    val mediaStateRestoreCoordinator = PartyMediaStateRestoreCoordinatorImpl(
        appActiveStateProvider = appActiveStateProvider,
        partyRepository = partyRepository,
        videoController = agoraVideo,
        permissionsManager = permissionsManager,
        storage = storage,
        deeplinkRepository = deeplinkRepository,
        sessionManager = sessionManager,
    )

    // It is started here, before the navigator and the Core instance exist.
    mediaStateRestoreCoordinator.start()

    // No reference to this coordinator is kept; it is created and started in one expression.
    AudioFocusCoordinator(applicationContext, partyRepository).start()

    val navigator = NavigatorImpl(
        activityProvider = activityProvider,
        partyRestoreCoordinator = mediaStateRestoreCoordinator,
        deeplinkRepository = deeplinkRepository,
        appActiveStateProvider = appActiveStateProvider,
        buildType = buildType,
        logger = logger,
        metricsTracker = metricsTracker,
        gameKey = bunchConfig.gameKey(),
    )

    val notificationRepository = NotificationRepositoryImpl()

    val bunchUser = BunchUserInternal()

    // It is started through apply as soon as it is built, and the started object is what gets
    // stored in Core.
    val videoReleaseCoordinator = VideoResourceReleaseCoordinatorImpl(
        partyRepository,
        agoraVideo.localMedia
    ).apply { start() }

    val participantsVideoCoordinator = ParticipantCoordinatorImpl(
        agoraVideo,
        partyRepository,
        sessionManager
    )

    // From this assignment on, core() returns this instance.
    instance = Core(
        sessionManager = sessionManager,
        videoViewProvider = agoraVideo,
        videoController = agoraVideo,
        bunchAppChannel = appChannel,
        deeplinkRepository = deeplinkRepository,
        partyRepository = partyRepository,
        userProfileRepository = partyRepository,
        activityProvider = activityProvider,
        permissionsManager = permissionsManager,
        bunchClientDelegate = delegateWrapper,
        partyMediaStateRejoinCoordinator = mediaStateRestoreCoordinator,
        partyRestoreCoordinator = mediaStateRestoreCoordinator,
        videoResourceReleaseCoordinator = videoReleaseCoordinator,
        sessionRepository = sessionRepository,
        accountRepository = accountRepository,
        participantCoordinator = participantsVideoCoordinator,
        navigator = navigator,
        notificationRepository = notificationRepository,
        bunchClientInternal = BunchClientInternal(
            config = bunchConfig,
            delegate = delegateWrapper,
            deeplinkSink = deeplinkRepository,
            deeplinkRepository = deeplinkRepository,
            accountRepository = accountRepository,
            partyRepository = partyRepository,
            sessionRepository = sessionRepository,
            notificationRepository = notificationRepository,
            sessionManager = sessionManager,
            navigator = navigator,
            bunchUserInternal = bunchUser,
            onInitialized = onInitialized,
        ),
        metricsTracker = metricsTracker,
    )
    // This runs only after the instance is published, so code reached from closeOverlay can
    // already use core().
    navigator.closeOverlay()

    // If the user is already authenticated with an account id, metrics are identified right away;
    // otherwise identification waits for the listener below.
    if (sessionManager.isAuthenticated() && sessionManager.accountId != null) {
        // The !! depends on accountId still being non-null after the check on the line above.
        metricsTracker.identify(sessionManager.accountId!!.value)
    } else {
        // Identify the account once, as soon as an auth state change yields an account id
        (sessionManager::addAuthStateListener)
            .map { sessionManager.accountId?.value }
            .notNull()
            .toSingle()
            .invoke(metricsTracker::identify)
    }

    // Metrics record the account type along with the gameId. For example, an authenticated guest
    // session reports GUEST, and any other authenticated session reports CONNECTED.
    SystemMetricsModelImpl(metricsTracker).onSdkInitialized(if (sessionManager.isAuthenticated()) {
        when {
            sessionManager.isGuestAccount() -> SystemSdkInitialized.AccountType.GUEST
            else -> SystemSdkInitialized.AccountType.CONNECTED
        }
    } else {
        // With no authenticated session, NONE is reported whether or not a guest account was
        // stored.
        SystemSdkInitialized.AccountType.NONE
    },
        bunchConfig.gameId
    )
}
