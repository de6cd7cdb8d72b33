/*
 * Reducer returning a copy of the overlay state with visibility EXPANDED_VIDEO, every other field
 * unchanged.
 */
package live.bunch.bunchsdk.viewmodel

internal object BubbleExpandedVideo : (OverlayViewModel.State) -> OverlayViewModel.State {

    override fun invoke(state: OverlayViewModel.State) = state.copy(
        visibility = OverlayViewModel.VisibilityState.EXPANDED_VIDEO
    )

}
