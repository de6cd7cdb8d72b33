/*
 * Flips whether audio from other participants is received. It works on the media-controls
 * sub-state alone, with no permission check, so its shape matches the updater
 * MediaControlsStateUpdate takes.
 */
package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.viewmodel.OverlayViewModel.MediaControlsViewModel

internal class MediaIncomingAudioToggleHandler(
    private val viewModel: OverlayViewModelImpl,
) : Function1<MediaControlsViewModel.State, MediaControlsViewModel.State> {
    override fun invoke(state: MediaControlsViewModel.State): MediaControlsViewModel.State {
        // muteOthers is sent as the inverse of this flag, so turning incoming audio on sends
        // muteOthers = false.
        val enable = !state.isIncomingAudioEnabled
        viewModel.partyRepository.updateMyPartyMediaSettings(
            partyMediaSettings = with(viewModel) {
                toPartyMediaSettings(state).copy(
                    muteOthers = !enable,
                )
            },
        ) { error ->
            error?.let { exception ->
                viewModel.navigator.showError("Failed to update my party media settings", exception)
            }
        }

        // The flag is returned flipped right away; a failed update only shows an error.
        return state.copy(
            isIncomingAudioEnabled = enable,
        )
    }
}
