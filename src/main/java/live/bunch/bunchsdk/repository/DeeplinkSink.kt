/*
 * Entry point for incoming deep links; it returns whether the implementation accepted the link.
 */
package live.bunch.bunchsdk.repository

import live.bunch.bunchsdk.networking.models.RawDeepLink

internal interface DeeplinkSink {
    fun onHandleDeeplink(deeplink: RawDeepLink): Boolean
}
