package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.BunchParty
import live.bunch.bunchsdk.BunchPartyType
import live.bunch.bunchsdk.media.agora.RemoteVideoParticipant
import live.bunch.bunchsdk.media.agora.VideoController
import live.bunch.bunchsdk.metrics.GeneralScreenMetricsModelImpl
import live.bunch.bunchsdk.metrics.MetricsTracker
import live.bunch.bunchsdk.metrics.PartyEndSource
import live.bunch.bunchsdk.metrics.PartyMetricsModelImpl
import live.bunch.bunchsdk.metrics.ValidMetricsButton
import live.bunch.bunchsdk.metrics.ValidMetricsScreen
import live.bunch.bunchsdk.metrics.overlay.OverlayMetricsModelImpl
import live.bunch.bunchsdk.models.CameraType
import live.bunch.bunchsdk.models.GameSessionId
import live.bunch.bunchsdk.models.PartyMediaSettings
import live.bunch.bunchsdk.models.PartyMode
import live.bunch.bunchsdk.models.RtcUserId
import live.bunch.bunchsdk.platform.Navigator
import live.bunch.bunchsdk.repository.DeeplinkRepository
import live.bunch.bunchsdk.repository.ParticipantCoordinator
import live.bunch.bunchsdk.repository.PartyRepository
import live.bunch.bunchsdk.repository.PermissionState
import live.bunch.bunchsdk.repository.PermissionsManager
import live.bunch.bunchsdk.repository.SessionManager
import live.bunch.bunchsdk.repository.SystemPermission
import live.bunch.bunchsdk.repository.UserProfileRepository
import live.bunch.bunchsdk.tools.DisposeBag
import live.bunch.bunchsdk.tools.ListenerHandle
import live.bunch.bunchsdk.tools.ListenerSubject
import live.bunch.bunchsdk.tools.ListenerUtils
import live.bunch.bunchsdk.tools.disposedBy
import live.bunch.bunchsdk.tools.distinctUntilChanged
import live.bunch.bunchsdk.tools.map
import live.bunch.bunchsdk.tools.notNull
import live.bunch.bunchsdk.tools.toSingle
import live.bunch.bunchsdk.ui.components.expandablemodule.ExpandableLayout

