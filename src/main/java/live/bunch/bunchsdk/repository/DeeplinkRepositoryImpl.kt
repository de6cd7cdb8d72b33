/*
 * Builds Bunch app links (party invites, authentication, plain party links) from the build type's
 * link bases plus the game key, and passes incoming deep links to listeners. onHandleDeeplink
 * accepts only bunch.app links that carry a bunchGameToken and emits them on deeplinkSubject.
 * addDeeplinkListener can arm a one-shot Timer that emits null if no such link comes in time. Both
 * paths share the timer field: arming replaces it, and an accepted link cancels it.
 */
package live.bunch.bunchsdk.repository

import android.content.Context
import java.net.URL
import java.net.URLEncoder
import java.util.Timer
import kotlin.concurrent.schedule
import live.bunch.bunchsdk.internal.BuildType
import live.bunch.bunchsdk.models.GameKey
import live.bunch.bunchsdk.models.GameSessionId
import live.bunch.bunchsdk.models.PartyDetails
import live.bunch.bunchsdk.networking.apis.FirebaseDynamicLinkApi
import live.bunch.bunchsdk.networking.models.RawDeepLink
import live.bunch.bunchsdk.tools.ListenerHandle
import live.bunch.bunchsdk.tools.ListenerSubject

internal class DeeplinkRepositoryImpl(
    private val gameKey: GameKey,
    private val context: Context,
    private val buildType: BuildType,
    private val firebaseDynamicLinkApi: FirebaseDynamicLinkApi,
) : DeeplinkRepository, DeeplinkSink {

    /**
     * Pending timeout, or null. It is replaced on each arming and cleared when an accepted link
     * arrives.
     */
    private var timer: Timer? = null

    /**
     * Overridable Timer factory, called each time a timeout is armed.
     */
    override var createTimer: () -> Timer = { Timer() }

    override fun generatePartyLink(partyCode: PartyDetails.PartyCode, onCompleted: (URL?, Throwable?) -> Unit) {
        val link = "${buildType.deeplinkConfig.appLinkBase}/party/${partyCode.value}?gameKey=${gameKey.value}"
        // If the fetch fails, the caller still gets a usable URL along with the error.
        firebaseDynamicLinkApi.fetchFirebaseLink(link) { shortLink, throwable ->
            if (throwable != null) {
                // For example, base/party/ABC?gameKey=K becomes the encoded link parameter, so its
                // / ? = turn into %2F %3F %3D.
                val shortLinkString = generateManualFirebaseLink(link)
                onCompleted(URL(shortLinkString), throwable)
            } else {
                onCompleted(shortLink, null)
            }
        }
    }

    override fun authenticateThroughBunch(gameSessionId: GameSessionId): URL {
        return URL("${buildType.deeplinkConfig.appLinkBase}/authenticate-sdk?gameSessionId=${gameSessionId.value}&gameKey=${gameKey.value}")
    }

    private val deeplinkSubject = ListenerSubject<RawDeepLink?>(null).apply {
        shouldEmitInitialValueOnAddListener = false
        tag = "deeplinkSubject"
    }

    override fun addDeeplinkListener(timeout: Long, listener: (RawDeepLink?) -> Unit): ListenerHandle {
        val handle =
            deeplinkSubject.addListener(listener)

        // A non-positive timeout arms nothing and leaves any earlier timer running. A positive one
        // cancels the earlier timer, so only the latest timeout can fire.
        if (timeout > 0) {
            timer?.cancel()
            timer = createTimer().apply {
                schedule(timeout) {
                    // Runs once on the timer's thread after timeout milliseconds and hands
                    // listeners null.
                    deeplinkSubject.emit(null)
                }
            }
        }

        return handle
    }

    override fun onHandleDeeplink(deeplink: RawDeepLink): Boolean {
        val doesLinkContainBunchToken = deeplink.query["bunchGameToken"] != null
        val isBunchDeeplink = deeplink.host == DEEPLINK_HOST && doesLinkContainBunchToken
        if (isBunchDeeplink) {
            // Cancelled first so the timeout cannot emit null after the real link.
            timer?.cancel()
            timer = null
            deeplinkSubject.emit(deeplink)
        }

        return isBunchDeeplink
    }

    override fun createLink(partyId: PartyDetails.PartyId): DeeplinkRepository.PartyLink? =
        DeeplinkRepository.PartyLink("${buildType.deeplinkConfig.appLinkBase}/party/${partyId.value}?gameKey=${gameKey.value}")

    override fun hasBunchInstalled(): Boolean {
        // Scans the installed applications for the build type's Bunch package name.
        return context.packageManager.getInstalledApplications(0).any {
            it.packageName == buildType.bunchPackages.packageName
        }
    }

    private fun urlEncoded(unencoded: String): String {
        return URLEncoder.encode(unencoded, "utf-8")
    }

    private fun generateManualFirebaseLink(link: String): String {
        return "${buildType.deeplinkConfig.firebaseDynamicLinkBase}/?link=${urlEncoded(link)}&apn=${buildType.bunchPackages.packageName}"
    }

    companion object {
        const val DEEPLINK_HOST = "bunch.app"
    }
}
