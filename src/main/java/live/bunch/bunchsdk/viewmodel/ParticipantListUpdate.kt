package live.bunch.bunchsdk.viewmodel

/**
 * Reducer that sets the participant list: the remote participants, then the local one.
 */
internal class ParticipantListUpdate(
    private val remoteParticipants: List<RemoteParticipantViewModelImpl>,
    private val selfParticipant: LocalParticipantViewModelImpl,
) : (OverlayViewModel.ParticipantGroupViewModel.State) -> OverlayViewModel.ParticipantGroupViewModel.State {
    override fun invoke(state: OverlayViewModel.ParticipantGroupViewModel.State) = state.copy(
        participants = remoteParticipants + selfParticipant
    )
}