internal class OverlayViewModelImpl(
  private val navArgs: OverlayViewModel.NavArgs,
  private val navigator: Navigator,
  private val deeplinkRepository: DeeplinkRepository,
  private val videoController: VideoController,
  private val partyRepository: PartyRepository,
  private val userProfileRepository: UserProfileRepository,
  private val permissionsManager: PermissionsManager,
  private val permissionsHelper: PermissionsHelper,
  private val sessionManager: SessionManager,
  private val participantCoordinator: ParticipantCoordinator,
  private val metricsTracker: MetricsTracker,
  private val gameKey: String
) : BaseViewModel<OverlayViewModel.NavArgs, OverlayViewModel.State>(navArgs), OverlayViewModel {

  private val lifecycle = DisposeBag()
  private val activeSpeakerLifecycle = DisposeBag()

  override val overlayMetricsModel = OverlayMetricsModelImpl(metricsTracker, gameKey)

  override val partyMetricsModel = PartyMetricsModelImpl(metricsTracker, gameKey, navArgs.partyStartSource)

  private val screenMetricsModel = GeneralScreenMetricsModelImpl(metricsTracker, gameKey, ValidMetricsScreen.OverlayScreen())

  override val mediaViewModel: MediaControlsViewModelImpl =
    MediaControlsViewModelImpl(navArgs.mediaArgs)

  override val participantsViewModel: OverlayViewModel.ParticipantGroupViewModel =
    ParticipantGroupViewModelImpl(navArgs.participantsGroupArgs)

  /**
   * The default state is built fresh on every access. Visibility starts from the nav args and
   * connection starts as false.
   */
  override val defaultState: OverlayViewModel.State get() = State(
    party = null,
    partyId = null,
    visibilityState = navArgs.initialVisibilityState,
    isConnected = false,
    isPartyLocked = false,
    mediaControlsArgs = mediaViewModel,
    mediaControlsState = mediaViewModel.defaultState,
    results = emptyList(),
    userProfile = null,
    requestVisibilityChange = null,
    websiteLink = "",
    expandedState = ExpandableLayout.ExpandedState.FULLY_EXPANDED,
    partyState = OverlayViewModel.PartyState.PASSIVE,
    bunchPartyType = BunchPartyType.VOICE_ONLY
  )

  init {
    screenMetricsModel.onEntered()

    // The connection flag follows only whether a session id exists, not whether a party is
    // present.
    ListenerUtils.combineLatest(
      (partyRepository::listenToCurrentParty)
        .map { it?.details?.id }
        .distinctUntilChanged(),
      sessionManager::listenToSessionId
    ) { partyId, sessionId ->
      updateState { copy(partyId = partyId, isConnected = sessionId != null) }
    }
      .disposedBy(lifecycle)

    (partyRepository::listenToCurrentParty)
      .notNull()
      .invoke { party ->
        updateState {
          copy(party = party)
        }
      }
      .disposedBy(lifecycle)

    ListenerUtils.combineLatest(
      (partyRepository::listenToCurrentParty)
        .notNull()
        .map { party ->
          val state = party.mediaSettings.toMediaControlsState()
          // The camera counts as enabled only in VOICE_AND_VIDEO parties. Any other party mode
          // keeps it off even when the media settings leave it enabled.
          state.copy(isCameraEnabled = state.isCameraEnabled &&
            (party.details.partyMode == PartyMode.VOICE_AND_VIDEO))
        }
        .distinctUntilChanged(),
      (permissionsManager::listenToCameraPermissionState).map { it == PermissionState.GRANTED },
      (permissionsManager::listenToMicPermissionState).map { it == PermissionState.GRANTED }
    ) { mediaControlsState, hasCameraPermission, hasMicPermission ->
      updateState {
        copy(
          mediaControlsState = mediaControlsState
        )
      }
      // Hardware is enabled only when both the state flag and the matching permission are true. A
      // revoked permission keeps the device off even while the UI flag stays on.
      updateMediaControllerState(mediaControlsState, hasCameraPermission = hasCameraPermission, hasMicPermission = hasMicPermission)
    }
      .disposedBy(lifecycle)

    // The website link keeps its previous value when createLink returns null. A null link
    // therefore never blanks an existing one.
    ListenerUtils.combineLatest(
      (partyRepository::listenToCurrentParty).notNull(),
      (partyRepository::listenToCurrentParty).map { it?.details?.id }
    ) { party, partyId ->
      updateState {
        copy(
          partyId = partyId,
          websiteLink = deeplinkRepository.createLink(party.details.id)?.websiteLink ?: websiteLink
        )
      }
    }
      .disposedBy(lifecycle)

    // Permission changes can only clear the camera flag, never set it. After a re-grant, the flag
    // stays off until the party settings or a toggle turn it back on.
    permissionsManager.listenToCameraPermissionState { permissionState ->
      updateState {
        copy(
          mediaControlsState = mediaControlsState.copy(
            isCameraEnabled = mediaControlsState.isCameraEnabled && permissionState == PermissionState.GRANTED
          )
        )
      }
    }
      .disposedBy(lifecycle)

    // Mic permission works the same way: losing it clears the flag, and regaining it does not
    // restore the flag.
    permissionsManager.listenToMicPermissionState { permissionState ->
      updateState {
        copy(
          mediaControlsState = mediaControlsState.copy(
            isMicrophoneEnabled = mediaControlsState.isMicrophoneEnabled && permissionState == PermissionState.GRANTED
          )
        )
      }
    }
      .disposedBy(lifecycle)

    // The hardware is updated from the current media state rather than a new one, so permission
    // changes apply without waiting for party settings to change.
    ListenerUtils.combineLatest(
      (permissionsManager::listenToCameraPermissionState).toSingle(),
      (permissionsManager::listenToMicPermissionState).toSingle()
    ) { cameraPermission, micPermission ->
      withState { currentState ->
        updateMediaControllerState(
          currentState.mediaControlsState,
          hasCameraPermission = cameraPermission == PermissionState.GRANTED,
          hasMicPermission = micPermission == PermissionState.GRANTED
        )
      }
    }
      .disposedBy(lifecycle)

    setupMetricsTracking()
  }

  override fun onBubbleTapped(isPinned: Boolean) {
    // The metrics event is sent before the state changes, together with the pinned flag.
    overlayMetricsModel.onOverlayStateChanged(OverlayViewModel.VisibilityState.EXPANDED_VIDEO, isPinned)

    updateState {
      copy(
        visibilityState = OverlayViewModel.VisibilityState.EXPANDED_VIDEO
      )
    }
  }

  override fun onCollapseTapped(isPinned: Boolean) {
    overlayMetricsModel.onOverlayStateChanged(OverlayViewModel.VisibilityState.COLLAPSED, isPinned)

    updateState {
      copy(
        visibilityState = OverlayViewModel.VisibilityState.COLLAPSED
      )
    }
  }

  override fun onEndCallTapped() {
    screenMetricsModel.GeneralButtonMetricsModelImpl(ValidMetricsButton.EndPartyButton()).onPressed()

    confirmLeaveParty(PartyEndSource.USER_LEAVE)
  }

  override fun onTogglePartyLockedTapped() {
    screenMetricsModel.GeneralButtonMetricsModelImpl(ValidMetricsButton.LockPartyButton()).onPressed()

    updateState {
      copy(
        isPartyLocked = !isPartyLocked
      )
    }
  }

  override fun turnOnMicAndCamTapped() {
    screenMetricsModel.GeneralButtonMetricsModelImpl(ValidMetricsButton.PermissionsOnMicCameraButton()).onPressed()

    permissionsHelper.requestPermissions(setOf(SystemPermission.MICROPHONE))
  }

  override fun onSystemRequestVisibilityChange(visibility: OverlayViewModel.VisibilityState) {
    // State changes only when the requested visibility differs from the current one.
    // requestVisibilityChange then records the value the system asked for.
    withState { currentState ->
      if (visibility != currentState.visibilityState) {
        updateState {
          copy(
            visibilityState = visibility,
            requestVisibilityChange = visibility
          )
        }
      }
    }
  }

  override fun onDragStateChanged(expandedState: ExpandableLayout.ExpandedState) {

    // Drag positions map to metrics: COLLAPSED reports EXPANDED_VIDEO and FULLY_EXPANDED reports
    // EXPANDED_MENU. Other positions log nothing but still update state.
    if (expandedState == ExpandableLayout.ExpandedState.COLLAPSED) {
      overlayMetricsModel.onOverlayStateChanged(OverlayViewModel.VisibilityState.EXPANDED_VIDEO)
    } else if (expandedState == ExpandableLayout.ExpandedState.FULLY_EXPANDED) {
      overlayMetricsModel.onOverlayStateChanged(OverlayViewModel.VisibilityState.EXPANDED_MENU)
    }

    // Collapsing resets partyState to PASSIVE. Every other position keeps the current partyState.
    updateState {
      copy(
        expandedState = expandedState,
        partyState = if (expandedState == ExpandableLayout.ExpandedState.COLLAPSED) OverlayViewModel.PartyState.PASSIVE else partyState
      )
    }
  }

  override fun onHangupGestured() {
    confirmLeaveParty(partyEndSource = PartyEndSource.USER_DRAG)
  }

  /**
   * Results become ConfirmLeave before the dialog opens. The callback then replaces them with
   * LeaveCanceled on cancel, or with LeaveDone once leaving succeeds.
   */
  private fun confirmLeaveParty(partyEndSource: PartyEndSource) {
    updateState {
      copy(results = listOf(ConfirmLeave))
    }
    navigator.confirmLeaveParty { confirmed ->
      if (confirmed) {
        // willLeaveParty is recorded before the leave request, so it is logged even when leaving
        // fails.
        partyMetricsModel.willLeaveParty(partyEndSource)
        doLeaveParty()
      } else {
        updateState {
          copy(results = listOf(LeaveCanceled))
        }
      }
    }
  }

  private fun doLeaveParty() {
    // The party and both permissions are read before leaveParty, so exit metrics describe the
    // party as it was at the moment of leaving.
    val leaveParty = partyRepository.currentParty()
    val leaveMicStatus = permissionsManager.currentMicPermission == PermissionState.GRANTED
    val leaveCameraStatus = permissionsManager.currentCameraPermission == PermissionState.GRANTED
    partyRepository
      .leaveParty(true) { error ->
        if (error == null || error is PartyRepository.Error.PartyNotFoundException || error is PartyRepository.Error.NotInPartyException) {
          if (leaveParty != null) {
            partyMetricsModel.onPartyExited(leaveParty, leaveMicStatus, leaveCameraStatus)
          }
          screenMetricsModel.onExited()
          videoController.leave()

          updateState {
            copy(results = listOf((LeaveDone)))
          }
        } else {
          // Any other error only shows a message. Results still hold ConfirmLeave, and the video
          // session is not left.
          navigator.showError("Failed to leave party", error)
        }
      }
  }

  private fun updateMediaControllerState(mediaControlsState: OverlayViewModel.MediaControlsViewModel.State, hasCameraPermission: Boolean, hasMicPermission: Boolean) {
    val localMedia = videoController.localMedia

    localMedia.setVideoEnabled(mediaControlsState.isCameraEnabled && hasCameraPermission)

    // switchCamera only toggles between cameras, so it is called only when the active camera
    // differs from the requested type. For example, if the front camera is in use and REAR is
    // requested, one switch is made. A matching camera is left alone, so repeated emissions do not
    // flip it back and forth.
    if ((localMedia.usingFrontCamera.state && mediaControlsState.cameraType != OverlayViewModel.CameraType.FRONT) ||
      (!localMedia.usingFrontCamera.state && mediaControlsState.cameraType != OverlayViewModel.CameraType.REAR)
    ) {
      localMedia.switchCamera()
    }

    localMedia.setMicrophoneEnabled(mediaControlsState.isMicrophoneEnabled && hasMicPermission)
    // Incoming audio is muted when the state says incoming audio is disabled.
    localMedia.setAllIncomingAudioMuted(!mediaControlsState.isIncomingAudioEnabled)
  }

  override fun cleanup() {
    // Clearing both bags drops the party, permission, metrics and per-participant listeners
    // registered by this view model.
    super.cleanup()
    lifecycle.clear()
    activeSpeakerLifecycle.clear()
  }

  override fun bunchPartyProgrammaticallyWantsToLeave(party: BunchParty, shouldPrompt: Boolean) {
    val currentParty = partyRepository.currentParty()

    // Requests for a party other than the current one are ignored. When there is no current party,
    // the ids differ and the request is dropped.
    if (currentParty?.details?.id != party.partyId) {
      return
    }

    if (shouldPrompt) {
      confirmLeaveParty(partyEndSource = PartyEndSource.DEVELOPER)
    } else {
      // Without a prompt, the leave starts at once and uses the same metrics order as a confirmed
      // prompt.
      partyMetricsModel.willLeaveParty(partyEndSource = PartyEndSource.DEVELOPER)
      doLeaveParty()
    }
  }

  private fun setupMetricsTracking() {

    // startedParty receives the party, whether mic permission is granted and whether camera
    // permission is granted, in that order.
    ListenerUtils.combineLatest(
      (partyRepository::listenToCurrentParty).notNull().toSingle(),
      (permissionsManager::listenToMicPermissionState).toSingle()
        .map { it == PermissionState.GRANTED },
      (permissionsManager::listenToCameraPermissionState).toSingle()
        .map { it == PermissionState.GRANTED },
      partyMetricsModel::startedParty
    ).disposedBy(lifecycle)

    (partyRepository::listenToCurrentParty).notNull()
      .invoke(partyMetricsModel::onPartyJoined)
      .disposedBy(lifecycle)

  }

  private fun PartyMediaSettings.toMediaControlsState(): OverlayViewModel.MediaControlsViewModel.State {
    return OverlayViewModel.MediaControlsViewModel.State(
      isMicrophoneEnabled = !this.micDisabled,
      isCameraEnabled = !this.cameraDisabled,
      isIncomingAudioEnabled = !this.muteOthers,
      cameraType = when (this.cameraType) {
        // An unspecified camera type defaults to FRONT.
        CameraType.CAMERA_TYPE_UNSPECIFIED -> OverlayViewModel.CameraType.FRONT
        CameraType.CAMERA_TYPE_FRONT -> OverlayViewModel.CameraType.FRONT
        CameraType.CAMERA_TYPE_REAR -> OverlayViewModel.CameraType.REAR
      }
    )
  }

  /**
   * Each flag is the inverse of its setting. A camera type read back from here is always FRONT or
   * REAR, never unspecified.
   */
  private fun OverlayViewModel.MediaControlsViewModel.State.toPartyMediaSettings(): PartyMediaSettings {
    return PartyMediaSettings(
      micDisabled = !this.isMicrophoneEnabled,
      cameraDisabled = !this.isCameraEnabled,
      cameraType = when (this.cameraType) {
        OverlayViewModel.CameraType.FRONT -> CameraType.CAMERA_TYPE_FRONT
        OverlayViewModel.CameraType.REAR -> CameraType.CAMERA_TYPE_REAR
      },
      muteOthers = !this.isIncomingAudioEnabled
    )
  }

  inner class MediaControlsViewModelImpl(args: OverlayViewModel.MediaControlsViewModel.Args) : BaseViewModel<OverlayViewModel.MediaControlsViewModel.Args, OverlayViewModel.MediaControlsViewModel.State>(args), OverlayViewModel.MediaControlsViewModel {
    public override val defaultState: OverlayViewModel.MediaControlsViewModel.State
      get() = OverlayViewModel.MediaControlsViewModel.State()

    override fun onToggleMicrophoneTapped() {
      partyMetricsModel.onMicToggled()
      screenMetricsModel.GeneralButtonMetricsModelImpl(ValidMetricsButton.ToggleMicButton()).onPressed()

      this@OverlayViewModelImpl.updateState {
        copy(
          mediaControlsState = mediaControlsState.copy(
            isMicrophoneEnabled = !mediaControlsState.isMicrophoneEnabled
          )
        )
      }
    }

    override fun onToggleCameraTapped() {
      partyMetricsModel.onCameraToggled()
      screenMetricsModel.GeneralButtonMetricsModelImpl(ValidMetricsButton.ToggleCameraButton()).onPressed()

      this@OverlayViewModelImpl.updateState {
        copy(
          mediaControlsState = mediaControlsState.copy(
            isCameraEnabled = !mediaControlsState.isCameraEnabled
          )
        )
      }
    }

    override fun onToggleIncomingAudioTapped() {
      screenMetricsModel.GeneralButtonMetricsModelImpl(ValidMetricsButton.ToggleSoundButton()).onPressed()

      updateMediaControlsState {
        copy(
          isIncomingAudioEnabled = !isIncomingAudioEnabled
        )
      }
    }

    override fun onSwitchCameraTapped() {
      screenMetricsModel.GeneralButtonMetricsModelImpl(ValidMetricsButton.FlipCameraButton()).onPressed()

      // Flipping maps REAR to FRONT and any other type to REAR.
      this@OverlayViewModelImpl.withState { currentState ->
        val cameraType = currentState.mediaControlsState.cameraType
        this@OverlayViewModelImpl.updateState {
          copy(
            mediaControlsState = currentState.mediaControlsState.copy(
              cameraType = if (cameraType == OverlayViewModel.CameraType.REAR) OverlayViewModel.CameraType.FRONT else OverlayViewModel.CameraType.REAR
            )
          )
        }
      }
    }

    private fun updateMediaControlsState(transform: OverlayViewModel.MediaControlsViewModel.State.() -> OverlayViewModel.MediaControlsViewModel.State) {
      this@OverlayViewModelImpl.updateState {
        copy(
          mediaControlsState = mediaControlsState.transform()
        )
      }
    }
  }

  inner class ParticipantGroupViewModelImpl(args: OverlayViewModel.ParticipantGroupViewModel.Args) : BaseViewModel<OverlayViewModel.ParticipantGroupViewModel.Args, OverlayViewModel.ParticipantGroupViewModel.State>(args), OverlayViewModel.ParticipantGroupViewModel {

    inner class ParticipantInfo constructor(val id: RtcUserId, val isActiveSpeaker: Boolean, val isSpeaking: Boolean, val isSendingVideo: Boolean, val isSelf: Boolean)

    init {
      /**
       * Participant rows are rebuilt whenever the participant list, party mode or party id
       * changes. The local row always comes first, followed by the remote rows in list order.
       */
      ListenerUtils.combineLatest(
        (participantCoordinator.participants::listen).distinctUntilChanged(),
        (partyRepository::listenToCurrentParty)
          .map { it?.details?.partyMode }
          .notNull()
          .distinctUntilChanged(),
        (partyRepository::listenToCurrentParty)
          .map { it?.details?.id }
          .notNull()
          .distinctUntilChanged()
      ) { remoteParticipants, _, _ ->
        // Drop the listeners of the previous participant set before rebuilding them
        activeSpeakerLifecycle.clear()
        // activeSpeakerLifecycle was cleared just before this, so only listeners for the new
        // participant set remain.
        updateState {
          copy(
            remoteParticipantArgs = listOf(getLocalListener()) + getRemoteListeners(remoteParticipants)
          )
        }
      }.disposedBy(lifecycle)
    }

    /**
     * The group starts expanded only when the initial visibility is EXPANDED_VIDEO or
     * EXPANDED_MENU.
     */
    override val defaultState: OverlayViewModel.ParticipantGroupViewModel.State
      get() = OverlayViewModel.ParticipantGroupViewModel.State(
        remoteParticipantArgs = emptyList(),
        isExpanded = navArgs.initialVisibilityState == OverlayViewModel.VisibilityState.EXPANDED_VIDEO || navArgs.initialVisibilityState == OverlayViewModel.VisibilityState.EXPANDED_MENU,
        expandedState = ExpandableLayout.ExpandedState.COLLAPSED,
        bunchActiveSpeaker = OverlayViewModel.ActiveSpeaker(null, false, false, "", 0, false)
      )

    var currentRemoteParticipant: RtcUserId? = null

    private fun getRemoteListeners(remoteParticipants: List<RemoteVideoParticipant>): List<((ParticipantInfo) -> Unit) -> ListenerHandle> {
      return remoteParticipants.map { remoteParticipant ->
        val participantSubject = ListenerSubject<ParticipantInfo?>(null)
        // A remote participant counts as sending video only once a first frame is also available.
        // Sending without a frame yields false.
        ListenerUtils.combineLatest(
          (remoteParticipant.id::listen).notNull().toSingle(),
          (remoteParticipant.isActiveSpeaker::listen).distinctUntilChanged(),
          (remoteParticipant.isSpeaking::listen).distinctUntilChanged(),
          (remoteParticipant.isFirstVideoFrameAvailable::listen).distinctUntilChanged(),
          (remoteParticipant.isSendingVideo::listen).distinctUntilChanged()
        ) { id, isActiveSpeaker, isSpeaking, isFirstFrameAvailable, isSending ->
          participantSubject.emit(
            ParticipantInfo(
              id, isActiveSpeaker, isSpeaking, isSending && isFirstFrameAvailable, false
            )
          )
        }.disposedBy(activeSpeakerLifecycle)
        (participantSubject::listen).notNull()
      }
    }

    private fun getLocalListener(): ((ParticipantInfo) -> Unit) -> ListenerHandle {
      val participantSubject = ListenerSubject<ParticipantInfo?>(null)
      // The local entry uses the fixed id "Self", is never the active speaker and has isSelf set.
      // Its video flag comes from the camera being enabled and a first frame being available.
      ListenerUtils.combineLatest(
        (videoController.localMedia.isSpeaking::listen).distinctUntilChanged(),
        (videoController.localMedia.isFirstVideoFrameAvailable::listen).distinctUntilChanged(),
        (videoController.localMedia.isCameraEnabled::listen).distinctUntilChanged()
      ) { isSpeaking, isFirstFrameAvailable, isSending ->
        participantSubject.emit(
          ParticipantInfo(RtcUserId("Self"), false, isSpeaking, isSending && isFirstFrameAvailable, true)
        )
      }.disposedBy(activeSpeakerLifecycle)
      return (participantSubject::listen).notNull()
    }

    override fun setExpandedState(isExpanded: Boolean) {
      updateState {
        copy(
          isExpanded = isExpanded
        )
      }
    }

    override fun onDragStateChanged(state: ExpandableLayout.ExpandedState) {
      updateState {
        copy(
          expandedState = state
        )
      }
    }
  }

  inner class SharePartyLinkActionListItemViewModelImpl : OverlayViewModel.SharePartyLinkActionListItemViewModel {
    override fun onTapped() {
      screenMetricsModel.GeneralButtonMetricsModelImpl(ValidMetricsButton.SharePartyLinkButton()).onPressed()

      // The result carries a snapshot of the whole overlay state taken at tap time.
      withState {
        updateState {
          copy(
            results = listOf(
              SharePartyLink(it)
            )
          )
        }
      }
    }
  }

  inner class OpenBunchActionListItemViewModelImpl : OverlayViewModel.OpenBunchActionListItemViewModel {
    override fun onTapped() {
      screenMetricsModel.GeneralButtonMetricsModelImpl(ValidMetricsButton.OpenBunchButton()).onPressed()

      withState {
        updateState {
          copy(
            results = listOf(
              OpenBunchApp(it)
            )
          )
        }
      }
    }
  }

  inner class ConnectWithBunchActionListItemViewModelImpl(
    val sessionId: GameSessionId
  ) : OverlayViewModel.ConnectWithBunchActionListItemViewModel {
    override fun onTapped() {
      screenMetricsModel.GeneralButtonMetricsModelImpl(ValidMetricsButton.LinkBunchAccountButton()).onPressed()

      withState {
        updateState {
          copy(
            results = listOf(
              ConnectWithBunch(
                it,
                sessionId
              )
            )
          )
        }
      }
    }
  }
}
