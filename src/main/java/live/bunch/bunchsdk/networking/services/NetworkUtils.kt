/*
 * Decides whether a failed request is worth retrying, based only on the type of the thrown error.
 */
package live.bunch.bunchsdk.networking.services

import java.net.SocketTimeoutException
import live.bunch.bunchsdk.networking.apis.HttpStatusException

internal fun shouldRetryRequest(error: Throwable): Boolean {
    val isTimeoutError = error is SocketTimeoutException || (error is HttpStatusException.HttpClientStatusException &&
            error is HttpStatusException.HttpClientStatusException.RequestTimeout)
    val isServerError = error is HttpStatusException.HttpServerStatusException
    val isClientError = error is HttpStatusException.HttpClientStatusException
    val isTooManyRequestsError = isClientError && error is HttpStatusException.HttpClientStatusException.TooManyRequests
    val isUnauthorizedError = isClientError && error is HttpStatusException.HttpClientStatusException.Unauthorized
    // The result is true only for a SocketTimeoutException, a RequestTimeout client status or any
    // server status. Every other error returns false, so an Unauthorized error gives false because
    // it is neither a timeout nor a server status.
    return (isTimeoutError || isServerError) && !isTooManyRequestsError && !isUnauthorizedError
}
