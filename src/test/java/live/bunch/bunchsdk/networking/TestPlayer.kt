/*
 * Builds one player's SDK data layer. An OkHttp client and session manager feed the account,
 * party, profile and session services and the short-link API, so the token stored by signInAsGuest
 * is used by every later call. Properties are set up in declaration order, and the service URL,
 * API key and game key are read once, when the player is built. await turns any of these callback
 * APIs into a blocking call with a 10-second limit.
 */
package live.bunch.bunchsdk.networking

import com.velsavio.ludo.R
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import live.bunch.bunchsdk.internal.BuildType
import live.bunch.bunchsdk.internal.LoggerImpl
import live.bunch.bunchsdk.models.AccountId
import live.bunch.bunchsdk.models.BunchGameToken
import live.bunch.bunchsdk.models.DisplayName
import live.bunch.bunchsdk.models.GameKey
import live.bunch.bunchsdk.models.GameSessionId
import live.bunch.bunchsdk.models.PartyMode
import live.bunch.bunchsdk.networking.apis.FirebaseDynamicLinkApiImpl
import live.bunch.bunchsdk.networking.apis.RealWebSocketProvider
import live.bunch.bunchsdk.networking.apis.SdkAccountApiImpl
import live.bunch.bunchsdk.networking.apis.SdkPartyApiImpl
import live.bunch.bunchsdk.networking.apis.SdkProfileApiImpl
import live.bunch.bunchsdk.networking.apis.SdkSessionApiImpl
import live.bunch.bunchsdk.networking.apis.WebSocketProvider
import live.bunch.bunchsdk.networking.services.SdkAccountServiceImpl
import live.bunch.bunchsdk.networking.services.SdkPartyServiceImpl
import live.bunch.bunchsdk.networking.services.SdkProfileServiceImpl
import live.bunch.bunchsdk.networking.services.SdkSessionServiceImpl
import live.bunch.bunchsdk.platform.StorageImpl
import live.bunch.bunchsdk.repository.ExpirableData
import live.bunch.bunchsdk.repository.NetworkConnectionStateProvider
import live.bunch.bunchsdk.repository.SessionManagerImpl
import live.bunch.bunchsdk.repository.Storage
import live.bunch.bunchsdk.tools.ListenerHandle
import live.bunch.bunchsdk.tools.OpHandlerImpl
import okhttp3.OkHttpClient
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment

/** One player's SDK data layer, joined as Core joins it, with the app's Bunch keys. */
internal class TestPlayer(storage: Storage = StorageImpl(RuntimeEnvironment.getApplication())) {
    /**
     * Prod supplies both the service URL below and the configuration for the short-link API.
     */
    private val buildType = BuildType.Prod
    private val logger = LoggerImpl(buildType)
    /**
     * Read once into url when the player is built; every API below uses this copy.
     */
    private val url = buildType.networkConfig.baseServiceUrl
    private val apiKey = RuntimeEnvironment.getApplication().getString(R.string.bunch_api_key)
    private val gameKey = GameKey(RuntimeEnvironment.getApplication().getString(R.string.bunch_game_id))
    private val moshi = MoshiProvider.provide()
    private val opHandler = OpHandlerImpl(logger = logger)
    /**
     * The storage passed in decides where this player's guest id and token are kept. Players that
     * share storage would share the token.
     */
    val sessionManager = SessionManagerImpl(storage)
    /**
     * The HTTP client is built from the session manager, the same one the APIs receive.
     */
    private val okHttpClient = OkHttpProvider(sessionManager).provide()
    val account = SdkAccountServiceImpl(SdkAccountApiImpl(okHttpClient, moshi, sessionManager, url, apiKey, gameKey, logger), opHandler, logger)
    val party = SdkPartyServiceImpl(SdkPartyApiImpl(okHttpClient, moshi, sessionManager, url, apiKey, gameKey, logger), opHandler, logger)
    val profile = SdkProfileServiceImpl(SdkProfileApiImpl(okHttpClient, moshi, sessionManager, url, apiKey, gameKey, logger), opHandler, logger)
    val session = SdkSessionServiceImpl(
        object : NetworkConnectionStateProvider {
            // The listener is never called, and the returned handle does nothing, so the session
            // service never hears of a connection change.
            override fun listenToNetworkConnectionChange(listener: (Boolean) -> Unit) = ListenerHandle {}
        },
        sessionApi(),
        sessionManager,
        opHandler,
    )

    /** The event stream's API on its own, its sockets made by [webSockets]. */
    fun sessionApi(webSockets: (OkHttpClient) -> WebSocketProvider = ::RealWebSocketProvider) =
        SdkSessionApiImpl(okHttpClient, moshi, sessionManager, url, webSockets(okHttpClient), gameKey, apiKey, logger)

    /**
     * Built from buildType rather than url; its links follow the build type's configuration.
     */
    val shortLinks = FirebaseDynamicLinkApiImpl(okHttpClient, buildType, logger)

    /** The guest flow: create the account, then hold its token as the welcome screen does. */
    fun signInAsGuest(name: String): AccountId {
        val response = await { account.createGuestAccount(DisplayName(name), it) }
        // The !! operators throw if account creation answered without an id or token, failing the
        // test at sign-in.
        sessionManager.authenticateGuestUser(response.accountId!!, response.gameToken!!)
        return response.accountId!!
    }

    fun join(gameSessionId: String) =
        await { party.joinReservedPartyBySessionId(GameSessionId(gameSessionId), PartyMode.VOICE_AND_VIDEO, it) }
}

/** Storage of a second player on the same device. */
internal class MemoryStorage : Storage {
    /**
     * Each MemoryStorage starts empty and keeps its values only in this object, so every instance
     * acts as a separate player.
     */
    override var wasPermissionsPromptShown = false
    override var guestAccountId: ExpirableData<AccountId>? = null
    override var bunchGameToken: ExpirableData<BunchGameToken>? = null
}

/**
 * Blocks the calling thread until call passes a value to its callback, then returns that value.
 */
internal fun <T> await(call: ((T) -> Unit) -> Unit): T {
    val latch = CountDownLatch(1)
    var value: T? = null
    // The callback may run on another thread. Counting the latch down after storing the value
    // makes the stored value visible to the waiting thread.
    call { value = it; latch.countDown() }
    // Fails the test with "no answer" if the callback does not fire within 10 seconds.
    assertTrue("no answer", latch.await(10, TimeUnit.SECONDS))
    // The cast is unchecked so that a null answer passes through when T is nullable, as with
    // Exception? or URL?.
    @Suppress("UNCHECKED_CAST")
    return value as T
}
