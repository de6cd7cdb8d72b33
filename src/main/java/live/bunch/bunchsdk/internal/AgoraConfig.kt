package live.bunch.bunchsdk.internal

/**
 * Settings of the media engine: the app id, how often and how smoothly speaker volumes are
 * reported, and the volume above which a remote user counts as speaking.
 */
data class AgoraConfig(
    val appId: AppId,
    val audioIndicationIntervalMs: Int,
    val audioIndicationSmoothingFactor: Int,
    val speakerMinVolume: Int,
) {
    data class AppId(val value: String)
}
