/*
 * Hosts the in-call overlay, which switches between a draggable bubble, a bookmark and an expanded
 * panel. It renders OverlayViewModel state into views and sends taps, gestures and drag changes
 * back to the view model. onBindView wires listeners once and registers three child bindings:
 * MediaControlsBinding for button clicks, BubbleBinding for the collapsed bubble's active-speaker
 * content, and ParticipantsGroupBinding for the expanded participant slots. The last two are both
 * driven by the same participantsViewModel. onStateUpdated runs for every state, picks a
 * visibility and may start one of two animated transitions guarded by isInOverlayTransition.
 * Listener registrations on OverlayViewProxy are collected in disposeBag and cleared in onDestroy,
 * which also clears the keep-screen-on flag set in onCreate.
 */
package live.bunch.bunchsdk.ui

import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.content.ContextCompat
import androidx.core.view.GestureDetectorCompat
import androidx.core.view.children

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

import live.bunch.bunchsdk.BunchOverlay
import live.bunch.bunchsdk.BunchPartyType
import live.bunch.bunchsdk.R
import live.bunch.bunchsdk.databinding.FragmentOverlayBinding
import live.bunch.bunchsdk.databinding.ViewMissingPermissionOverlayBinding
import live.bunch.bunchsdk.databinding.ViewPartyActionListItemBinding
import live.bunch.bunchsdk.databinding.ViewPartyParticipantBinding
import live.bunch.bunchsdk.databinding.ViewPassiveStateCtaBinding
import live.bunch.bunchsdk.internal.BunchAppChannel
import live.bunch.bunchsdk.internal.FeatureFlags
import live.bunch.bunchsdk.internal.OverlayViewProxy
import live.bunch.bunchsdk.media.agora.VideoViewProvider
import live.bunch.bunchsdk.metrics.PartyStartSource
import live.bunch.bunchsdk.models.PartyDetails
import live.bunch.bunchsdk.tools.DisposeBag
import live.bunch.bunchsdk.tools.disposedBy
import live.bunch.bunchsdk.ui.components.expandablemodule.AdaptativeExpandableLayout
import live.bunch.bunchsdk.ui.components.expandablemodule.ExpandableLayout
import live.bunch.bunchsdk.ui.components.overlay.BubbleOverlayView
import live.bunch.bunchsdk.ui.components.overlay.OverlayContentBubble
import live.bunch.bunchsdk.ui.components.overlay.OverlayEventsListener
import live.bunch.bunchsdk.ui.tools.ParticipantColor
import live.bunch.bunchsdk.ui.tools.Quadrant
import live.bunch.bunchsdk.ui.tools.RecyclerViewBuilderContext.LayoutCreator
import live.bunch.bunchsdk.ui.tools.bindEnabledState
import live.bunch.bunchsdk.ui.tools.build
import live.bunch.bunchsdk.ui.tools.containsMotionEvent
import live.bunch.bunchsdk.ui.tools.dip
import live.bunch.bunchsdk.ui.tools.getBunchTheme
import live.bunch.bunchsdk.ui.tools.isNightMode
import live.bunch.bunchsdk.ui.tools.setStartDrawable
import live.bunch.bunchsdk.ui.tools.tint
import live.bunch.bunchsdk.ui.tools.updateItems
import live.bunch.bunchsdk.viewmodel.OverlayViewModel

import kotlin.math.abs

/**
 * The type parameters tie the fragment to OverlayViewModel, its NavArgs (rebuilt from the fragment
 * arguments by toNavArgs) and its State, which arrives in onStateUpdated.
 */
