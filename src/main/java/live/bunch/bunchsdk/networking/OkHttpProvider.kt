/*
 * Builds the OkHttpClient for SDK calls. Every request gets SDK version, platform and user-agent
 * headers. Any 401 response logs the user out through the shared SessionManager and is then
 * returned unchanged.
 */
package live.bunch.bunchsdk.networking

import live.bunch.bunchsdk.BunchClient
import live.bunch.bunchsdk.repository.SessionManager
import live.bunch.bunchsdk.tools.removeUnacceptableOkhttpChars
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import java.net.HttpURLConnection
import java.util.concurrent.TimeUnit

class OkHttpProvider(private val sessionManager: SessionManager) {

    companion object {
        private const val WEB_SOCKET_PING_INTERVAL_MS = 5000L

        private const val SDK_VERSION = "SDK_VERSION"
        private const val SDK_PLATFORM = "SDK_PLATFORM"
        private const val ANDROID = "Android"
        private const val SDK_USER_AGENT = "SDK_USER_AGENT"
    }

    /**
     * Read once per provider on first use; when the http.agent system property is absent, the
     * fixed fallback string is sent.
     */
    private val userAgent: String by lazy {
        System.getProperty("http.agent")
            ?.removeUnacceptableOkhttpChars()
            ?: "JVM/unspecified"
    }

    fun provide(): OkHttpClient {
        // Application interceptors run in the order added. The logging interceptor therefore sees
        // the request before the SDK headers are attached, and the auth check runs innermost,
        // nearest the network.
        return OkHttpClient.Builder()
            .pingInterval(WEB_SOCKET_PING_INTERVAL_MS, TimeUnit.MILLISECONDS)
            .addInterceptor(HttpLoggingInterceptor())
            .addInterceptor(::versionInterceptor)
            .addInterceptor(::authCheckInterceptor)
            .build()
    }

    private fun authCheckInterceptor(chain: Interceptor.Chain): Response {
        var response = chain.proceed(chain.request())
        if (response.code == HttpURLConnection.HTTP_UNAUTHORIZED) {
            sessionManager.logoutUser()
        }
        return response
    }

    private fun versionInterceptor(chain: Interceptor.Chain): Response {
        var request = chain.request()
        // addHeader appends, so a header already set with the same name is kept alongside the new
        // one.
        request = request.newBuilder()
            .addHeader(SDK_VERSION, BunchClient.version)
            .addHeader(SDK_PLATFORM, ANDROID)
            .addHeader(SDK_USER_AGENT, userAgent)
            .build()
        return chain.proceed(request)
    }
}
