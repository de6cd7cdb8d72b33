package live.bunch.bunchsdk.internal

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import live.bunch.bunchsdk.BunchClientConfig
import live.bunch.bunchsdk.BunchClientDelegate
import live.bunch.bunchsdk.media.AudioFocusCoordinator
import live.bunch.bunchsdk.media.agora.AgoraVideoImpl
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
import live.bunch.bunchsdk.platform.NavigatorImpl
import live.bunch.bunchsdk.platform.NetworkConnectionStateProviderImpl
import live.bunch.bunchsdk.platform.StorageImpl
import live.bunch.bunchsdk.repository.AccountRepositoryImpl
import live.bunch.bunchsdk.repository.DeeplinkRepositoryImpl
import live.bunch.bunchsdk.repository.NotificationRepositoryImpl
import live.bunch.bunchsdk.repository.ParticipantCoordinatorImpl
import live.bunch.bunchsdk.repository.PartyMediaStateRestoreCoordinatorImpl
import live.bunch.bunchsdk.repository.PartyRepositoryImpl
import live.bunch.bunchsdk.repository.PermissionsManagerImpl
import live.bunch.bunchsdk.repository.SessionManagerImpl
import live.bunch.bunchsdk.repository.SessionRepositoryImpl
import live.bunch.bunchsdk.repository.Storage
import live.bunch.bunchsdk.repository.VideoResourceReleaseCoordinatorImpl
import live.bunch.bunchsdk.tools.map
import live.bunch.bunchsdk.tools.notNull
import live.bunch.bunchsdk.tools.toSingle
import live.bunch.bunchsdk.tools.OpHandlerImpl
import ly.iterative.itly.SystemSdkInitialized

/**
 * Process-wide singleton. It is assigned only at the end of initializeCore, after the whole graph
 * has been built.
 */
private var instance: Core? = null

/**
 * Throws until initializeCore has reached its final assignment, so nothing built during
 * initialization should call this from a constructor.
 */
internal fun core() = instance ?: throw IllegalStateException("Core not initialized")

/**
 * Builds the SDK object graph once, starts the background coordinators, publishes the Core, then
 * reports initial metrics.
 */
