package live.bunch.bunchsdk.internal

/**
 * Tells the companion Bunch app whether the SDK overlay is visible.
 */
interface BunchAppChannel {
    fun sendOverlayVisibility(isVisible: Boolean)
}
