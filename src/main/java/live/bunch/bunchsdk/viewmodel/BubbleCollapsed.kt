/*
 * Reducer returning a copy of the overlay state with visibility COLLAPSED, other fields kept.
 */
package live.bunch.bunchsdk.viewmodel

internal object BubbleCollapsed : (OverlayViewModel.State) -> OverlayViewModel.State {

    override fun invoke(state: OverlayViewModel.State) = state.copy(
        visibility = OverlayViewModel.VisibilityState.COLLAPSED
    )

}
