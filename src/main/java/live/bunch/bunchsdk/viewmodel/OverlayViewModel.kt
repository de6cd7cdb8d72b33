/*
 * Defines the contract for a party overlay view model: it is built from NavArgs, publishes a
 * State, and takes user input through its on… callbacks. State embeds a MediaControlsViewModel and
 * that model's own state, and derives the set of missing system permissions from the two
 * permission flags and the party type. Media controls and the participant group are nested view
 * models, each with its own Args and State through the same ViewModel generic. The shown code has
 * no implementations, so it fixes no call order.
 */
package live.bunch.bunchsdk.viewmodel

import java.net.URL

import live.bunch.bunchsdk.BunchPartyType
import live.bunch.bunchsdk.metrics.PartyMetricsModel
import live.bunch.bunchsdk.metrics.PartyStartSource
import live.bunch.bunchsdk.metrics.overlay.OverlayMetricsModel
import live.bunch.bunchsdk.models.AccountId
import live.bunch.bunchsdk.models.PartyDetails
import live.bunch.bunchsdk.models.RtcUserId
import live.bunch.bunchsdk.repository.SystemPermission
import live.bunch.bunchsdk.ui.components.expandablemodule.ExpandableLayout

interface OverlayViewModel : ViewModel<OverlayViewModel.NavArgs, OverlayViewModel.State>, BunchPartyProgrammaticLeaveHandler {

    /**
     * Possible visibility states for the view
     */
    enum class VisibilityState {
        EXPANDED_VIDEO,
        EXPANDED_MENU,
        COLLAPSED,
        BOOKMARK,
        HIDDEN
    }

    /**
     * Only partyStartSource lacks a default, so every caller must supply it; otherwise the overlay
     * starts COLLAPSED and asks to confirm before joining.
     */
    data class NavArgs(
        val initialVisibilityState: VisibilityState = VisibilityState.COLLAPSED,
        val shouldAskToConfirmToJoin: Boolean = true,
        val partyStartSource: PartyStartSource,
        val mediaArgs: MediaControlsViewModel.Args = MediaControlsViewModel.Args(),
        val participantsGroupArgs: ParticipantGroupViewModel.Args = ParticipantGroupViewModel.Args()
    )

    /**
     * The camera and microphone flags are nullable Booleans; only an explicit false counts as a
     * missing permission below, so null is treated the same as true.
     */
    data class State(
        val partyCode: String?,
        val partyId: String?,
        val visibility: VisibilityState,
        val canEndCall: Boolean,
        val isPartyLocked: Boolean,
        val mediaControls: MediaControlsViewModel,
        val mediaControlsState: MediaControlsViewModel.State,
        val actions: List<ActionListItemViewModel>,
        val hasCameraPermission: Boolean?,
        val hasMicPermission: Boolean?,
        val currentUserName: String,
        val dragState: ExpandableLayout.ExpandedState,
        val partyState: PartyState,
        val partyType: BunchPartyType,
        val isConfirmLeavePartyShown: Boolean = false,
        val websiteLink: String = ""
    ) {
        /**
         * A set of SystemPermission that are missing
         */
        val missingPermissions: Set<SystemPermission>
            get() {
                // A new set is built on every read, so callers get a fresh snapshot that does not
                // track later changes to the flags.
                val missingPermissions = mutableSetOf<SystemPermission>()

                // Camera permission matters only for VOICE_AND_VIDEO parties; for example,
                // hasCameraPermission = false with any other party type adds nothing here.
                if (hasCameraPermission == false && partyType == BunchPartyType.VOICE_AND_VIDEO) {
                    missingPermissions += SystemPermission.CAMERA
                }

                // The microphone is checked whatever the party type; for example, hasMicPermission
                // = false with hasCameraPermission = null yields {MICROPHONE}.
                if (hasMicPermission == false) {
                    missingPermissions += SystemPermission.MICROPHONE
                }

                return missingPermissions
            }

    }

    /**
     * [OverlayMetricsModel] for the bunch overlay
     */
    val overlayMetricsModel: OverlayMetricsModel

    /**
     * [MediaControlsViewModel] which controls the local media controls (e.g. camera and microphone)
     */
    val mediaViewModel: MediaControlsViewModel

    /**
     * [ParticipantGroupViewModel] for the participants of the party
     */
    val participantsViewModel: ParticipantGroupViewModel

