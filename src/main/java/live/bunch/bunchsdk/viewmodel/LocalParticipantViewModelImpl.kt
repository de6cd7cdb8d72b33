/*
 * Builds the displayed participant state for the local user from the local media stream rather
 * than from party data. On construction it sets the game status to not in game. It then subscribes
 * to five local media flags, each de-duplicated, and merges their latest values into one state
 * update. The subscription is bound to the lifecycle so it is disposed with it.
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
import live.bunch.bunchsdk.tools.wrapWithListener

/**
 * [OverlayViewModel.ParticipantViewModel] implementation for a local participant.
 *
 * @property videoController A reference to a [VideoController] to obtain information about
 *   the local participant's video.
 *
 * @see [BaseParticipantViewModelImpl]
 */
internal class LocalParticipantViewModelImpl(
        args: OverlayViewModel.ParticipantViewModel.Args,
        partyRepository: PartyRepository,
        userProfileRepository: UserProfileRepository,
        private val videoController: VideoController,
) : BaseParticipantViewModelImpl(
        args = args,
        partyRepository = partyRepository,
        userProfileRepository = userProfileRepository
) {
    init {
        updateState {
            it.copy(
                    gameStatus = PartyDetails.PartyParticipant.GameStatus.NotInGame
            )
        }

        // Each flag passes through distinctUntilChanged, so a source that repeats its current
        // value does not trigger another state update.
        ListenerUtils.combineLatest(
                (videoController.localMedia.isFirstVideoFrameAvailable::wrapWithListener).distinctUntilChanged(),
                (videoController.localMedia.isCameraEnabled::wrapWithListener).distinctUntilChanged(),
                (videoController.localMedia.isMicrophoneEnabled::wrapWithListener).distinctUntilChanged(),
                (videoController.localMedia.hasPoorConnection::wrapWithListener).distinctUntilChanged(),
                (videoController.localMedia.isSpeaking::wrapWithListener).distinctUntilChanged(),
        ) {
                    isFirstVideoFrameAvailable: Boolean,
                    isCameraEnabled: Boolean,
                    isMicEnabled: Boolean,
                    hasPoorConnection: Boolean,
                    isSpeaking: Boolean
            ->
            updateState {
                // Video counts as loading only while the camera is on and no first frame has
                // arrived. For example, camera on with no frame gives true, and the first frame
                // switches it to false. With the camera off it is always false.
                it.copy(
                        isCameraEnabled = isCameraEnabled,
                        isLoadingVideo = isCameraEnabled && !isFirstVideoFrameAvailable,
                        isMicrophoneEnabled = isMicEnabled,
                        isConnectionPoor = hasPoorConnection,
                        isSpeaking = isSpeaking
                )
            }
        }.disposedBy(lifecycle)
    }

    /**
     * Rebuilt from args on every read. Identity comes from the account and RTC ids, every trailing
     * flag starts false, and the last value starts at 0.
     */
    override val defaultState: OverlayViewModel.ParticipantViewModel.State
        get() = OverlayViewModel.ParticipantViewModel.State(
                args.accountId,
                null,
                "",
                "",
                true,
                args.rtcUserId,
                PartyDetails.PartyParticipant.GameStatus.NotInGame,
                null,
                false,
                false,
                false,
                false,
                false,
                false,
                0
        )

    override fun onParticipantUpdated(partyParticipant: PartyDetails.PartyParticipant) {
        // Everything is handled through localMedia for the local participant
    }

    override val isSelf = true

    /**
     * Uses the RTC user id, the same id placed in the default state.
     */
    override val identifier: RtcUserId = args.rtcUserId
}
