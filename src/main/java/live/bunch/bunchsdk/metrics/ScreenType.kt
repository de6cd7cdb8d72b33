/*
 * Lists the screen kinds, with the string values sent as screenType in screen events.
 */
package live.bunch.bunchsdk.metrics

enum class ScreenType(val value: String) {
    SCREEN("screen"),
    BOTTOM_SHEET("bottomSheet"),
    POPUP("popup"),
    ACTION_SHEET("actionSheet"),
    OVERLAY("overlay")
}
