package live.bunch.bunchsdk

import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import live.bunch.bunchsdk.internal.FeatureFlags
import live.bunch.bunchsdk.internal.OverlayViewProxy
import live.bunch.bunchsdk.internal.core
import live.bunch.bunchsdk.internal.initializeCore
import live.bunch.bunchsdk.tools.toRawDeepLink

/**
 * The heart of the Bunch SDK. Do not static reference this class because it is valid only as long as you
 * received it, you will need to always access it through [BunchClient.instance] or keep a reference
 * of the instance you received
 */
class BunchClient(private val config: BunchClientConfig, private val delegate: BunchClientDelegate) {

    companion object {
        private const val VERSION = "1.1.4"
        private var defaultClient: BunchClient? = null

        /**
         * Guards the null check and assignment of defaultClient, so concurrent initialize calls
         * create only one client.
         */
        private val instanceLock = Object()

        /**
         * Returns the current SDK version
         */
        @JvmStatic
        val version: String
            get() = VERSION

        /**
         * Returns the current SDK build number
         */
        internal val BUILD_NUMBER: String = "1"

        /**
         * Returns a reference to [BunchClient], you must call initialize before you can request
         * a [BunchClient] instance and understand that instance won't be available after a call to [destroy]
         */
        @JvmStatic
        val instance: BunchClient
            @Throws(ExceptionInInitializerError::class)
            get() {
                // Throws IllegalStateException until initialize has run, and again after destroy
                // clears defaultClient.
                return if (defaultClient != null) {
                    defaultClient!!
                } else {
                    throw IllegalStateException("Not initialized. Call BunchClient.configure() first.")
                }
            }

        /**
         * Initializes [BunchClient] in the current activity.
         * If this is the first time in the application lifecycle that is being called this will:
         *  - Initialize feature flags
         *  - Initialize Core
         *  - Create the default client
         * Otherwise the given activity becomes the current one.
         *
         * @param config Holds all the configuration options available for Bunch SDK to work
         * @param activity The current activity that is being launched, this must always be set
         * @param delegate Handles all the key interactions between your game and the Bunch SDK
         * @param onInitialized Passed on to Core, to be invoked once Bunch SDK is initialized
         */
        @JvmStatic
        fun initialize(config: BunchClientConfig, activity: AppCompatActivity, delegate: BunchClientDelegate, onInitialized: () -> Unit = {}) {
            synchronized(instanceLock) {
                // Only the first call sets up feature flags and Core. Later calls just replace the
                // current activity, and their config and delegate are not kept.
                if (this.defaultClient == null) {
                    // Import Feature Flag Module and pass the current context here
                    FeatureFlags.initialize(activity.applicationContext)
                    // Initialization should happen during this call
                    initializeCore(activity.applicationContext, activity, delegate, config, onInitialized)
                    // Must come after initializeCore, because building a client reads
                    // core().bunchClientInternal.
                    this.defaultClient = BunchClient(config, delegate)
                } else {
                    // Already initialized: the new activity becomes the current one
                    core().activityProvider.setActivity(activity)
                }
            }

            // Runs on every call and outside the lock, so the latest config's overlay position is
            // always applied.
            OverlayViewProxy.defaultPosition(config.defaultOverlayPosition)
        }
    }

    /**
     * Captured once at construction, so Core must already be initialized when a client is built.
     */
    private val bunchClientInternal = core().bunchClientInternal

    /**
     * Handles a Bunch deeplink, returns `false` if the uri can't be turned into one.
     */
    fun handleDeeplink(uri: Uri): Boolean {
        // A uri that toRawDeepLink cannot turn into a deeplink returns false without reaching the
        // internal client.
        val deeplink = uri.toRawDeepLink() ?: return false
        return bunchClientInternal.handleDeeplink(deeplink)
    }

    /**
     * Returns the currently active party, this will return **NULL** if the current user is not inside a Bunch party
     */
    val party: BunchParty?
        get() = bunchClientInternal.party

    /**
     * Returns the current user information
     */
    val user: BunchUser
        get() = bunchClientInternal.bunchUser

    /**
     * Handles all the UI interactions between overlays and the notifications that are available to the user
     */
    val overlay: BunchOverlay by lazy { BunchOverlay(core().partyRepository, core().activityProvider, core().navigator, config) }

    /**
     * Tries to enter a Bunch party based on the game session id and the type of the party.
     *
     * @param sessionId The unique identifier for a game session
     * @param type The type of the party the user is trying to join
     * @param onComplete Invoked with the final state of the join attempt
     */
    @JvmOverloads
    fun joinParty(sessionId: String, type: BunchPartyType, onComplete: (TerminalActionState) -> Unit = {}): Boolean {
        // Always passes null as the third argument. Callers only choose the session, type and
        // completion callback.
        return bunchClientInternal.joinParty(sessionId, type, null, onComplete)
    }

    fun promptToJoinParty(sessionId: String, type: BunchPartyType): Boolean {
        return bunchClientInternal.promptToJoinParty(sessionId, type)
    }

    /**
     * Subscribes to all Bunch events for the given sessionId.
     *
     * @param sessionId The unique identifier for a game session
     */
    fun subscribeToParty(sessionId: String) {
        bunchClientInternal.subscribeToParty(sessionId)
    }

    /**
     * Unsubscribes all Bunch events, if needed.
     */
    fun unsubscribeFromParty() {
        bunchClientInternal.unsubscribeFromParty()
    }

    /**
     * Destroys all Bunch data and resets state
     */
    fun destroy() {
        // A user who is in no party has no party to clean up, so this step is skipped for them.
        party?.cleanup()
        user.cleanup()
        overlay.cleanup()
        bunchClientInternal.cleanup()
        core().destroy()

        // After this, instance throws until initialize runs again, and that call rebuilds Core and
        // a new client.
        defaultClient = null
    }
}