internal class OverlayFragment :
    BaseFragment<OverlayViewModel, OverlayViewModel.NavArgs, OverlayViewModel.State>() {

    /**
     * Keys shared by toBundle and toNavArgs, so both sides must use the same constants. The
     * class-name prefix keeps them apart from other keys in the same arguments Bundle.
     */
    object BundleKeys {
        private const val PREFIX = "live.bunch.bunchsdk.ui.OverlayFragment"
        const val ARG_INITIAL_VISIBILITY_STATE = "${PREFIX}_ARG_INITIAL_VISIBILITY_STATE"
        const val ARG_SHOULD_ASK_TO_CONFIRM_JOIN = "${PREFIX}_ARG_SHOULD_ASK_TO_CONFIRM_JOIN"
        const val ARG_PARTY_START_SOURCE = "${PREFIX}_ARG_PARTY_START_SOURCE"
    }

    /**
     * Set in createRootView and never reassigned in this class. Methods that may run without it
     * read it with ?: return, while the getters below use !! and so require it to exist.
     */
    private var binding: FragmentOverlayBinding? = null

    /**
     * Holds the OverlayViewProxy listener registrations made in onBindView; it is cleared in
     * onDestroy.
     */
    private val disposeBag = DisposeBag()

    private val permissionsLayoutBinding: ViewMissingPermissionOverlayBinding
        get() = binding!!.missingPermissionOverlay

    private val passiveStateCtaBinding: ViewPassiveStateCtaBinding
        get() = binding!!.passiveOverlay

    /**
     * Looked up by id inside expandedOverlayContent on every access. Its progress is mirrored,
     * inverted, into largeParticipantsMotionLayout.
     */
    private val motionLayout: MotionLayout
        get() = binding!!.expandedOverlayContent.findViewById(R.id.motion_layout)!!

    private val bunchAppChannel: BunchAppChannel
        get() = core.bunchAppChannel

    /**
     * Supplies the texture views and local or remote rendering used by both the bubble and the
     * participant slots.
     */
    val videoViewProvider: VideoViewProvider
        get() = core.videoViewProvider

    /**
     * Written by onStateUpdated and read by each participant slot's binding, which blanks the
     * initials placeholder while it is true. A slot sees whatever value the latest fragment state
     * left at the moment of its own update.
     */
    var shouldShowPassiveState = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Keeps the host activity's screen awake for the fragment's lifetime; onDestroy clears the
        // same flag, so the two calls must stay paired.
        requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun createRootView(context: Context): ViewGroup {
        binding = FragmentOverlayBinding.inflate(layoutInflater).apply {
            // Makes resizableContent clip its children to its outline.
            resizableContent.clipToOutline = true
        }

        return binding!!.root
    }

    override fun onStop() {
        super.onStop()

        // Tells the app channel the overlay is not visible whenever the fragment stops.
        // onStateUpdated sends true again on the next expanded or collapsed state.
        bunchAppChannel.sendOverlayVisibility(false)
    }

    override fun onDestroy() {
        super.onDestroy()

        disposeBag.clear()

        requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun createViewModel(): OverlayViewModel =
        with(core) {
            // Builds the view model from the fragment arguments through toNavArgs.
            // requireArguments throws if the fragment has no arguments, while absent keys fall
            // back to NavArgs defaults.
            getViewModels().overlayViewModel(requireArguments().toNavArgs())
        }

    /**
     * Wires listeners and child bindings once per view; rendering of each state happens separately
     * in onStateUpdated.
     */
    override fun onBindView(viewModel: OverlayViewModel) {
        // dark mode detection
        val isDarkMode =
            when (requireContext().resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                Configuration.UI_MODE_NIGHT_NO -> false // Night mode is not active, we're using the light theme
                Configuration.UI_MODE_NIGHT_YES -> true // Night mode is active, we're using dark theme
                else -> false // Should not be here, but just in case.
            }

        // report the overlay initialization to the metrics
        viewModel.overlayMetricsModel.onOverlayInitialized(isDarkMode)

        // participantsViewModel is registered twice, under the BubbleBinding and
        // ParticipantsGroupBinding tags, so one view model feeds both the collapsed bubble and the
        // expanded slots. The distinct tags keep the two registrations separate.
        addOrReplaceChildViewModel(
            viewModel.participantsViewModel,
            BubbleBinding(),
            "BubbleBinding"
        )
        addOrReplaceChildViewModel(
            viewModel.mediaViewModel,
            MediaControlsBinding(),
            "MediaControlsBinding"
        )
        addOrReplaceChildViewModel(
            viewModel.participantsViewModel,
            ParticipantsGroupBinding(),
            "ParticipantsGroupBinding"
        )

        // The child bindings are registered before this check, so they exist even when the root
        // binding is missing; everything below needs it.
        val binding = binding ?: return

        // Action list: each ActionListItemViewModel row is a button inflated from its own layout,
        // then given text and icon according to its subtype.
        binding.module.recyclerView.build {
            addLayout(
                LayoutCreator<AppCompatButton, OverlayViewModel.ActionListItemViewModel>().apply {
                    create {
                        val root = ViewPartyActionListItemBinding.inflate(layoutInflater).root
                        root.layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        ).apply {
                            // Only a bottom margin is set, so rows stack with 8.dip of space below
                            // each one.
                            setMargins(0, 0, 0, 8.dip)
                        }
                        root
                    }

                    // Runs for every bound row. Subtypes not listed here get no text or icon from
                    // this block but still receive the click handler below.
                    bind { view, itemViewModel ->
                        when (itemViewModel) {
                            is OverlayViewModel.ConnectWithBunchActionListItemViewModel -> {
                                view.text = getString(R.string.action_connect_with_bunch)
                                view.setStartDrawable(R.drawable.ic_action_connect_with_bunch)
                            }

                            is OverlayViewModel.OpenBunchActionListItemViewModel -> {
                                view.text = getString(R.string.action_open_bunch)
                                view.setStartDrawable(R.drawable.ic_action_connect_with_bunch)
                            }

                            is OverlayViewModel.SharePartyLinkActionListItemViewModel -> {
                                view.text = getString(R.string.action_share_party_link)
                                // The share icon is tinted with the button's default text color so
                                // it matches the label; the other two icons are set without a
                                // tint.
                                view.setStartDrawable(
                                    R.drawable.ic_action_share,
                                    view.textColors.defaultColor
                                )
                            }

                            else -> {}
                        }

                        // The listener is replaced on every bind, so a recycled button always
                        // calls the item it currently shows.
                        view.setOnClickListener {
                            itemViewModel.onTapped()
                        }
                    }
                }.toLayout(OverlayViewModel.ActionListItemViewModel::class.java)
            )
        }

        val expandedOverlay = binding.expandedOverlay
        // Starts hidden. transitionToExpandedOverlay only runs while the bubble is visible and
        // transitionToBubble only while this panel is visible, so this initial value decides which
        // transition the first state can start.
        expandedOverlay.visibility = View.GONE

        binding.overlay.bubble.setOnClickListener {
            // Passes the current pinned flag along with the tap.
            viewModel.onBubbleTapped(binding.overlay.isBubblePinned)
        }

        binding.module.endCallButton.setOnClickListener {
            viewModel.onEndCallTapped()
        }

        binding.module.partyLockedButton.setOnClickListener {
            viewModel.onTogglePartyLockedTapped()
        }

        // Translates events from the bubble view into view-model calls.
        binding.overlay.eventsListener = (object : OverlayEventsListener {

            override fun onStateUpdated(state: BubbleOverlayView.State) {
                // BUBBLE and BOOKMARK are the only bubble states and map to COLLAPSED and
                // BOOKMARK. onStateUpdated later pushes the matching value back through
                // updateState.
                val newState = when (state) {
                    BubbleOverlayView.State.BUBBLE -> OverlayViewModel.VisibilityState.COLLAPSED
                    BubbleOverlayView.State.BOOKMARK -> OverlayViewModel.VisibilityState.BOOKMARK
                }

                viewModel.onSystemRequestVisibilityChange(newState)
            }

            override fun onCallEnded() {
                // A hangup gesture on the bubble ends the call through the view model.
                viewModel.onHangupGestured()
            }

            override fun onViewSettled(point: Point) {
                // Reports where the bubble came to rest, with its quadrant computed from the
                // current display width and height in pixels and the pinned flag.
                val widthPixels = resources.displayMetrics.widthPixels
                val heightPixels = resources.displayMetrics.heightPixels
                viewModel.overlayMetricsModel.onOverlayPositionChanged(
                    point,
                    Quadrant.fromPoint(
                        point,
                        widthPixels,
                        heightPixels
                    ),
                    binding.overlay.isBubblePinned
                )
            }
        })

        val expandedOverlayContent = binding.expandedOverlayContent
        // The handle's visibility and the participant layout's orientation follow the adaptive
        // layout mode.
        binding.expandedOverlayContent.layoutModeListener = object :
            AdaptativeExpandableLayout.LayoutModeListener {
            override fun onLayoutModeChanged() {
                // Update UI based on the new layout mode.
                binding.module.handle.visibility = if (expandedOverlayContent.layoutMode ==
                    AdaptativeExpandableLayout.LayoutMode.EXPANDABLE
                ) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                // The standalone UI hides the handle whatever the layout mode.
                if (FeatureFlags.sdkStandaloneUi) {
                    // INVISIBLE rather than GONE keeps the handle's space in the layout while
                    // hiding it.
                    binding.module.handle.visibility = View.INVISIBLE
                }

                // The participant layout is treated as landscape only in TWO_COLUMN mode; the
                // other modes set it to false.
                binding.largeParticipantsMotionLayout
                    .isLandscape = binding.expandedOverlayContent.layoutMode ==
                    AdaptativeExpandableLayout.LayoutMode.TWO_COLUMN

            }
        }
        // Invoked once directly so the initial layout mode is applied before any change event
        // arrives.
        expandedOverlayContent.layoutModeListener?.onLayoutModeChanged()

        // One detector is shared by the top chevron and the expanded content. It only ever
        // collapses the overlay, either by a downward swipe or by a tap outside resizableContent.
        val detector = GestureDetectorCompat(
            requireContext(),
            object : GestureDetector.SimpleOnGestureListener() {

                // These are compared against raw MotionEvent distances in pixels and fling
                // velocity in pixels per second.
                private val SWIPE_DISTANCE_THRESHOLD = 50
                private val SWIPE_VELOCITY_THRESHOLD = 25

                override fun onFling(
                    e1: MotionEvent?,
                    e2: MotionEvent,
                    velX: Float,
                    velY: Float
                ): Boolean {
                    var result = false

                    // The first event can be null when the detector missed the start of the gesture.
                    // Such flings are ignored.
                    if (e1 != null) {
                        val diffY = e2.y - e1.y
                        val diffX = e2.x - e1.x

                        // A fling counts only if it is mostly vertical and passes both thresholds.
                        // Example: start y 100, end y 180, x shift 20, velY 400. diffY 80 beats 20
                        // and 50, 400 beats 25, and diffY is positive, so the overlay collapses.
                        // An upward fling of the same size returns false.
                        if (abs(diffY) > abs(diffX) &&
                            abs(diffY) > SWIPE_DISTANCE_THRESHOLD &&
                            abs(velY) > SWIPE_VELOCITY_THRESHOLD
                        ) {
                            // Swipe down
                            if (diffY > 0) result = onSwipeDown()
                        }
                    }

                    return result
                }

                // Returning true claims the down event, so the touch listeners return true and the
                // later events of the gesture reach the detector.
                override fun onDown(e: MotionEvent): Boolean {
                    return true
                }

                // Collapses with the pinned flag, just as a bubble tap does, and returns true to
                // mark the fling handled.
                fun onSwipeDown(): Boolean {
                    viewModel.onCollapseTapped(
                        binding.overlay.isBubblePinned
                    )
                    return true
                }

                // Collapses only when the tap lands outside resizableContent; the return value
                // still comes from the default handler either way.
                override fun onSingleTapUp(motionEvent: MotionEvent): Boolean {
                    // Collapse when the tap is outside the resizable content
                    if (!binding.resizableContent.containsMotionEvent(motionEvent)) {
                        viewModel.onCollapseTapped(
                            binding.overlay.isBubblePinned
                        )
                    }
                    return super.onSingleTapUp(motionEvent)
                }
            })

        // The listener returns the detector's result, so the chevron consumes the touch once
        // onDown claims it.
        binding.expandedOverlay.topChevron.setOnTouchListener { _, event ->
            detector.onTouchEvent(event)
        }

        // Keeps largeParticipantsMotionLayout at the inverse of the main motion layout's progress:
        // 0.25 here gives 0.75 there. Start, change and completion all resync, so the two also
        // match when a transition ends.
        binding.expandedOverlayContent.findViewById<MotionLayout>(R.id.motion_layout)!!
            .addTransitionListener(object : MotionLayout.TransitionListener {

                fun onProgressChange(motionLayout: MotionLayout) {
                    // Reads progress from the layout rather than from a callback argument, so all
                    // three callbacks share one path.
                    val progress = motionLayout.progress

                    binding.largeParticipantsMotionLayout.progress = 1 - progress
                }

                override fun onTransitionStarted(
                    motionLayout: MotionLayout,
                    startId: Int,
                    endId: Int
                ) {
                    onProgressChange(motionLayout)
                }

                override fun onTransitionChange(
                    motionLayout: MotionLayout,
                    startId: Int,
                    endId: Int,
                    progress: Float
                ) {
                    onProgressChange(motionLayout)
                }

                override fun onTransitionCompleted(motionLayout: MotionLayout, currentId: Int) {
                    onProgressChange(motionLayout)
                }

                override fun onTransitionTrigger(
                    motionLayout: MotionLayout?,
                    triggerId: Int,
                    positive: Boolean,
                    progress: Float
                ) {
                }
            })
        // Uses the same detector as the chevron, so swipes and outside taps on the expanded
        // content also collapse it.
        binding.expandedOverlayContent.setOnTouchListener { _, event ->
            detector.onTouchEvent(event)
        }

        expandedOverlayContent.setCoverStateListener(object : ExpandableLayout.ExpandedStateListener {
            override fun onExpandedStateChanged(newState: ExpandableLayout.ExpandedState) {
                // Both view models receive the layout's current expandedState rather than the
                // newState argument.
                viewModel.onDragStateChanged(expandedOverlayContent.expandedState)
                viewModel.participantsViewModel.onDragStateChanged(expandedOverlayContent.expandedState)
            }
        })

        // Seeds the overlay view model with the starting drag state before any change arrives.
        // participantsViewModel gets no initial value here.
        viewModel.onDragStateChanged(expandedOverlayContent.expandedState)

        permissionsLayoutBinding.turnOnButton.setOnClickListener {
            viewModel.turnOnMicAndCamTapped()
        }

        // Each pin update carries a default point and a pinned point. A null default keeps the
        // previous default position, while the pinned point is assigned even when null. Only a
        // non-null pinned point is reported to metrics with its quadrant.
        OverlayViewProxy.addPinListener { (defaultPoint, pinnedPoint) ->
            defaultPoint?.let {
                binding.overlay.defaultBubblePosition = it
            }

            binding.overlay.bubblePinnedPoint = pinnedPoint

            pinnedPoint?.let {
                val widthPixels = resources.displayMetrics.widthPixels
                val heightPixels = resources.displayMetrics.heightPixels
                viewModel.overlayMetricsModel.onOverlayPositionChanged(
                    it,
                    Quadrant.fromPoint(
                        it,
                        widthPixels,
                        heightPixels
                    ),
                    binding.overlay.isBubblePinned
                )
            }
        }.disposedBy(disposeBag)

        // Maps external overlay state requests onto visibility states. EXPANDED always becomes
        // EXPANDED_VIDEO, never EXPANDED_MENU, although onStateUpdated maps both expanded states
        // to EXPANDED.
        OverlayViewProxy.addProgrammaticOverlayStateListener { newState ->
            viewModel.onSystemRequestVisibilityChange(
                when (newState) {
                    BunchOverlay.BunchOverlayState.EXPANDED -> OverlayViewModel.VisibilityState.EXPANDED_VIDEO
                    BunchOverlay.BunchOverlayState.MINIMIZED -> OverlayViewModel.VisibilityState.COLLAPSED
                    BunchOverlay.BunchOverlayState.HIDDEN -> OverlayViewModel.VisibilityState.BOOKMARK
                    BunchOverlay.BunchOverlayState.NOT_VISIBLE -> OverlayViewModel.VisibilityState.HIDDEN
                }
            )
        }.disposedBy(disposeBag)
    }

    /**
     * True while a bubble/expanded animation runs. It is set before the animations start and reset
     * in their end actions. A transition requested while it is true is dropped, not queued.
     */
    private var isInOverlayTransition = false

    /**
     * Renders one overlay state in a fixed order: bubble reset, proxy state, action list,
     * permission and passive overlays, visibility transition, texts, media buttons and the
     * app-channel visibility signal. The transitions it starts do nothing when the overlay is
     * already in the target mode.
     */
    override fun onStateUpdated(state: OverlayViewModel.State) {
        val binding = binding ?: return

        // reset the bubble when collapsed while the call can be ended
        if (state.canEndCall && state.visibility == OverlayViewModel.VisibilityState.COLLAPSED) {
            // This runs on every such state, not only on the change into COLLAPSED.
            binding.overlay.reset()
        }

        run {
            // Publishes the visibility to OverlayViewProxy. Both expanded states become EXPANDED,
            // so the proxy cannot tell video from menu.
            OverlayViewProxy.overlayState = (
                when (state.visibility) {
                    OverlayViewModel.VisibilityState.EXPANDED_VIDEO,
                    OverlayViewModel.VisibilityState.EXPANDED_MENU -> BunchOverlay.BunchOverlayState.EXPANDED

                    OverlayViewModel.VisibilityState.COLLAPSED -> BunchOverlay.BunchOverlayState.MINIMIZED

                    OverlayViewModel.VisibilityState.BOOKMARK -> BunchOverlay.BunchOverlayState.HIDDEN

                    OverlayViewModel.VisibilityState.HIDDEN -> BunchOverlay.BunchOverlayState.NOT_VISIBLE
                }
            )
        }

        // The action rows are rebuilt from state.actions on every update.
        binding.module.recyclerView.updateItems(state.actions)

        // Any drag state other than COLLAPSED counts as expanded for both overlays below.
        val notExpanded = state.dragState == ExpandableLayout.ExpandedState.COLLAPSED

        // decide whether or not to show the "missing required perms" overlay
        val shouldAskForPermission = state.hasMicPermission != true

        // don't display the missing permissions overlay if not collapsed
        permissionsLayoutBinding.root.visibility =
            if (shouldAskForPermission && notExpanded) View.VISIBLE else View.GONE

        // The passive CTA and the permissions overlay never show together, because passive
        // requires the permission. Example: collapsed, mic granted and party not ACTIVE shows the
        // passive CTA. The same state with hasMicPermission null shows the permissions overlay
        // instead, since null counts as missing.
        shouldShowPassiveState =
            notExpanded && !shouldAskForPermission && state.partyState != OverlayViewModel.PartyState.ACTIVE
        passiveStateCtaBinding.root.visibility =
            if (shouldShowPassiveState) View.VISIBLE else View.GONE

        // Expanded states start the expand animation. COLLAPSED and BOOKMARK both animate back to
        // the bubble and then set the bubble view's own state. HIDDEN asks the navigator to close
        // the overlay.
        when (state.visibility) {
            OverlayViewModel.VisibilityState.EXPANDED_VIDEO,
            OverlayViewModel.VisibilityState.EXPANDED_MENU -> {
                keyboardHelper.closeKeyboard()
                transitionToExpandedOverlay()
            }

            OverlayViewModel.VisibilityState.COLLAPSED -> {
                transitionToBubble()
                // updateState runs even when transitionToBubble returned early, so switching
                // between bubble and bookmark still updates the bubble view.
                binding.overlay.updateState(
                    value = BubbleOverlayView.State.BUBBLE
                )
            }

            OverlayViewModel.VisibilityState.BOOKMARK -> {
                transitionToBubble()
                binding.overlay.updateState(
                    value = BubbleOverlayView.State.BOOKMARK
                )
            }

            OverlayViewModel.VisibilityState.HIDDEN -> {
                core.navigator.closeOverlay()
            }

            else -> {}
        }

        // The permission message is formatted with the current user's name.
        permissionsLayoutBinding.textview.text =
            getString(R.string.permissions_overlay_mic, state.currentUserName)

        binding.module.partyCodeCaptionTextView.text = getString(R.string.title_your_party_code)
        binding.module.partyCodeTextView.text = state.partyCode

        val isVoiceAndVideoParty = state.partyType == BunchPartyType.VOICE_AND_VIDEO

        // The same red is passed as both the enabled and the disabled color.
        binding.module.endCallButton.bindEnabledState(
            state.canEndCall,
            R.drawable.ic_overlay_endcall_grey,
            enabledColor = R.color.scarlett_red,
            disabledColor = R.color.scarlett_red
        )
        // The disabled color follows night mode: white in night mode, midnight_black otherwise.
        binding.module.partyLockedButton.bindEnabledState(
            state.isPartyLocked,
            R.drawable.ic_overlay_unlocked,
            disabledColor = if (requireContext().isNightMode()) R.color.white else R.color.midnight_black
        )

        binding.module.muteButton.bindEnabledState(
            state.mediaControlsState.isIncomingAudioEnabled,
            R.drawable.ic_overlay_sound_on,
            R.drawable.ic_overlay_sound_off
        )

        // The mic shows as on only when the media state says enabled and the permission is exactly
        // true; a null permission shows it as off.
        binding.module.micButton.bindEnabledState(
            state.mediaControlsState.isMicrophoneEnabled && state.hasMicPermission == true,
            R.drawable.ic_overlay_mic_on,
            R.drawable.ic_overlay_mic_off
        )

        binding.module.videoButton.bindEnabledState(
            state.mediaControlsState.isCameraEnabled && state.hasCameraPermission == true,
            R.drawable.ic_overlay_video_on,
            R.drawable.ic_overlay_video_off
        )

        // The same icon is passed for both states, so only the enabled flag differs between them.
        binding.module.switchCameraButton.bindEnabledState(
            state.mediaControlsState.isCameraEnabled && state.hasCameraPermission == true,
            R.drawable.ic_bunch_flip_camera,
            R.drawable.ic_bunch_flip_camera
        )

        // Voice-only parties get grey koala_grey video and switch-camera icons, and both buttons
        // are disabled. This runs after bindEnabledState, so the tint applies to whatever drawable
        // those calls left in place.
        if (!isVoiceAndVideoParty) {
            run {
                fun tintColor(drawable: Drawable) = ContextCompat.getColor(
                    requireContext(),
                    R.color.koala_grey
                ).let { tint ->
                    drawable.tint(tint)
                }

                run {
                    tintColor(binding.module.videoButton.drawable)
                }

                run {
                    tintColor(binding.module.switchCameraButton.drawable)
                }
            }

            binding.module.videoButton.isEnabled = false
            binding.module.switchCameraButton.isEnabled = false
        } else {
            // In a video party the video button is always enabled, while switch camera needs the
            // camera on and camera permission exactly true.
            binding.module.videoButton.isEnabled = true
            binding.module.switchCameraButton.isEnabled =
                state.mediaControlsState.isCameraEnabled && state.hasCameraPermission == true
        }

        // Expanded and collapsed count as visible; bookmark and hidden do not. The value is sent
        // on every state, not only when it changes.
        when (state.visibility) {
            OverlayViewModel.VisibilityState.EXPANDED_VIDEO,
            OverlayViewModel.VisibilityState.EXPANDED_MENU,
            OverlayViewModel.VisibilityState.COLLAPSED -> true
            OverlayViewModel.VisibilityState.BOOKMARK,
            OverlayViewModel.VisibilityState.HIDDEN -> false
        }.let { isVisible ->
            bunchAppChannel.sendOverlayVisibility(isVisible)
        }
    }

    @Synchronized
    private fun transitionToExpandedOverlay() {
        val binding = binding ?: return

        val overlay = binding.overlay

        // Runs only from the bubble. If the bubble is already hidden or an animation is in
        // progress, nothing happens.
        if (overlay.visibility != View.VISIBLE || isInOverlayTransition) return

        isInOverlayTransition = true

        // The bubble is disabled at once so it cannot be tapped while it shrinks;
        // transitionToBubble enables it again.
        binding.overlay.bubble.isEnabled = false

        // fade-out mini overlay
        binding.overlay.bubble.animate()
            .scaleX(0.2f)
            .scaleY(0.2f)
            .alpha(0f)
            .withLayer()
            .setDuration(300)
            .setInterpolator(DecelerateInterpolator())
            .withEndAction {
                // Hiding the bubble, clearing the flag and telling participantsViewModel it is
                // expanded all wait for the 300 ms shrink to finish. Until then any new transition
                // is refused.
                binding.overlay.visibility = View.GONE
                isInOverlayTransition = false
                viewModel.participantsViewModel.setExpandedState(true)
            }
            .start()

        // fade-in and expand content
        binding.expandedOverlay.alpha = 0.2f
        // Puts the content's top at the window's bottom edge, so the 400 ms translationY animation
        // slides it up into place while the container fades in from 0.2.
        binding.expandedOverlay.content.y = requireActivity().window.decorView.height.toFloat()
        binding.expandedOverlay.visibility = View.VISIBLE

        // No duration is set, so this fade uses the animator's default.
        binding.expandedOverlay.animate()
            .alpha(1f)
            .setInterpolator(AccelerateInterpolator())
            .start()

        binding.expandedOverlay.content.animate()
            .translationY(0f)
            .setDuration(400)
            .setInterpolator(DecelerateInterpolator())
            .start()
    }

    @Synchronized
    private fun transitionToBubble() {
        val binding = binding ?: return

        val expandedOverlay = binding.expandedOverlay

        // Mirror of the expand guard: runs only while the expanded panel is visible and no
        // animation is in progress.
        if (expandedOverlay.visibility != View.VISIBLE || isInOverlayTransition) return

        isInOverlayTransition = true

        // fade-out expanded overlay
        binding.expandedOverlay.animate()
            .alpha(0f)
            .setInterpolator(DecelerateInterpolator())
            .start()

        binding.overlay.bubble.isEnabled = true

        // Slides the content down by one window height over 300 ms. Its end action hides the
        // panel, clears the flag and reports collapsed to participantsViewModel.
        binding.expandedOverlay.content.animate()
            .translationY(requireActivity().window.decorView.height.toFloat())
            .setDuration(300)
            .setInterpolator(AccelerateInterpolator())
            .withEndAction {
                binding.expandedOverlay.visibility = View.GONE
                isInOverlayTransition = false
                viewModel.participantsViewModel.setExpandedState(false)
            }
            .start()

        // The bubble becomes visible at once and grows back from the 0.2 scale and zero alpha left
        // by transitionToExpandedOverlay over 400 ms, overlapping the panel's slide-out.
        binding.overlay.visibility = View.VISIBLE

        binding.overlay.bubble.animate()
            .scaleX(1.0f)
            .scaleY(1.0f)
            .alpha(1.0f)
            .withLayer()
            .setDuration(400)
            .setInterpolator(DecelerateInterpolator())
            .start()
    }

    /**
     * Only connects the four media buttons to the media view model. Their look is set by the
     * fragment's onStateUpdated from state.mediaControlsState, so onStateUpdated here does
     * nothing.
     */
    private inner class MediaControlsBinding :
        ChildViewBindable<OverlayViewModel.MediaControlsViewModel, OverlayViewModel.MediaControlsViewModel.Args, OverlayViewModel.MediaControlsViewModel.State> {

        override fun onBindView(viewModel: OverlayViewModel.MediaControlsViewModel) {
            val binding = binding ?: return

            binding.module.muteButton.setOnClickListener {
                viewModel.onToggleIncomingAudioTapped()
            }

            binding.module.videoButton.setOnClickListener {
                viewModel.onToggleCameraTapped()
            }

            binding.module.micButton.setOnClickListener {
                viewModel.onToggleMicrophoneTapped()
            }

            binding.module.switchCameraButton.setOnClickListener {
                viewModel.onSwitchCameraTapped()
            }
        }

        override fun onStateUpdated(state: OverlayViewModel.MediaControlsViewModel.State) {
        }
    }

    /**
     * Shows the active speaker inside the collapsed bubble: a video texture view when they send
     * video, otherwise their initials on their color. One content view is kept and rebuilt only
     * when the speaker or their video flag changes.
     */
    private inner class BubbleBinding :
        ChildViewBindable<OverlayViewModel.ParticipantGroupViewModel, OverlayViewModel.ParticipantGroupViewModel.Args, OverlayViewModel.ParticipantGroupViewModel.State> {
        /**
         * Created in onBindView and added to the bubble content. It holds the current view and,
         * briefly during a cross-fade, the previous one too.
         */
        lateinit var textureViewContainer: FrameLayout
        var currentBubbleContent: View? = null
        /**
         * The last speaker rendered; null forces a rebuild on the next collapsed update.
         */
        var lastActiveSpeaker: OverlayViewModel.ActiveSpeaker? = null

        override fun onBindView(viewModel: OverlayViewModel.ParticipantGroupViewModel) {
            val binding = binding ?: return

            textureViewContainer = FrameLayout(requireContext())

            textureViewContainer.visibility = View.GONE

            binding.overlay.bubble.content.addView(textureViewContainer)
        }

        override fun onStateUpdated(state: OverlayViewModel.ParticipantGroupViewModel.State) {
            // While expanded, the bubble's content is removed and lastActiveSpeaker reset, so
            // returning to the bubble always builds fresh content.
            if (state.isExpanded || binding == null) {
                textureViewContainer.removeView(currentBubbleContent)
                currentBubbleContent = null
                lastActiveSpeaker = null
                return
            }

            binding?.run {
                val activeSpeaker = state.activeSpeaker

                // The outline is refreshed on every update, even when the content view is kept.
                overlay.bubble.setOutline(
                    if (activeSpeaker.isSpeaking) OverlayContentBubble.OutlineColor.IS_TALKING
                    else OverlayContentBubble.OutlineColor.NORMAL
                )

                // Rebuilds only for a new speaker or a change in their video flag. With
                // lastActiveSpeaker null, the video-flag comparison is null against a Boolean, so
                // the first collapsed update always rebuilds. A speaker who only starts or stops
                // talking keeps the same view.
                if (lastActiveSpeaker?.rtcUserId != activeSpeaker.rtcUserId || lastActiveSpeaker?.isSendingVideo != activeSpeaker.isSendingVideo) {
                    val prev = currentBubbleContent

                    // Video content is a transparent texture view starting at alpha 0. It renders
                    // local video for self, otherwise remote video by rtcUserId, which must be
                    // non-null for a remote speaker sending video.
                    currentBubbleContent = if (activeSpeaker.isSendingVideo) {
                        videoViewProvider.getVideoTextureView(textureViewContainer.context)
                            .apply {
                                isOpaque = false
                                alpha = 0f
                                clipToOutline = true
                                if (activeSpeaker.isSelf) videoViewProvider.renderLocalView(this) else {
                                    videoViewProvider.renderRemoteView(
                                        activeSpeaker.rtcUserId!!,
                                        this
                                    )
                                }
                            }
                    } else {
                        // Non-video content is a full-size TextView showing the initials in white
                        // on the speaker's participant color.
                        TextView(context, null, 0, R.style.Theme_Bunch_TextMainTitle)
                            .apply {
                                layoutParams =
                                    ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT
                                    )
                                gravity = Gravity.CENTER
                                setBackgroundColor(
                                    ContextCompat.getColor(
                                        context,
                                        ParticipantColor.colorAtIndex(activeSpeaker.colorIndex)
                                    )
                                )
                                text = activeSpeaker.displayInitials
                                setTextColor(
                                    ContextCompat.getColor(
                                        context,
                                        R.color.white
                                    )
                                )
                            }
                    }.also {
                        // Cross-fade: the new view is added on top at alpha 0 and faded to 1 over
                        // 300 ms in a posted runnable. Only when that fade ends is the previous
                        // view removed.
                        textureViewContainer.addView(it)
                        textureViewContainer.post {
                            it.animate()
                                .alpha(1f)
                                .setDuration(300)
                                .withEndAction {
                                    if (prev != null) {
                                        textureViewContainer.removeView(prev)
                                    }
                                }.start()
                        }
                    }

                    textureViewContainer.visibility = View.VISIBLE
                }

                lastActiveSpeaker = activeSpeaker
            }
        }
    }

    /**
     * While expanded, fills up to eight FrameLayout slots in largeParticipantsMotionLayout with
     * one participant view each and registers a child view-model binding per participant. The
     * roster is rebuilt only when the set of participant identifiers changes, while the transition
     * and name labels are applied on every update.
     */
    private inner class ParticipantsGroupBinding :
        ChildViewBindable<OverlayViewModel.ParticipantGroupViewModel, OverlayViewModel.ParticipantGroupViewModel.Args, OverlayViewModel.ParticipantGroupViewModel.State> {

        /**
         * Identifiers of the participant child view models currently registered; compared with the
         * incoming set to decide whether to rebuild.
         */
        private val participantViewModelIdentifiers = mutableSetOf<String>()

        /**
         * Participant layout bindings keyed by identifier value. Each child's onBindView fills an
         * entry and its onStateUpdated reads it; the map is cleared on every rebuild.
         */
        val videoBindings = mutableMapOf<String, ViewPartyParticipantBinding>()

        override fun onBindView(viewModel: OverlayViewModel.ParticipantGroupViewModel) {
            val binding = binding ?: return

            // Syncs the participant layout to the inverse of the main motion layout's progress at
            // bind time, as the transition listener does later.
            binding.largeParticipantsMotionLayout.progress = 1 - motionLayout.progress
        }

        /**
         * Id of the transition last set. Android resource ids are never 0, so the first expanded
         * update always sets one.
         */
        private var currentTransition = 0

        override fun onStateUpdated(state: OverlayViewModel.ParticipantGroupViewModel.State) {
            val binding = binding ?: return

            if (!state.isExpanded) {
                // When collapsed, every participant child view model is removed. The set is
                // cleared after forEach because removing from it during iteration would throw.
                participantViewModelIdentifiers.forEach { removeChildViewModel<OverlayViewModel.ParticipantViewModel, OverlayViewModel.ParticipantViewModel.Args, OverlayViewModel.ParticipantViewModel.State>(it) }
                participantViewModelIdentifiers.clear()
                return
            }

            // Only FrameLayout children act as slots, taken in child order, at most eight.
            val allViews = binding.largeParticipantsMotionLayout.children.toList()
                .mapNotNull { it as? FrameLayout }.take(8)

            // Define transition IDs
            val transitionId = when {
                // FULLY_EXPANDED wins over participant count. Exactly two participants get their
                // own transition; any other count uses the general one.
                state.dragState == ExpandableLayout.ExpandedState.FULLY_EXPANDED -> {
                    // Use a distinct transition ID for FullyExpanded
                    R.id.collapsed_scrolling
                }

                state.participants.size == 2 -> {
                    R.id.participants_drag_transition_2_only
                }

                else -> {
                    R.id.participants_drag_transition
                }
            }

            // Set transition only if it's not already set
            if (transitionId != currentTransition) {
                binding.largeParticipantsMotionLayout.setTransition(transitionId)
                currentTransition = transitionId

                // Re-applies the mirrored progress right after switching transitions.
                binding.largeParticipantsMotionLayout.progress = 1 - motionLayout.progress
            }

            // Name labels hide in FULLY_EXPANDED and MOSTLY_EXPANDED and show otherwise. This runs
            // before the roster check, so it updates even when participants are unchanged.
            videoBindings.forEach { (_, binding) ->
                binding.playerNameTextView.visibility =
                    if (
                        state.dragState == ExpandableLayout.ExpandedState.FULLY_EXPANDED ||
                        state.dragState == ExpandableLayout.ExpandedState.MOSTLY_EXPANDED
                    ) View.GONE else View.VISIBLE
            }

            val currentParticipantIdSet = state.participants.map {
                it.identifier.value
            }.toSet()

            // The same identifier set means no rebuild, even if the order changed. Example: [a,b]
            // to [b,a] keeps the existing slots, while [a,b] to [a,c] rebuilds them all.
            if (participantViewModelIdentifiers == currentParticipantIdSet) return

            for (slot in allViews) {
                slot.removeAllViews()
            }

            // Slots from participants.size onward are hidden: with three participants and eight
            // slots, slots 3 to 7 go GONE. Used slots become visible again in their child's
            // onBindView.
            allViews.subList(state.participants.size, allViews.size).forEach {
                it.visibility = View.GONE
            }

            // reversed() copies the set into a list, so removing from the set inside the loop does
            // not disturb the iteration.
            for (id in participantViewModelIdentifiers.reversed()) {
                removeChildViewModel<OverlayViewModel.ParticipantViewModel, OverlayViewModel.ParticipantViewModel.Args, OverlayViewModel.ParticipantViewModel.State>(id)
                participantViewModelIdentifiers.remove(id)
            }

            videoBindings.clear()

            // The participant at position index goes into slot index.
            state.participants.forEachIndexed { index, participantViewModel ->

                // Get corresponding ViewGroup for the participant
                val container = allViews[index]
                val total = state.participants.size

                val childViewModelBinding =
                    object :
                        ChildViewBindable<OverlayViewModel.ParticipantViewModel, OverlayViewModel.ParticipantViewModel.Args, OverlayViewModel.ParticipantViewModel.State> {

                        // Inflates the participant layout with the Bunch theme wrapped over the
                        // context, without attaching it to the slot, and records it in
                        // videoBindings. It then adds a texture view rendering local video for
                        // self or remote video by identifier, and finally adds the view to the
                        // slot and shows it.
                        override fun onBindView(viewModel: OverlayViewModel.ParticipantViewModel) {
                            val childParticipantBinding = run {
                                val inflater = LayoutInflater.from(context)
                                val themeRes = requireContext().getBunchTheme()
                                val wrappedContext = ContextThemeWrapper(
                                    requireContext(),
                                    themeRes
                                )
                                ViewPartyParticipantBinding.inflate(
                                    inflater.cloneInContext(wrappedContext),
                                    container,
                                    false
                                )
                            }.also {
                                videoBindings[viewModel.identifier.value] = it
                            }

                            val participantView = childParticipantBinding.root
                            val videoTextureView = videoViewProvider.getVideoTextureView(
                                requireContext()
                            )

                            childParticipantBinding.videoContainer.addView(videoTextureView)

                            if (viewModel.isSelf) {
                                videoViewProvider.renderLocalView(videoTextureView)
                            } else {
                                videoViewProvider.renderRemoteView(
                                    viewModel.identifier,
                                    videoTextureView
                                )
                            }

                            container.addView(participantView)
                            container.visibility = View.VISIBLE
                        }

                        // Looks up the layout by identifier and does nothing if onBindView has not
                        // recorded it yet.
                        override fun onStateUpdated(state: OverlayViewModel.ParticipantViewModel.State) {
                            val childParticipantBinding =
                                videoBindings[state.identifier.value] ?: return
                            // Video shows only with the camera on and not loading; the spinner
                            // follows the loading flag alone.
                            childParticipantBinding.videoContainer.visibility =
                                if (!state.isCameraEnabled || state.isLoadingVideo) View.GONE else View.VISIBLE
                            childParticipantBinding.loadingSpinner.visibility =
                                if (state.isLoadingVideo) View.VISIBLE else View.GONE

                            // Loads only when a URL exists. With no URL the previous image is not
                            // cleared, but the view is hidden below.
                            if (state.profilePictureUrl != null) {
                                Glide.with(requireContext().applicationContext)
                                    .load(state.profilePictureUrl)
                                    .transform(CenterCrop())
                                    .transition(DrawableTransitionOptions.withCrossFade())
                                    .into(childParticipantBinding.profilePictureImageView)
                            }

                            // With the camera off, exactly one of picture and placeholder shows:
                            // the picture if a URL exists, else the placeholder. With the camera
                            // on, both are hidden.
                            childParticipantBinding.profilePictureImageView.visibility =
                                if (state.isCameraEnabled || state.profilePictureUrl == null) View.GONE else View.VISIBLE
                            childParticipantBinding.noProfilePicPlaceholder.visibility =
                                if (state.isCameraEnabled || state.profilePictureUrl != null) View.GONE else View.VISIBLE
                            // Initials are blanked while the fragment is in the passive state.
                            childParticipantBinding.noProfilePicPlaceholder.text =
                                if (shouldShowPassiveState) {
                                    ""
                                } else {
                                    state.displayInitials
                                }
                            childParticipantBinding.noProfilePicPlaceholder.setBackgroundColor(
                                ContextCompat.getColor(
                                    requireContext(),
                                    ParticipantColor.colorAtIndex(state.colorIndex)
                                )
                            )

                            // Downloading drives the arrow, the tint and the status layout
                            // together; any other status hides all three and empties the status
                            // text.
                            val isDownloading =
                                state.gameStatus == PartyDetails.PartyParticipant.GameStatus.Downloading
                            childParticipantBinding.downloadingArrowImage.visibility =
                                if (isDownloading) View.VISIBLE else View.GONE
                            childParticipantBinding.tintOverlay.visibility =
                                if (isDownloading) View.VISIBLE else View.GONE
                            childParticipantBinding.gameStatusLayout.visibility =
                                if (isDownloading) View.VISIBLE else View.GONE

                            // Update the game status text
                            childParticipantBinding.gameStatusText.text = when (state.gameStatus) {
                                PartyDetails.PartyParticipant.GameStatus.Downloading -> getString(
                                    R.string.downloading
                                )
                                else -> ""
                            }

                            childParticipantBinding.playerNameTextView.text =
                                state.displayName

                            // The mic-off icon shows whenever the microphone is disabled, and the
                            // speaking outline follows isSpeaking.
                            childParticipantBinding.micOffIndicator.visibility =
                                if (state.isMicrophoneEnabled) View.GONE else View.VISIBLE
                            childParticipantBinding.isSpeakingOutline.visibility =
                                if (state.isSpeaking) View.VISIBLE else View.GONE
                        }
                    }

                val participantIdentifier = participantViewModel.identifier.value

                // Registered under the participant's identifier value, which is also what
                // participantViewModelIdentifiers records for later removal.
                addOrReplaceChildViewModel(
                    participantViewModel,
                    childViewModelBinding,
                    participantIdentifier
                )

                // Add participant view model identifiers
                participantViewModelIdentifiers.add(participantIdentifier)
            }
        }
    }

    /**
     * Enums are stored by ordinal, so toNavArgs reads them back correctly only while the order of
     * the enum constants stays the same.
     */
    fun OverlayViewModel.NavArgs.toBundle(): Bundle = Bundle().apply {
        putInt(BundleKeys.ARG_INITIAL_VISIBILITY_STATE, initialVisibilityState.ordinal)
        putBoolean(BundleKeys.ARG_SHOULD_ASK_TO_CONFIRM_JOIN, shouldAskToConfirmToJoin)
        putInt(BundleKeys.ARG_PARTY_START_SOURCE, partyStartSource.ordinal)
    }

    /**
     * Missing keys fall back to a default NavArgs whose start source is FOREGROUNDED. A stored
     * ordinal must fall within its enum's values() range.
     */
    private fun Bundle.toNavArgs(): OverlayViewModel.NavArgs {
        val defaults = OverlayViewModel.NavArgs(
            partyStartSource = PartyStartSource.FOREGROUNDED
        )

        val initialVisibilityState = getInt(
            BundleKeys.ARG_INITIAL_VISIBILITY_STATE,
            defaults.initialVisibilityState.ordinal
        ).let { ordinal ->
            OverlayViewModel.VisibilityState.values()[ordinal]
        }

        val shouldAskToConfirmToJoin = getBoolean(
            BundleKeys.ARG_SHOULD_ASK_TO_CONFIRM_JOIN,
            defaults.shouldAskToConfirmToJoin
        )

        val partyStartSource = getInt(
            BundleKeys.ARG_PARTY_START_SOURCE,
            defaults.partyStartSource.ordinal
        ).let { ordinal ->
            PartyStartSource.values()[ordinal]
        }

        return OverlayViewModel.NavArgs(
            initialVisibilityState = initialVisibilityState,
            shouldAskToConfirmToJoin = shouldAskToConfirmToJoin,
            partyStartSource = partyStartSource
        )
    }
}
