/*
 * The overlay's three display modes: hidden, bubble, expanded.
 */
package live.bunch.bunchsdk.ui.components.overlay

internal enum class OverlayState {
    HIDDEN,
    BUBBLE,
    EXPANDED
}
