/*
 * Holds a link's host, scheme, path and query, with one value per query key.
 */
package live.bunch.bunchsdk.networking.models

 data class RawDeepLink(
	val host: String,
	val scheme: String,
	val path: String,
	val query: Map<String, String>
)
