/*
 * Merges a visible participant's info with its profile into an active speaker and stores it in the
 * owner's group state.
 */
package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.models.UserProfile
import live.bunch.bunchsdk.ui.tools.ParticipantColor

internal class VisibleParticipantUpdate(
    private val visibleParticipant: OverlayViewModelImpl.ParticipantGroupViewModelImpl.ParticipantInfo,
    private val owner: OverlayViewModelImpl.ParticipantGroupViewModelImpl,
) : (UserProfile?) -> Unit {
    override fun invoke(profile: UserProfile?) {
        // With a null profile or display name, initials are empty, and the color index is taken
        // from an empty account id string.
        val activeSpeaker = OverlayViewModel.ActiveSpeaker(
            visibleParticipant.id,
            visibleParticipant.isSendingVideo,
            visibleParticipant.isSelf,
            profile?.displayName?.initials ?: "",
            ParticipantColor.getColorIndex(profile?.accountId?.value ?: ""),
            visibleParticipant.isSpeaking
        )
        // Only the active speaker changes; copy keeps the other fields.
        owner.updateState { state: OverlayViewModel.ParticipantGroupViewModel.State ->
            state.copy(activeSpeaker = activeSpeaker)
        }
    }
}
