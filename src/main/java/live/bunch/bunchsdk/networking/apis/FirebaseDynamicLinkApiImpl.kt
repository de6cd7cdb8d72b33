/*
 * Sends a link through getFirebaseDeeplinkRequest and reports the shortLink field of the JSON
 * reply as a URL. Any failure is reported as a Throwable instead.
 */
package live.bunch.bunchsdk.networking.apis

import java.net.URL
import live.bunch.bunchsdk.internal.BuildType
import live.bunch.bunchsdk.internal.Logger
import live.bunch.bunchsdk.networking.models.getFirebaseDeeplinkRequest
import okhttp3.OkHttpClient
import org.json.JSONObject

class FirebaseDynamicLinkApiImpl (
    okHttpClient: OkHttpClient,
    private val buildType: BuildType,
    logger: Logger,
) : BaseApiImpl(okHttpClient, logger), FirebaseDynamicLinkApi {

    companion object {
        internal fun getFirebaseShortLinksUrl(buildType: BuildType): String {
            val baseUrl = buildType.deeplinkConfig.firebaseShortLinksUrl

            // The key is appended straight after baseUrl with no separator, so baseUrl must
            // already end where a query parameter can start.
            return baseUrl + "key=" + buildType.deeplinkConfig.firebaseApiKey
        }
    }

    override fun fetchFirebaseLink(link: String, onComplete: (URL?, Throwable?) -> Unit) {
        request(
            request = getFirebaseDeeplinkRequest(link, buildType),
            parseResponse = { JSONObject(it.readUtf8()).getString("shortLink") },
        onComplete = {
            val url = it.getOrNull()
            if (it.isSuccess && url != null) {
                onComplete(URL(url), null)
            } else {
                // The original exception appears only inside the message text, so callers get a
                // plain Throwable rather than its type.
                onComplete(null, Throwable("error fetching URL from firebase ${it.exceptionOrNull()}"))
            }
        })
    }
}
