/*
 * Hosts an inflated MotionLayout whose progress from the start to the end state slides a module
 * sheet over the main content. Children passed to addView are sorted by type into the bottom
 * sheet, the main content or the resizable area. A transition listener turns progress into a
 * four-band ExpandedState and notifies the state listener only when the band changes. The inset
 * setters rewrite the drag handle's margins in the start and end constraint sets.
 */
package live.bunch.bunchsdk.ui.components.expandablemodule

import android.content.Context
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintSet

import kotlin.math.roundToInt

import live.bunch.bunchsdk.R
import live.bunch.bunchsdk.databinding.ViewExpandableModuleLayoutBinding
import live.bunch.bunchsdk.internal.FeatureFlags
import live.bunch.bunchsdk.ui.tools.getBunchTheme

/**
 * A layout that can expand/collapse a module over another view with a gesture.
 *
 * Responsible for orchestrating [MotionLayout] animation, receiving child views
 * and providing an interface to expand and collapse
 */
@SuppressWarnings("ViewConstructor")
open class ExpandableLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Inflated with an inflater wrapped in the getBunchTheme() theme, so the inflated views
     * resolve that theme's attributes. Initializers and init run in declaration order, so this
     * must stay above init, whose inset assignments call updateMargins through binding.
     */
    protected val binding = ViewExpandableModuleLayoutBinding.inflate(
        LayoutInflater.from(context).cloneInContext(
            ContextThemeWrapper(context, context.getBunchTheme())
        ), this, true
    )

    /**
     * Declared in order of increasing progress; see onProgressChange for the bands.
     */
    enum class ExpandedState {
        COLLAPSED,
        MOSTLY_COLLAPSED,
        MOSTLY_EXPANDED,
        FULLY_EXPANDED
    }

    interface ExpandedStateListener {
        fun onExpandedStateChanged(newState: ExpandedState)
    }

    /**
     * Bottom margin (in px) of the draggable handle in the collapsed state.
     */
    var insetBottom = 0
        set(value) {
            // No equality check, so every assignment rewrites both constraint sets.
            field = value
            updateMargins()
        }

    /**
     * Top margin (in px) of the draggable handle in the expanded state.
     */
    var insetTop = 0
        set(value) {
            field = value
            updateMargins()
        }

    var expandedState = ExpandedState.COLLAPSED
        private set(value) {
            // The guard keeps the listener from firing on every animation frame; it fires only
            // when the band changes.
            if (field == value) return
            field = value
            listener?.onExpandedStateChanged(value)
        }

    private var listener: ExpandedStateListener? = null

    private companion object {
        /**
         * Progress strictly above 0.8 and below 1 counts as MOSTLY_EXPANDED.
         */
        const val MOSTLY_COVERED_THRESHOLD = 0.8f
    }

    init {
        // Load styleable attributes
        val attrArray = context.obtainStyledAttributes(attrs, R.styleable.ExpandableLayout)
        // With the standalone UI flag on, the inset_bottom attribute is ignored and a fixed
        // dimension is used instead; both are rounded from float px to Int.
        insetBottom = if (FeatureFlags.sdkStandaloneUi) context.resources.getDimension(R.dimen.inset_bottom_expanded_overlay_sdk1_0).roundToInt() else attrArray.getDimension(
                R.styleable.ExpandableLayout_inset_bottom, 0f).roundToInt()
        insetTop = attrArray.getDimension(R.styleable.ExpandableLayout_inset_top, 0f).roundToInt()
        attrArray.recycle()

        // Start, change and completion all recompute the state from the current progress; triggers
        // are ignored.
        binding.motionLayout.setTransitionListener(object: MotionLayout.TransitionListener {

            override fun onTransitionStarted(
                motionLayout: MotionLayout,
                startId: Int,
                endId: Int
            ) {
                onProgressChange()
            }

            override fun onTransitionChange(
                motionLayout: MotionLayout,
                startId: Int,
                endId: Int,
                progress: Float
            ) {
                onProgressChange()
            }

            override fun onTransitionCompleted(motionLayout: MotionLayout, currentId: Int) {
                onProgressChange()
            }

            override fun onTransitionTrigger(
                motionLayout: MotionLayout?,
                triggerId: Int,
                positive: Boolean,
                progress: Float
            ) {

            }

        })

        if (FeatureFlags.sdkStandaloneUi) {
            binding.motionLayout.getTransition(R.id.expandable_module).setEnable(false)
        }
    }

    /**
     * Each inset only affects its own state: insetBottom is the handle's bottom margin in start,
     * and insetTop is its top margin in end.
     */
    protected fun updateMargins() {
        binding.motionLayout.getConstraintSet(R.id.start).let {
            it.setMargin(R.id.draggable_top, ConstraintSet.BOTTOM, insetBottom)
            binding.motionLayout.updateState(R.id.start, it)
        }
        binding.motionLayout.getConstraintSet(R.id.end).let {
            it.setMargin(R.id.draggable_top, ConstraintSet.TOP, insetTop)
            binding.motionLayout.updateState(R.id.end, it)
        }
    }

    /**
     * Routed children are added to their container without the index or params given here. Any
     * other view is added to this FrameLayout directly.
     */
    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams?) {
        if (child is Module) {
            binding.bottomSheet.addView(child)
        } else if (child is CoverableContent) {
            binding.mainContent.addView(child)
        } else if (child is ResizableContent) {
            binding.resizableMainContent.addView(child)
        } else {
            super.addView(child, index, params)
        }
    }

    /**
     * Listen for expanded state changes
     */
    fun setCoverStateListener(listener: ExpandedStateListener?) {
        this.listener = listener
    }

    /**
     * Expand the Module to fully cover the MainContent
     */
    fun expand() {
        // expandedState is not set here; it follows from the transition listener as progress
        // moves.
        binding.motionLayout.transitionToEnd()
    }

    /**
     * Collapse the Module to reveal as much main content as possible
     */
    fun collapse() {
        binding.motionLayout.transitionToStart()
    }

    private fun onProgressChange() {
        expandedState = when {
            // Check order matters: 1 is tested before > 0.8. Example: 0.9 gives MOSTLY_EXPANDED,
            // 0.5 gives MOSTLY_COLLAPSED, and 0 gives COLLAPSED.
            binding.motionLayout.progress == 1f -> ExpandedState.FULLY_EXPANDED
            binding.motionLayout.progress > MOSTLY_COVERED_THRESHOLD -> ExpandedState.MOSTLY_EXPANDED
            binding.motionLayout.progress == 0f -> ExpandedState.COLLAPSED
            else -> ExpandedState.MOSTLY_COLLAPSED
        }
    }
}
