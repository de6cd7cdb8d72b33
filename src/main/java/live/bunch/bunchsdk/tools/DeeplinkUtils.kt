/*
 * Converts a Uri into a RawDeepLink, returning null when host, scheme or path is missing.
 */
package live.bunch.bunchsdk.tools

import android.net.Uri

import live.bunch.bunchsdk.networking.models.RawDeepLink

internal fun Uri.toRawDeepLink(): RawDeepLink? {
    val host = this.host ?: return null
    val scheme = this.scheme ?: return null
    val path = this.path ?: return null
    // Each query parameter name maps to its first value, or to an empty string when it has none.
    val params =
        this.queryParameterNames
            ?.map { param ->
                param to (this.getQueryParameter(param) ?: "")
            }
            ?.toMap()
            ?: return null

    return RawDeepLink(
        host = host,
        scheme = scheme,
        path = path,
        query = params
    )
}
