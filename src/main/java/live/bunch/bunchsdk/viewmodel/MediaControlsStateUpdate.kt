/*
 * Wraps a transform of the media-controls sub-state as a transform of the whole overlay state:
 * only mediaControlsState is replaced, and every other field is copied as is.
 */
package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.viewmodel.OverlayViewModel.MediaControlsViewModel
import live.bunch.bunchsdk.viewmodel.OverlayViewModel.State

internal class MediaControlsStateUpdate(
    private val updater: MediaControlsViewModel.State.() -> MediaControlsViewModel.State,
) : (State) -> State {
    override fun invoke(state: State): State {
        return state.copy(mediaControlsState = state.mediaControlsState.updater())
    }
}
