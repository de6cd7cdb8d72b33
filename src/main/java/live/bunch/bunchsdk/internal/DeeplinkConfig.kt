package live.bunch.bunchsdk.internal

/**
 * Base values for app links and Firebase Dynamic Links, plus the Firebase API key and the
 * short-links endpoint.
 */
data class DeeplinkConfig(
    val appLinkBase: String,
    val firebaseDynamicLinkBase: String,
    val firebaseApiKey: String,
    val firebaseShortLinksUrl: String,
)