    /**
     * [PartyMetricsModel] for party related metrics
     */
    val partyMetricsModel: PartyMetricsModel

    enum class PartyState {
        PASSIVE,
        SEMI_PASSIVE,
        ACTIVE
    }

    /**
     * isPinned defaults to false, so callers that do not pin can omit it; onCollapseTapped follows
     * the same pattern.
     */
    fun onBubbleTapped(isPinned: Boolean = false)

    fun onHangupGestured()

    fun onDragStateChanged(expandedState: ExpandableLayout.ExpandedState)

    fun onCollapseTapped(isPinned: Boolean = false)

    fun onEndCallTapped()

    fun turnOnMicAndCamTapped()

    /**
     * State.actions holds these items, and the tap handler is the only member each one must
     * provide.
     */
    interface ActionListItemViewModel {
        fun onTapped()
    }

    /**
     * This and the next two sub-interfaces add no members, so code can tell the action kinds apart
     * only by type checks.
     */
    interface OpenBunchActionListItemViewModel : ActionListItemViewModel

    interface SharePartyLinkActionListItemViewModel : ActionListItemViewModel

    interface ConnectWithBunchActionListItemViewModel : ActionListItemViewModel

    interface MediaControlsViewModel : ViewModel<MediaControlsViewModel.Args, MediaControlsViewModel.State> {

        class Args

        /**
         * A default State has the microphone, camera and incoming audio all off, with the front
         * camera selected.
         */
        data class State(
            val isMicrophoneEnabled: Boolean = false,
            val isCameraEnabled: Boolean = false,
            val isIncomingAudioEnabled: Boolean = false,
            val cameraType: CameraType = CameraType.FRONT
        )

        fun onToggleMicrophoneTapped()

        fun onToggleCameraTapped()

        fun onSwitchCameraTapped()

        fun onToggleIncomingAudioTapped()
    }

    enum class CameraType {
        FRONT,
        REAR
    }

    interface ParticipantViewModel : ViewModel<ParticipantViewModel.Args, ParticipantViewModel.State> {

        /**
         * Each participant is keyed by both its account id and its RTC user id.
         */
        data class Args(
            val accountId: AccountId,
            val rtcUserId: RtcUserId
        )

        /**
         * @param [gameStatus] status of the game that the user is playing.
         * @param [gameImageUrl] Optional. Image of the game that the user is playing.
         */
        data class State(
            val accountId: AccountId,
            val profilePictureUrl: URL?,
            val displayName: String,
            val displayInitials: String,
            val isSelf: Boolean,
            val identifier: RtcUserId,
            val gameStatus: PartyDetails.PartyParticipant.GameStatus,
            val gameImageUrl: URL?,
            val isLoadingVideo: Boolean,
            val isCameraEnabled: Boolean,
            val isMicrophoneEnabled: Boolean,
            val isBatteryLow: Boolean,
            val isConnectionPoor: Boolean,
            val isSpeaking: Boolean,
            val colorIndex: Int
        )

        /**
         * These repeat the identifier and isSelf fields of State, so a participant can be matched
         * or recognised as self without reading its state.
         */
        val identifier: RtcUserId
        val isSelf: Boolean
    }

    /**
     * rtcUserId is nullable, so an ActiveSpeaker value can exist without pointing at any RTC user.
     */
    data class ActiveSpeaker(
        val rtcUserId: RtcUserId?,
        val isSendingVideo: Boolean,
        val isSelf: Boolean,
        val displayInitials: String,
        val colorIndex: Int,
        val isSpeaking: Boolean
    )

    /**
     * This group keeps its own dragState and drag callback, separate from the overlay's, and
     * setExpandedState lets code set isExpanded directly.
     */
    interface ParticipantGroupViewModel :
        ViewModel<ParticipantGroupViewModel.Args, ParticipantGroupViewModel.State> {
        class Args

        data class State(
            val participants: List<ParticipantViewModel>,
            val isExpanded: Boolean,
            val dragState: ExpandableLayout.ExpandedState,
            val activeSpeaker: ActiveSpeaker
        )

        fun onDragStateChanged(expandedState: ExpandableLayout.ExpandedState)
        fun setExpandedState(isExpanded: Boolean)
    }

    /**
     * Unlike the tap handlers, this takes the target VisibilityState directly, so any of the five
     * states can be requested.
     */
    fun onSystemRequestVisibilityChange(visibility: VisibilityState)

    fun onTogglePartyLockedTapped()
}
