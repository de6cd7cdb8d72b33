/*
 * Keeps one participant's view state in step with two repository streams. On construction it
 * subscribes to party updates and passes the matching participant to the subclass hook. It also
 * subscribes to that account's profile and copies the picture URL, name, initials and color index
 * into state. Cleanup runs the base cleanup and then clears the bag holding both subscriptions.
 */
package live.bunch.bunchsdk.viewmodel

import java.net.URL
import live.bunch.bunchsdk.models.PartyDetails
import live.bunch.bunchsdk.models.UserProfile
import live.bunch.bunchsdk.repository.PartyRepository
import live.bunch.bunchsdk.repository.UserProfileRepository
import live.bunch.bunchsdk.tools.DisposeBag
import live.bunch.bunchsdk.tools.disposedBy
import live.bunch.bunchsdk.ui.tools.ParticipantColor
import live.bunch.bunchsdk.viewmodel.OverlayViewModel.ParticipantViewModel

internal abstract class BaseParticipantViewModelImpl(
    args: ParticipantViewModel.Args,
    private val partyRepository: PartyRepository,
    private val userProfileRepository: UserProfileRepository
) : BaseViewModel<ParticipantViewModel.Args, ParticipantViewModel.State>(args),
    ParticipantViewModel {

    val lifecycle = DisposeBag()

    init {
        partyRepository.addPartyUpdateListener {
            // Updates are dropped when the party is null, has no details, or lacks a participant
            // with this account id, so the hook only ever sees a present participant.
            val participant = it?.details?.participants?.firstOrNull { it.accountId == args.accountId } ?: return@addPartyUpdateListener
            onParticipantUpdated(participant)
        }.disposedBy(lifecycle)
        // A null profile leaves the previous state unchanged.
        userProfileRepository.listenToUserProfile(args.accountId) { profile: UserProfile? ->
            profile ?: return@listenToUserProfile
            updateState {
                copy(
                    profilePictureUrl = profile.profilePicture?.url?.let { url -> URL(url) },
                    displayName = profile.displayName.value,
                    displayInitials = profile.displayName.initials,
                    colorIndex = ParticipantColor.getColorIndex(profile.accountId.value)
                )
            }
        }.disposedBy(lifecycle)
    }

    override fun cleanup() {
        super.cleanup()
        lifecycle.clear()
    }

    abstract fun onParticipantUpdated(partyParticipant: PartyDetails.PartyParticipant)

}
