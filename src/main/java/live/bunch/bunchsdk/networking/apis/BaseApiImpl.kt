/*
 * Runs OkHttp requests asynchronously and turns each outcome into a Kotlin Result. Transport
 * errors pass through as the IOException, and non-2xx statuses become HttpStatusException subtypes
 * via mapHttpStatusException. 2xx bodies go through a parser the caller supplies. Subclasses build
 * the Request and the parser and call request; checkForAuth lets them stop with Unauthorized,
 * without touching the network, when no game token is available.
 */
package live.bunch.bunchsdk.networking.apis

import live.bunch.bunchsdk.internal.Logger
import live.bunch.bunchsdk.models.BunchGameToken
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okio.Buffer
import okio.BufferedSource
import java.io.IOException
import java.net.HttpURLConnection

open class BaseApiImpl (
    protected val okHttpClient: OkHttpClient,
    internal val logger: Logger,
) {
    fun <Response> request(
        request: Request,
        parseResponse: (BufferedSource) -> Response?,
        onComplete: (Result<Response>) -> Unit,
    ) {
        // Copies the body into a buffer only for the log line; when there is no body this is an
        // empty string.
        val requestBody = run {
            val buffer = Buffer()
            request.body?.writeTo(buffer)
            buffer.readUtf8()
        }
        logger.log("request.newCall: $request \n requestBody: $requestBody")
        // enqueue returns at once, and OkHttp invokes the callback on its own dispatcher thread,
        // so onComplete runs off the caller's thread.
        okHttpClient.newCall(request)
            .enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    onComplete(Result.failure(e))
                }

                // The response is closed once handled, so its connection goes back to the pool.
                override fun onResponse(call: Call, response: okhttp3.Response): Unit = response.use {
                    val rawResponseBody = response.body?.source()
                    val code = response.code
                    // peekBody copies the body without consuming the source, so the parser below
                    // still reads it from the start.
                    val rawResponse = response.peekBody(Long.MAX_VALUE).string()
                    logger.log("======== response\nrequest: $request\nrequestBody: $requestBody\nresponse.raw[code=$code]: $rawResponse\n========")
                    // A 2xx response with a null source falls to the else branch and is mapped by
                    // its status; for example, 200 becomes UnhandledStatusException.
                    if (response.isSuccessful && rawResponseBody != null) {
                        // A parser that throws, or that returns null and so trips the !!, is
                        // reported as a failure instead of escaping the callback.
                        runCatching {
                            val parsedResponse = parseResponse(rawResponseBody)!!
                            logger.log("response.parse: $parsedResponse")
                            onComplete(Result.success(parsedResponse))
                        }
                            .onFailure { onComplete(Result.failure(it)) }
                    } else {
                        onComplete(Result.failure(mapHttpStatusException(response)))
                    }
                }
            })
    }

    internal fun checkForAuth(authTokenProvider: () -> BunchGameToken?,
                              onNoAuth: (Exception) -> Unit,
                              onAuthenticated: (BunchGameToken) -> Unit) {
        val authToken = authTokenProvider()
        if (authToken == null) {
            onNoAuth(HttpStatusException.HttpClientStatusException.Unauthorized)
            return
        }
        onAuthenticated(authToken)
    }

    /**
     * Known 4xx codes map to fixed objects, and 429 is written as a literal because
     * HttpURLConnection has no constant for it. Other codes split at 500: 503 yields
     * HttpServerStatusException(503, ...), while 302 or 418 yields UnhandledStatusException.
     */
    internal fun mapHttpStatusException(response: okhttp3.Response): HttpStatusException {
        return when (response.code) {
            HttpURLConnection.HTTP_BAD_REQUEST -> HttpStatusException.HttpClientStatusException.BadRequest
            HttpURLConnection.HTTP_UNAUTHORIZED -> HttpStatusException.HttpClientStatusException.Unauthorized
            HttpURLConnection.HTTP_FORBIDDEN -> HttpStatusException.HttpClientStatusException.Forbidden
            HttpURLConnection.HTTP_NOT_FOUND -> HttpStatusException.HttpClientStatusException.NotFound
            HttpURLConnection.HTTP_CLIENT_TIMEOUT -> HttpStatusException.HttpClientStatusException.RequestTimeout
            HttpURLConnection.HTTP_GONE -> HttpStatusException.HttpClientStatusException.Gone
            429 -> HttpStatusException.HttpClientStatusException.TooManyRequests
            else -> {
                if (response.code >= HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    HttpStatusException.HttpServerStatusException(response.code, response.toString())
                } else {
                    HttpStatusException.UnhandledStatusException(response.code, response.toString())
                }
            }
        }
    }
}
