/*
 * Runs the in-party overlay. The init block subscribes to the current party, the session id, the
 * permission states and the auth state, and folds each emission into one OverlayViewModel.State
 * through updateState. It also pushes the merged media settings to the video controller's local
 * media. User actions such as taps, drags, the hangup gesture and a programmatic leave record a
 * metric first, then either update the state or go through a confirm-then-leave path that ends in
 * leaveParty and, on success, leaves the video session. The inner media, participant and
 * action-item view models write into the outer state and share its DisposeBags, which cleanup
 * clears.
 */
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
import live.bunch.bunchsdk.repository.listenToCurrentParty
import live.bunch.bunchsdk.repository.listenToSessionId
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

/**
 * The same gameKey and metricsTracker go to every metrics model, so all overlay events are tagged
 * with one game.
 */
internal class OverlayViewModelImpl(
  private val navArgs: OverlayViewModel.NavArgs,
  internal val navigator: Navigator,
  internal val deeplinkRepository: DeeplinkRepository,
  internal val videoController: VideoController,
  internal val partyRepository: PartyRepository,
  internal val userProfileRepository: UserProfileRepository,
  internal val permissionsManager: PermissionsManager,
  internal val permissionsHelper: PermissionsHelper,
  private val sessionManager: SessionManager,
  private val participantCoordinator: ParticipantCoordinator,
  private val metricsTracker: MetricsTracker,
  private val gameKey: String
) : BaseViewModel<OverlayViewModel.NavArgs, OverlayViewModel.State>(navArgs), OverlayViewModel {

  /**
   * Holds the party, permission, metrics and participant-group subscriptions made during
   * construction.
   */
  internal val lifecycle = DisposeBag()
  /**
   * Holds the per-participant combinations built by getRemoteListeners and localListener.
   */
  internal val activeSpeakerLifecycle = DisposeBag()
  internal val participantsLifecycle = DisposeBag()

  /**
   * Shares metricsTracker and gameKey with the other metrics models.
   */
  override val overlayMetricsModel = OverlayMetricsModelImpl(metricsTracker, gameKey)

  override val partyMetricsModel = PartyMetricsModelImpl(metricsTracker, gameKey, navArgs.partyStartSource)

  /**
   * onEntered is called from init and onExited after a successful leave, so each overlay screen
   * session is bracketed by the two.
   */
  private val screenMetricsModel = GeneralScreenMetricsModelImpl(metricsTracker, gameKey, ValidMetricsScreen.OverlayScreen())

  /**
   * Its tap handlers write mediaControlsState into the outer state through
   * this@OverlayViewModelImpl, so the outer State holds both this instance and the values it
   * shows.
   */
  override val mediaViewModel: MediaControlsViewModelImpl =
    MediaControlsViewModelImpl(navArgs.mediaArgs)

  override val participantsViewModel: OverlayViewModel.ParticipantGroupViewModel =
    ParticipantGroupViewModelImpl(navArgs.participantsGroupArgs)

  /**
   * A getter, so a fresh State is built on each read. Permission flags start null until a
   * permission listener emits, and canEndCall stays false until a session id arrives.
   */
  override val defaultState: OverlayViewModel.State get() = OverlayViewModel.State(
    partyCode = null,
    partyId = null,
    visibility = navArgs.initialVisibilityState,
    canEndCall = false,
    isPartyLocked = false,
    mediaControls = mediaViewModel,
    mediaControlsState = mediaViewModel.defaultState,
    actions = emptyList(),
    hasCameraPermission = null,
    hasMicPermission = null,
    currentUserName = "",
    dragState = ExpandableLayout.ExpandedState.FULLY_EXPANDED,
    partyState = OverlayViewModel.PartyState.PASSIVE,
    partyType = BunchPartyType.VOICE_ONLY
  )

  init {
    // Called first so the screen-entered metric precedes any party or permission callback that
    // init triggers.
    screenMetricsModel.onEntered()

    // distinctUntilChanged on the id means repeated emissions of the same party do not re-run the
    // update. canEndCall tracks only whether a session id exists; a session id going to null sets
    // it to false.
    ListenerUtils.combineLatest(
      (partyRepository::listenToCurrentParty)
        .map { it?.details?.id }
        .distinctUntilChanged(),
      sessionManager::listenToSessionId
    ) { partyId, sessionId ->
      updateState { copy(partyId = partyId?.value, canEndCall = sessionId != null) }
    }
      .disposedBy(lifecycle)

    (partyRepository::listenToCurrentParty)
      .notNull()
      .invoke { party ->
        updateState(PartyStateUpdater(party, this))
      }
      .disposedBy(lifecycle)

    // Media state comes from the party's settings, but the camera counts as enabled only in
    // VOICE_AND_VIDEO mode. For example, cameraDisabled = false in a voice-only party yields
    // isCameraEnabled = false.
    ListenerUtils.combineLatest(
      (partyRepository::listenToCurrentParty)
        .notNull()
        .map { party ->
          val state = toMediaControlsState(party.mediaSettings)
          // The copy runs before distinctUntilChanged, so a mode change that flips the derived
          // camera flag still gets through.
          state.copy(isCameraEnabled = state.isCameraEnabled &&
            (party.details.partyMode == PartyMode.VOICE_AND_VIDEO))
        }
        .distinctUntilChanged(),
      (permissionsManager::listenToCameraPermissionState).map { it == PermissionState.GRANTED },
      (permissionsManager::listenToMicPermissionState).map { it == PermissionState.GRANTED }
    ) { mediaControlsState, hasCameraPermission, hasMicPermission ->
      updateState {
        // Only mediaControlsState is stored here; the permission booleans affect the hardware call
        // below but are not written into the state.
        copy(
          mediaControlsState = mediaControlsState
        )
      }
      // Applies the settings to the device after storing them. A permission change alone re-runs
      // this with the last media state.
      updateMediaControllerState(mediaControlsState, hasCameraPermission = hasCameraPermission, hasMicPermission = hasMicPermission)
    }
      .disposedBy(lifecycle)

    // websiteLink keeps its previous value when createLink returns null or a link without a
    // websiteLink.
    ListenerUtils.combineLatest(
      (partyRepository::listenToCurrentParty).notNull(),
      (partyRepository::listenToCurrentParty).map { it?.details?.id }
    ) { party, partyId ->
      updateState {
        copy(
          partyId = partyId?.value,
          websiteLink = deeplinkRepository.createLink(party.details.id)?.websiteLink ?: websiteLink
        )
      }
    }
      .disposedBy(lifecycle)

    // The permission flags follow the permission manager. A denied-to-granted change turns the
    // device on and persists it.
    permissionsManager.listenToCameraPermissionState { permissionState ->
      updateState(CameraPermissionStateUpdater(permissionState, this))
    }
      .disposedBy(lifecycle)

    permissionsManager.listenToMicPermissionState { permissionState ->
      updateState(MicPermissionStateUpdater(permissionState, this))
    }
      .disposedBy(lifecycle)

    // Reads mediaControlsState from the state at that moment through withState rather than from a
    // party emission, then applies it with these permission results.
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

    // The action list follows the party's game session and the auth state.
    combineLatestInto(
      (partyRepository::listenToCurrentParty).map(GameSessionIdSelector),
      AuthStateListenerRef(sessionManager)
    ) { values, index, emitted -> ActionListCombineCallback(values, index, emitted, this) }
      .disposedBy(lifecycle)

    // The current user's name comes from the profile of the party's account.
    combineLatestInto(
      (partyRepository::listenToCurrentParty).notNull(),
      UserProfileListenerRef(partyRepository).map(ProfilesByAccountIdMapper)
    ) { values, index, emitted -> PartyProfilesCombineCallback(values, index, emitted, this) }
      .disposedBy(lifecycle)

    // Opening the overlay asks once for the permissions that are missing.
    combineLatestInto(
      (permissionsManager::listenToCameraPermissionState).toSingle(),
      (permissionsManager::listenToMicPermissionState).toSingle()
    ) { values, index, emitted -> PermissionPromptCombineCallback(values, index, emitted, this) }
      .disposedBy(lifecycle)

    // Runs last, after the state-building subscriptions are registered.
    setupMetricsTracking()
  }

  /**
   * Subscribes each source with the slot callback that [callback] makes for its index; all slots
   * share one values/emitted pair, the combine-latest form that the *CombineCallback classes
   * are written for.
   */
  @Suppress("UNCHECKED_CAST")
  internal fun combineLatestInto(
    vararg sources: (Nothing) -> ListenerHandle,
    callback: (values: Array<Any?>, index: Int, emitted: Array<Int?>) -> (Any?) -> Unit
  ): ListenerHandle {
    // One slot per source, each null until that source emits; every slot callback from callback
    // sees these same two arrays.
    val values = arrayOfNulls<Any?>(sources.size)
    val emitted = arrayOfNulls<Int>(sources.size)
    // Sources are typed as (Nothing) -> ListenerHandle so any listener reference fits. The cast
    // lets each one take the untyped slot callback for its index.
    val handles = sources.mapIndexed { index, source ->
      (source as ((Any?) -> Unit) -> ListenerHandle)(callback(values, index, emitted))
    }
    // The combined handle removes every source's subscription, so one disposedBy call covers all
    // of them. For example, three sources give three handles removed together.
    return ListenerHandle { handles.forEach { it.remove() } }
  }

  /**
   * The metric records the target visibility and pin state before the state changes.
   */
  override fun onBubbleTapped(isPinned: Boolean) {
    overlayMetricsModel.onOverlayStateChanged(OverlayViewModel.VisibilityState.EXPANDED_VIDEO, isPinned)

    updateState(BubbleExpandedVideo)
  }

  /**
   * Records COLLAPSED with the pin state, then applies BubbleCollapsed.
   */
  override fun onCollapseTapped(isPinned: Boolean) {
    overlayMetricsModel.onOverlayStateChanged(OverlayViewModel.VisibilityState.COLLAPSED, isPinned)

    updateState(BubbleCollapsed)
  }

  /**
   * Goes through the confirmation dialog with USER_LEAVE as the end source.
   */
  override fun onEndCallTapped() {
    screenMetricsModel.GeneralButtonMetricsModelImpl(ValidMetricsButton.EndPartyButton()).onPressed()

    confirmLeaveParty(PartyEndSource.USER_LEAVE)
  }

  /**
   * The button metric is recorded before the lock toggle is applied to the state.
   */
  override fun onTogglePartyLockedTapped() {
    screenMetricsModel.GeneralButtonMetricsModelImpl(ValidMetricsButton.LockPartyButton()).onPressed()

    updateState(TogglePartyLockedUpdate)
  }

  /**
   * Only asks for both permissions; the results reach the state through the permission listeners
   * set up in init.
   */
  override fun turnOnMicAndCamTapped() {
    screenMetricsModel.GeneralButtonMetricsModelImpl(ValidMetricsButton.PermissionsOnMicCameraButton()).onPressed()

    permissionsHelper.requestPermissions(setOf(SystemPermission.MICROPHONE, SystemPermission.CAMERA))
  }

  override fun onSystemRequestVisibilityChange(visibility: OverlayViewModel.VisibilityState) {
    // State changes only when the requested visibility differs from the current one.
    withState { currentState ->
      if (visibility != currentState.visibility) {
        updateState(VisibilityStateUpdate(visibility))
      }
    }
  }

  /**
   * A COLLAPSED drag is logged as EXPANDED_VIDEO and a FULLY_EXPANDED drag as EXPANDED_MENU; any
   * other drag state logs nothing.
   */
  override fun onDragStateChanged(expandedState: ExpandableLayout.ExpandedState) {

    if (expandedState == ExpandableLayout.ExpandedState.COLLAPSED) {
      overlayMetricsModel.onOverlayStateChanged(OverlayViewModel.VisibilityState.EXPANDED_VIDEO)
    } else if (expandedState == ExpandableLayout.ExpandedState.FULLY_EXPANDED) {
      overlayMetricsModel.onOverlayStateChanged(OverlayViewModel.VisibilityState.EXPANDED_MENU)
    }

    // Collapsing resets partyState to PASSIVE, while other drag states keep the current
    // partyState.
    updateState {
      copy(
        dragState = expandedState,
        partyState = if (expandedState == ExpandableLayout.ExpandedState.COLLAPSED) OverlayViewModel.PartyState.PASSIVE else partyState
      )
    }
  }

  /**
   * Same confirmation path as the end-call button, but reported as USER_DRAG.
   */
  override fun onHangupGestured() {
    confirmLeaveParty(partyEndSource = PartyEndSource.USER_DRAG)
  }

  /**
   * The confirmation shows before the dialog opens. Cancelling clears it, and leaving hides the
   * overlay once the party is left.
   */
  private fun confirmLeaveParty(partyEndSource: PartyEndSource) {
    updateState(ConfirmLeavePartyShown)
    navigator.confirmLeaveParty { confirmed ->
      if (confirmed) {
        // The leave intent is recorded before leaveParty is requested, so it is logged even if
        // leaving later fails.
        partyMetricsModel.willLeaveParty(partyEndSource)
        doLeaveParty()
      } else {
        updateState(ConfirmLeavePartyDismissed)
      }
    }
  }

  private fun doLeaveParty() {
    // The party and both permission flags are captured before leaveParty runs, so the exit metric
    // reports them as they were when leaving began.
    val leaveParty = partyRepository.currentParty()
    val leaveMicStatus = permissionsManager.currentMicPermission == PermissionState.GRANTED
    val leaveCameraStatus = permissionsManager.currentCameraPermission == PermissionState.GRANTED
    partyRepository
      .leaveParty(true) { error ->
        if (error == null || error is PartyRepository.Error.PartyNotFoundException || error is PartyRepository.Error.NotInPartyException) {
          // With no current party at leave time, the party-exit metric is skipped, but the screen
          // exit and video leave still run.
          if (leaveParty != null) {
            partyMetricsModel.onPartyExited(leaveParty, leaveMicStatus, leaveCameraStatus)
          }
          screenMetricsModel.onExited()
          videoController.leave()

          updateState(LeavePartyHidden)
        } else {
          // Any other error only shows a message, and the video session is not left.
          navigator.showError("Failed to leave party", error)
        }
      }
  }

  /**
   * Each device flag needs both the state flag and the permission. For example, isCameraEnabled =
   * true without camera permission disables video.
   */
  internal fun updateMediaControllerState(mediaControlsState: OverlayViewModel.MediaControlsViewModel.State, hasCameraPermission: Boolean, hasMicPermission: Boolean) {
    val localMedia = videoController.localMedia

    localMedia.setVideoEnabled(mediaControlsState.isCameraEnabled && hasCameraPermission)

    // switchCamera toggles, so it is called only when the active camera differs from cameraType.
    // Front active with REAR requested switches; front active with FRONT requested does nothing.
    if ((localMedia.usingFrontCamera.state && mediaControlsState.cameraType != OverlayViewModel.CameraType.FRONT) ||
      (!localMedia.usingFrontCamera.state && mediaControlsState.cameraType != OverlayViewModel.CameraType.REAR)
    ) {
      localMedia.switchCamera()
    }

    localMedia.setMicrophoneEnabled(mediaControlsState.isMicrophoneEnabled && hasMicPermission)
    // Incoming audio is the inverse of the state flag: isIncomingAudioEnabled = false mutes every
    // remote stream.
    localMedia.setAllIncomingAudioMuted(!mediaControlsState.isIncomingAudioEnabled)
  }

  override fun cleanup() {
    // Clearing the bags drops the party, permission, metrics and per-participant listeners
    // registered by this view model.
    super.cleanup()
    lifecycle.clear()
    activeSpeakerLifecycle.clear()
    participantsLifecycle.clear()
  }

  /**
   * Requests for any party other than the current one are ignored, including when there is no
   * current party.
   */
  override fun bunchPartyProgrammaticallyWantsToLeave(party: BunchParty, shouldPrompt: Boolean) {
    val currentParty = partyRepository.currentParty()

    if (currentParty?.details?.id != party.partyId) {
      return
    }

    // Both branches report DEVELOPER. Without a prompt, willLeaveParty is called here because the
    // confirmation callback that would otherwise record it is skipped.
    if (shouldPrompt) {
      confirmLeaveParty(partyEndSource = PartyEndSource.DEVELOPER)
    } else {
      partyMetricsModel.willLeaveParty(partyEndSource = PartyEndSource.DEVELOPER)
      doLeaveParty()
    }
  }

  /**
   * onPartyEntered is fed by the toSingle forms of the party and permission listeners, while
   * onPartyChanged below receives every non-null party emission.
   */
  private fun setupMetricsTracking() {

    // onPartyEntered receives the party, whether mic permission is granted and whether camera
    // permission is granted, in that order.
    ListenerUtils.combineLatest(
      (partyRepository::listenToCurrentParty).notNull().toSingle(),
      (permissionsManager::listenToMicPermissionState).toSingle()
        .map { it == PermissionState.GRANTED },
      (permissionsManager::listenToCameraPermissionState).toSingle()
        .map { it == PermissionState.GRANTED },
      partyMetricsModel::onPartyEntered
    ).disposedBy(lifecycle)

    (partyRepository::listenToCurrentParty).notNull()
      .invoke(partyMetricsModel::onPartyChanged)
      .disposedBy(lifecycle)

  }

  /**
   * Settings store disabled flags and the state stores enabled flags, so each one is negated.
   * CAMERA_TYPE_UNSPECIFIED is treated as FRONT.
   */
  internal fun toMediaControlsState(settings: PartyMediaSettings): OverlayViewModel.MediaControlsViewModel.State {
    return OverlayViewModel.MediaControlsViewModel.State(
      isMicrophoneEnabled = !settings.micDisabled,
      isCameraEnabled = !settings.cameraDisabled,
      isIncomingAudioEnabled = !settings.muteOthers,
      cameraType = when (settings.cameraType) {
        CameraType.CAMERA_TYPE_UNSPECIFIED -> OverlayViewModel.CameraType.FRONT
        CameraType.CAMERA_TYPE_FRONT -> OverlayViewModel.CameraType.FRONT
        CameraType.CAMERA_TYPE_REAR -> OverlayViewModel.CameraType.REAR
      }
    )
  }

  /**
   * Reverses toMediaControlsState, but not exactly: UNSPECIFIED becomes FRONT and then maps back
   * to CAMERA_TYPE_FRONT.
   */
  internal fun toPartyMediaSettings(state: OverlayViewModel.MediaControlsViewModel.State): PartyMediaSettings {
    return PartyMediaSettings(
      micDisabled = !state.isMicrophoneEnabled,
      cameraDisabled = !state.isCameraEnabled,
      cameraType = when (state.cameraType) {
        OverlayViewModel.CameraType.FRONT -> CameraType.CAMERA_TYPE_FRONT
        OverlayViewModel.CameraType.REAR -> CameraType.CAMERA_TYPE_REAR
      },
      muteOthers = !state.isIncomingAudioEnabled
    )
  }

  /**
   * An inner class, so its handlers reach the outer metrics models and the outer state.
   */
  inner class MediaControlsViewModelImpl(args: OverlayViewModel.MediaControlsViewModel.Args) : BaseViewModel<OverlayViewModel.MediaControlsViewModel.Args, OverlayViewModel.MediaControlsViewModel.State>(args), OverlayViewModel.MediaControlsViewModel {
    public override val defaultState: OverlayViewModel.MediaControlsViewModel.State
      get() = OverlayViewModel.MediaControlsViewModel.State()

    /**
     * The party metric and the button metric are both recorded before the toggle handler updates
     * the outer state.
     */
    override fun onToggleMicrophoneTapped() {
      partyMetricsModel.onMicToggled()
      screenMetricsModel.GeneralButtonMetricsModelImpl(ValidMetricsButton.ToggleMicButton()).onPressed()

      this@OverlayViewModelImpl.updateState(MediaMicrophoneToggleHandler(this@OverlayViewModelImpl))
    }

    override fun onToggleCameraTapped() {
      partyMetricsModel.onCameraToggled()
      screenMetricsModel.GeneralButtonMetricsModelImpl(ValidMetricsButton.ToggleCameraButton()).onPressed()

      this@OverlayViewModelImpl.updateState(MediaCameraToggleHandler(this@OverlayViewModelImpl))
    }

    /**
     * Unlike the mic and camera toggles, this goes through updateMediaControlsState, which
     * replaces only mediaControlsState inside the outer state.
     */
    override fun onToggleIncomingAudioTapped() {
      screenMetricsModel.GeneralButtonMetricsModelImpl(ValidMetricsButton.ToggleSoundButton()).onPressed()

      updateMediaControlsState(MediaIncomingAudioToggleHandler(this@OverlayViewModelImpl))
    }

    /**
     * The handler receives the current outer state through withState instead of transforming it.
     */
    override fun onSwitchCameraTapped() {
      screenMetricsModel.GeneralButtonMetricsModelImpl(ValidMetricsButton.FlipCameraButton()).onPressed()

      this@OverlayViewModelImpl.withState(SwitchCameraTapHandler(this@OverlayViewModelImpl))
    }

    /**
     * Applies the transform to the outer state's mediaControlsState and leaves every other field
     * unchanged.
     */
    private fun updateMediaControlsState(transform: OverlayViewModel.MediaControlsViewModel.State.() -> OverlayViewModel.MediaControlsViewModel.State) {
      this@OverlayViewModelImpl.updateState {
        copy(
          mediaControlsState = mediaControlsState.transform()
        )
      }
    }
  }

  /**
   * Builds the participant list from remote participants, the party's RTC-to-account mapping and
   * the own account, as described in its init.
   */
  inner class ParticipantGroupViewModelImpl(args: OverlayViewModel.ParticipantGroupViewModel.Args) : BaseViewModel<OverlayViewModel.ParticipantGroupViewModel.Args, OverlayViewModel.ParticipantGroupViewModel.State>(args), OverlayViewModel.ParticipantGroupViewModel {

    /**
     * isSendingVideo already combines sending with first-frame availability, and isSelf marks the
     * local entry.
     */
    inner class ParticipantInfo(val id: RtcUserId, val isActiveSpeaker: Boolean, val isSpeaking: Boolean, val isSendingVideo: Boolean, val isSelf: Boolean)

    init {
      /**
       * The participants and the active speaker are rebuilt whenever the remote participants, the
       * party's RTC user to account map or the own account change (slots 0, 1 and 2 of
       * CombineLatestEmitter).
       */
      combineLatestInto(
        ParticipantsListenerReference(participantCoordinator.participants),
        (partyRepository::listenToCurrentParty).map(PartyToRtcAccountMap).notNull().distinctUntilChanged(),
        (partyRepository::listenToCurrentParty).map(PartyToAccountId).notNull().distinctUntilChanged()
      ) { values, index, emitted -> CombineLatestEmitter(values, index, emitted, this@OverlayViewModelImpl, this) }
        .disposedBy(lifecycle)
    }

    /**
     * isExpanded starts true only when the initial visibility is EXPANDED_VIDEO or EXPANDED_MENU.
     * The active speaker starts as an empty placeholder.
     */
    override val defaultState: OverlayViewModel.ParticipantGroupViewModel.State
      get() = OverlayViewModel.ParticipantGroupViewModel.State(
        participants = emptyList(),
        isExpanded = navArgs.initialVisibilityState == OverlayViewModel.VisibilityState.EXPANDED_VIDEO || navArgs.initialVisibilityState == OverlayViewModel.VisibilityState.EXPANDED_MENU,
        dragState = ExpandableLayout.ExpandedState.COLLAPSED,
        activeSpeaker = OverlayViewModel.ActiveSpeaker(null, false, false, "", 0, false)
      )

    var currentRemoteParticipant: RtcUserId? = null

    /**
     * Each remote participant gets its own subject seeded with null. notNull means listeners see
     * nothing until all five of that participant's flags have combined once. For example, sending
     * video without a first frame yields isSendingVideo = false.
     */
    internal fun getRemoteListeners(remoteParticipants: List<RemoteVideoParticipant>): List<((ParticipantInfo) -> Unit) -> ListenerHandle> {
      return remoteParticipants.map { remoteParticipant ->
        val participantSubject = ListenerSubject<ParticipantInfo?>(null)
        ListenerUtils.combineLatest(
          (remoteParticipant.id::addListener).notNull().toSingle(),
          (remoteParticipant.isActiveSpeaker::addListener).distinctUntilChanged(),
          (remoteParticipant.isSpeaking::addListener).distinctUntilChanged(),
          (remoteParticipant.isFirstVideoFrameAvailable::addListener).distinctUntilChanged(),
          (remoteParticipant.isSendingVideo::addListener).distinctUntilChanged()
        ) { id, isActiveSpeaker, isSpeaking, isFirstFrameAvailable, isSending ->
          participantSubject.emit(
            ParticipantInfo(
              id, isActiveSpeaker, isSpeaking, isSending && isFirstFrameAvailable, false
            )
          )
        }.disposedBy(activeSpeakerLifecycle)
        (participantSubject::addListener).notNull()
      }
    }

    /**
     * A getter, so each read creates a new subject and a new combination registered in
     * activeSpeakerLifecycle.
     */
    internal val localListener: ((ParticipantInfo) -> Unit) -> ListenerHandle get() {
      val participantSubject = ListenerSubject<ParticipantInfo?>(null)
      // The local entry uses the fixed id "SELF" of the local participant view model, is never the
      // active speaker and has isSelf set.
      // Its video flag comes from the camera being enabled and a first frame being available.
      ListenerUtils.combineLatest(
        (videoController.localMedia.isSpeaking::addListener).distinctUntilChanged(),
        (videoController.localMedia.isFirstVideoFrameAvailable::addListener).distinctUntilChanged(),
        (videoController.localMedia.isCameraEnabled::addListener).distinctUntilChanged()
      ) { isSpeaking, isFirstFrameAvailable, isSending ->
        participantSubject.emit(
          ParticipantInfo(RtcUserId.AgoraUserId("SELF"), false, isSpeaking, isSending && isFirstFrameAvailable, true)
        )
      }.disposedBy(activeSpeakerLifecycle)
      // Like the remote listeners, this emits only after the first combined value replaces the
      // null seed.
      return (participantSubject::addListener).notNull()
    }

    override fun setExpandedState(isExpanded: Boolean) {
      updateState {
        copy(
          isExpanded = isExpanded
        )
      }
    }

    /**
     * Sets only this group's dragState; the outer onDragStateChanged keeps its own dragState and
     * handles metrics.
     */
    override fun onDragStateChanged(state: ExpandableLayout.ExpandedState) {
      updateState {
        copy(
          dragState = state
        )
      }
    }
  }

  /**
   * An inner class so the tap handler can read the outer state and use the screen metrics model.
   */
  inner class SharePartyLinkActionListItemViewModelImpl : OverlayViewModel.SharePartyLinkActionListItemViewModel {
    override fun onTapped() {
      screenMetricsModel.GeneralButtonMetricsModelImpl(ValidMetricsButton.SharePartyLinkButton()).onPressed()

      // The link is made from the party code in the state at tap time, then shared.
      withState(SharePartyLinkStateHandler(this@OverlayViewModelImpl))
    }
  }

  /**
   * Records the button metric, then acts on the current outer state through OpenBunchTapHandler.
   */
  inner class OpenBunchActionListItemViewModelImpl : OverlayViewModel.OpenBunchActionListItemViewModel {
    override fun onTapped() {
      screenMetricsModel.GeneralButtonMetricsModelImpl(ValidMetricsButton.OpenBunchButton()).onPressed()

      withState(OpenBunchTapHandler(this@OverlayViewModelImpl))
    }
  }

  /**
   * Carries the game session id of the action it represents and passes itself to the handler along
   * with the view model.
   */
  inner class ConnectWithBunchActionListItemViewModelImpl(
    val sessionId: GameSessionId
  ) : OverlayViewModel.ConnectWithBunchActionListItemViewModel {
    override fun onTapped() {
      screenMetricsModel.GeneralButtonMetricsModelImpl(ValidMetricsButton.LinkBunchAccountButton()).onPressed()

      withState(ConnectWithBunchTapHandler(this@OverlayViewModelImpl, this))
    }
  }
}
