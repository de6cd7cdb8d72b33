/*
 * Callback contract that resolves a link to a URL, or else to a Throwable.
 */
package live.bunch.bunchsdk.networking.apis

import java.net.URL

interface FirebaseDynamicLinkApi {
    fun fetchFirebaseLink(link: String, onComplete: (URL?, Throwable?) -> Unit)
}
