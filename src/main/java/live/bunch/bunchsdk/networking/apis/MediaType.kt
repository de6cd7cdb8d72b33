/*
 * Parses the JSON media type with a UTF-8 charset once, so every caller shares a single instance.
 */
package live.bunch.bunchsdk.networking.apis

import okhttp3.MediaType.Companion.toMediaType

internal object MediaType {
	val JSON: okhttp3.MediaType = "application/json; charset=utf-8".toMediaType()
}
