package live.bunch.bunchsdk.viewmodel

/**
 * Stores the value emitted by one source and, once every source has emitted,
 * publishes the combined participant list together with the local participant.
 */
internal class AllParticipantsEmitted(
    private val values: Array<Any?>,
    private val index: Int,
    private val emitted: Array<Int?>,
    private val owner: OverlayViewModelImpl.ParticipantGroupViewModelImpl,
    private val selfParticipant: LocalParticipantViewModelImpl?,
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        // values and emitted are shared by all sources, and each instance writes only its own
        // index slot.
        values[index] = value
        emitted[index] = 1
        // Publishes only once every slot has emitted. Later emissions republish with the latest
        // values.
        if (emitted.contains(null)) return
        val values = values.toList()
        val remoteParticipants: List<RemoteParticipantViewModelImpl?> =
            values.map { value -> value as RemoteParticipantViewModelImpl? }
        // Self goes last and nulls are dropped, so [a, null] plus self gives [a, self].
        owner.updateState { state: OverlayViewModel.ParticipantGroupViewModel.State ->
            state.copy(
                participants = (remoteParticipants + selfParticipant)
                    .filterNotNull()
            )
        }
    }
}
