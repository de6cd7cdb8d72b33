/*
 * Keeps one remote participant's overlay state in step with the party data and with that
 * participant's live video and audio flags. Party updates change only the game status. The init
 * block waits for the video controller to list a participant whose id matches args.rtcUserId, then
 * merges five of that participant's flags into the state. Both subscriptions are disposed with
 * lifecycle.
 */
package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.media.agora.VideoController
import live.bunch.bunchsdk.models.PartyDetails
import live.bunch.bunchsdk.models.RtcUserId
import live.bunch.bunchsdk.repository.PartyRepository
import live.bunch.bunchsdk.repository.UserProfileRepository
import live.bunch.bunchsdk.tools.ListenerUtils
import live.bunch.bunchsdk.tools.disposedBy
import live.bunch.bunchsdk.tools.distinctUntilChanged
import live.bunch.bunchsdk.tools.map
import live.bunch.bunchsdk.tools.notNull
import live.bunch.bunchsdk.tools.toSingle
import live.bunch.bunchsdk.tools.wrapWithListener

internal class RemoteParticipantViewModelImpl(
    args: OverlayViewModel.ParticipantViewModel.Args,
    partyRepository: PartyRepository,
    userProfileRepository: UserProfileRepository,
    private val videoController: VideoController
) : BaseParticipantViewModelImpl(args, partyRepository, userProfileRepository) {

    /**
     * Only gameStatus is copied here, so the media flags that the video listener set in init are
     * kept.
     */
    override fun onParticipantUpdated(participant: PartyDetails.PartyParticipant) {
        updateState {
            it.copy(gameStatus = participant.gameStatus.gameStatus)
        }
    }

    /**
     * The name and initials start empty, the game status starts as Unknown and isSelf starts
     * false; the unnamed trailing arguments are matched to State's parameters by position, so
     * reordering that constructor silently changes what they mean.
     */
    override val defaultState get() = OverlayViewModel.ParticipantViewModel.State(
        accountId = args.accountId,
        profilePictureUrl = null,
        displayName = "",
        displayInitials = "",
        isSelf = false,
        identifier = args.rtcUserId,
        gameStatus = PartyDetails.PartyParticipant.GameStatus.Unknown,
        gameImageUrl = null,
        false,
        false,
        false,
        false,
        false,
        false,
        0
    )

    /**
     * Each flag is made distinct before combining, so the state changes only when a value changes.
     * isLoadingVideo is derived from two flags: camera on with no first frame gives true, and
     * camera off gives false whatever the frame flag.
     */
    init {
        (videoController.remoteParticipants::wrapWithListener)
            .map { it.firstOrNull { p -> p.id.state == args.rtcUserId } }
            .notNull()
            .toSingle()
            .invoke { remoteVideoParticipant ->
                ListenerUtils.combineLatest(
                    (remoteVideoParticipant.isFirstVideoFrameAvailable::wrapWithListener).distinctUntilChanged(),
                    (remoteVideoParticipant.isSendingVideo::wrapWithListener).distinctUntilChanged(),
                    (remoteVideoParticipant.isSendingAudio::wrapWithListener).distinctUntilChanged(),
                    (remoteVideoParticipant.hasPoorConnection::wrapWithListener).distinctUntilChanged(),
                    (remoteVideoParticipant.isSpeaking::wrapWithListener).distinctUntilChanged()
                ) { isFirstVideoFrameAvailable, isCameraEnabled, isMicEnabled, hasPoorConnection, isSpeaking ->
                    updateState { state ->
                        state.copy(
                            isLoadingVideo = isCameraEnabled && !isFirstVideoFrameAvailable,
                            isCameraEnabled = isCameraEnabled,
                            isMicrophoneEnabled = isMicEnabled,
                            isConnectionPoor = hasPoorConnection,
                            isSpeaking = isSpeaking
                        )
                    }
                }.disposedBy(lifecycle)
            }.disposedBy(lifecycle)
    }

    /**
     * The id always comes from args, and isSelf is fixed to false because this class handles only
     * remote participants.
     */
    override val identifier: RtcUserId get() = args.rtcUserId
    override val isSelf: Boolean get() = false
}
