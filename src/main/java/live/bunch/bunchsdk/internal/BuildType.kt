package live.bunch.bunchsdk.internal

import java.net.URL

/**
 * The SDK's internal build type. Every address and key of the party backend is a setting (a
 * system property, read on each access); the defaults point at the local server stand-in on this
 * machine, so no build type calls an outside address.
 */
enum class BuildType {
    Dev,
    Stage,
    Beta,
    Prod;

    /**
     * Package names of the companion Bunch app.
     */
    data class BunchPackages(val packageName: String, val publicPackageName: String)

    val networkConfig: NetworkConfig
        get() = NetworkConfig(URL(setting("serviceUrl", "http://127.0.0.1:$DEFAULT_PORT/")))

    val deeplinkConfig: DeeplinkConfig
        get() = DeeplinkConfig(
            appLinkBase = setting("appLinkBase", "https://bunch.app"),
            firebaseDynamicLinkBase = setting("dynamicLinkBase", "http://127.0.0.1:$DEFAULT_PORT/l"),
            firebaseApiKey = setting("shortLinksKey", "local-short-links-key"),
            firebaseShortLinksUrl = setting("shortLinksUrl", "http://127.0.0.1:$DEFAULT_PORT/v1/shortLinks?"),
        )

    val agoraConfig: AgoraConfig
        get() = AgoraConfig(
            appId = AgoraConfig.AppId(setting("agoraAppId", "local-agora-app-id")),
            audioIndicationIntervalMs = 200,
            audioIndicationSmoothingFactor = 3,
            speakerMinVolume = 30,
        )

    val metricsConfig: MetricsConfig
        get() = MetricsConfig(setting("segmentWriteKey", "local-segment-write-key"))

    val bunchPackages: BunchPackages
        get() = setting("appPackage", "local.bunch.companion").let { BunchPackages(it, it) }

    companion object {
        /** Port of the local server stand-in when no setting names another address. */
        const val DEFAULT_PORT = 8480

        private fun setting(name: String, default: String): String =
            System.getProperty("bunch.$name") ?: default
    }
}
