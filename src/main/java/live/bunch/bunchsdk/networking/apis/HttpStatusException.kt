/*
 * Represents failed HTTP responses as a sealed hierarchy, so callers can tell client, server and
 * unhandled statuses apart by type. RedirectionException is a plain data class pairing a status
 * code with a target URL.
 */
package live.bunch.bunchsdk.networking.apis

import java.net.URL

sealed class HttpStatusException(
	message: String,
	cause: Exception? = null,
) : Exception(message, cause) {

	/**
	 * Each client status is a singleton holding its code, and the code becomes the exception
	 * message, e.g. "404".
	 */
	sealed class HttpClientStatusException(val code: Int, override val cause: Exception? = null) :
		HttpStatusException(code.toString()) {
		object BadRequest : HttpClientStatusException(400)
		object Unauthorized : HttpClientStatusException(401)
		object Forbidden : HttpClientStatusException(403)
		object NotFound : HttpClientStatusException(404)
		object RequestTimeout : HttpClientStatusException(408)
		object Gone : HttpClientStatusException(410)
		object TooManyRequests : HttpClientStatusException(429)
	}

	data class HttpServerStatusException(val code: Int, override val message: String = "") :
		HttpStatusException(message)

	/**
	 * The message property returns the raw text, while the string handed to Exception combines
	 * both parts, e.g. "code: 502, message: bad".
	 */
	data class UnhandledStatusException(
		val code: Int,
		override val message: String,
		override val cause: Exception? = null,
	) :
		HttpStatusException("code: $code, message: $message", cause)

	data class RedirectionException(val code: Int, val url: URL)
}