internal fun initializeCore(
    applicationContext: Context,
    activity: AppCompatActivity,
    delegate: BunchClientDelegate,
    bunchConfig: BunchClientConfig,
    onInitialized: () -> Unit,
) {
    // instance is set only near the end. If construction throws before that point, instance stays
    // null and a later call passes this check, even though earlier start() calls have already run.
    if (instance != null) throw Exception("Core was already initialized")

    val activityProvider = ActivityProvider()
    // The activity is set before any provider or manager receives activityProvider.
    activityProvider.activity = activity

    val appActiveStateProvider = AppActiveStateProviderImpl(activityProvider)
    val networkConnectionStateProvider = NetworkConnectionStateProviderImpl(activityProvider)

    // Maps the public build type to the internal one and writes the standalone UI flag on every
    // start: false for Dev and Stage, true for Beta and Prod. FeatureFlags must already be
    // initialized, or its lateinit instance throws.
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

    // Core and BunchClientInternal both receive this wrapper, never the raw delegate.
    val delegateWrapper = MainThreadClientDelegate(activity, delegate)

    val logger = LoggerImpl(buildType)

    val storage: Storage = StorageImpl(applicationContext)

    val sessionManager = SessionManagerImpl(storage)

    // One client is shared by every API, the web socket provider and the deeplink API. It is built
    // from sessionManager.
    val okHttpClient = OkHttpProvider(sessionManager).provide()
    val moshi = MoshiProvider.provide()

    val opHandler = OpHandlerImpl(logger = logger)

    // All four SDK APIs use this base URL from the build type, with the same apiKey and gameKey().
    val sdkServiceUrl = buildType.networkConfig.baseServiceUrl

    val sdkPartyApi = SdkPartyApiImpl(
        okHttpClient = okHttpClient,
        moshi = moshi,
        sessionManager = sessionManager,
        sdkServiceUrl = sdkServiceUrl,
        apiKey = bunchConfig.apiKey,
        gameKey = bunchConfig.gameKey(),
        logger = logger,
    )
    val sdkPartyService = SdkPartyServiceImpl(
        sdkPartyApi = sdkPartyApi,
        opHandler = opHandler,
        logger = logger
    )

    val sdkProfileApi = SdkProfileApiImpl(
        okHttpClient = okHttpClient,
        moshi = moshi,
        sessionManager = sessionManager,
        sdkServiceUrl = sdkServiceUrl,
        apiKey = bunchConfig.apiKey,
        gameKey = bunchConfig.gameKey(),
        logger = logger,
    )

    val sdkProfileService = SdkProfileServiceImpl(
        sdkProfileApi = sdkProfileApi,
        opHandler = opHandler,
        logger = logger
    )

    val sdkSessionApi = SdkSessionApiImpl(
        okHttpClient = okHttpClient,
        moshi = moshi,
        sessionManager = sessionManager,
        sdkServiceUrl = sdkServiceUrl,
        realWebSocketProvider = RealWebSocketProvider(okHttpClient),
        logger = logger,
        gameKey = bunchConfig.gameKey(),
        apiKey = bunchConfig.apiKey,
    )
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
        sdkServiceUrl = sdkServiceUrl,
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
        sdkAccountService = sdkAccountService,
        sessionManager = sessionManager,
    )

    val partyRepository = PartyRepositoryImpl(
        partyService = sdkPartyService,
        profileService = sdkProfileService,
        sessionRepository = sessionRepository,
        sessionService = sdkSessionService,
        logger = logger,
    )

    val deeplinkApi = FirebaseDynamicLinkApiImpl(okHttpClient, buildType, logger)

    // The game key here comes from gameId, not from gameKey() as in the APIs.
    val deeplinkRepository = DeeplinkRepositoryImpl(
        bunchGameKey = GameKey(bunchConfig.gameId),
        context = applicationContext,
        buildType = buildType,
        firebaseDynamicLinkApi = deeplinkApi
    )

    val agoraVideo = AgoraVideoImpl(
        context = applicationContext,
        config = buildType.agoraConfig,
    )

    val permissionsManager = PermissionsManagerImpl(
        activityProvider = activityProvider,
        appActiveStateProvider = appActiveStateProvider,
        bunchAppContext = applicationContext,
        storage = storage,
    )

    val appChannel = BunchAppChannelImpl(applicationContext)

    // partyRepository supplies participants and deeplinkRepository supplies deeplinks. The same
    // object is later passed to Core under two roles.
    val mediaStateRestoreCoordinator = PartyMediaStateRestoreCoordinatorImpl(
        appActiveStateProvider = appActiveStateProvider,
        participantsProvider = partyRepository,
        videoController = agoraVideo,
        permissionsManager = permissionsManager,
        storage = storage,
        deeplinksProvider = deeplinkRepository,
        sessionManager = sessionManager,
    )

    // Started before the navigator and the Core exist, so its start must not depend on core().
    mediaStateRestoreCoordinator.start()

    // No reference is kept. It lives only through whatever start() registers.
    AudioFocusCoordinator(applicationContext, partyRepository).start()

    val navigator = NavigatorImpl(
        activityProvider = activityProvider,
        videoMediaStateRestoreCoordinator = mediaStateRestoreCoordinator,
        myPartyProvider = deeplinkRepository,
        appActiveStateProvider = appActiveStateProvider,
        buildType = buildType,
        logger = logger,
        metricsTracker = metricsTracker,
        gameKey = bunchConfig.gameKey(),
    )

    val notificationRepository = NotificationRepositoryImpl()

    val bunchUser = BunchUserInternal()

    // Started as soon as it is built, before the Core is published.
    val videoReleaseCoordinator = VideoResourceReleaseCoordinatorImpl(
        partyRepository,
        agoraVideo.localMedia
    ).apply { start() }

    val participantsVideoCoordinator = ParticipantCoordinatorImpl(
        agoraVideo,
        partyRepository,
        sessionManager
    )

    // From here on, core() returns this instance. BunchClientInternal holds onInitialized.
    instance = Core(
        sessionManager = sessionManager,
        videoViewProvider = agoraVideo,
        videoController = agoraVideo,
        appChannel = appChannel,
        myPartyProvider = deeplinkRepository,
        partyRepository = partyRepository,
        newCurrentPartySelectorProvider = partyRepository,
        activityProvider = activityProvider,
        permissionsManager = permissionsManager,
        delegate = delegateWrapper,
        videoMediaStateRestoreCoordinator = mediaStateRestoreCoordinator,
        persistedMediaStateProvider = mediaStateRestoreCoordinator,
        videoResourceReleaseCoordinator = videoReleaseCoordinator,
        sessionRepository = sessionRepository,
        accountRepository = accountRepository,
        participantsVideoCoordinator = participantsVideoCoordinator,
        navigator = navigator,
        notificationRepository = notificationRepository,
        bunchUser = BunchClientInternal(
            bunchClientConfig = bunchConfig,
            delegate = delegateWrapper,
            newDeeplinkProvider = deeplinkRepository,
            newReferringPartyProvider = deeplinkRepository,
            accountProvider = accountRepository,
            partyProvider = partyRepository,
            sessionProvider = sessionRepository,
            notificationProvider = notificationRepository,
            sessionManager = sessionManager,
            navigator = navigator,
            bunchUser = bunchUser,
            initializedCallback = onInitialized,
        ),
        metricsTracker = metricsTracker,
    )
    // Runs after instance is assigned, so anything it reaches through core() finds it.
    navigator.closeOverlay()

    // If an account id is already known, the user is identified right away. Otherwise
    // identification waits for an auth state listener.
    if (sessionManager.isAuthenticated && sessionManager.accountId != null) {
        metricsTracker.identify(sessionManager.accountId?.value)
    } else {
        // Identify the account once, as soon as an auth state change yields an account id
        (sessionManager::addAuthStateListener)
            .map { sessionManager.accountId?.value }
            .notNull()
            .toSingle()
            .invoke(metricsTracker::identify)
    }

    // Account type: not authenticated gives NONE, a guest account gives GUEST, and any other
    // authenticated account gives CONNECTED. It is reported together with gameId.
    SystemMetricsModelImpl(metricsTracker).onSdkInitialized(if (sessionManager.isAuthenticated) {
        when {
            sessionManager.isGuestAccount -> SystemSdkInitialized.AccountType.GUEST
            else -> SystemSdkInitialized.AccountType.CONNECTED
        }
    } else {
        SystemSdkInitialized.AccountType.NONE
    },
        bunchConfig.gameId
    )
}
