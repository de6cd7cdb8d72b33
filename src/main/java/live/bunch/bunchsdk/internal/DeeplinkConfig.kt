package live.bunch.bunchsdk.internal

/**
 * Base values for app links and Firebase Dynamic Links, plus the Firebase API key.
 */
data class DeeplinkConfig(
    val appLinkBase: String,
    val firebaseDynamicLinkBase: String,
    val firebaseApiKey: String,
)
