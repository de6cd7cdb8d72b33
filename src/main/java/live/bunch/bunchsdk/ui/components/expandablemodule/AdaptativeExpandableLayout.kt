/*
 * Switches an ExpandableLayout between a vertical expand/collapse mode and a two-column mode,
 * chosen from its own measured shape. Each measure pass picks the mode by comparing width with
 * height. The mode setter then swaps the MotionLayout transition, reapplies the handle margins and
 * notifies the listener, and it does nothing when the mode is unchanged.
 */
package live.bunch.bunchsdk.ui.components.expandablemodule

import android.content.Context
import android.util.AttributeSet

import live.bunch.bunchsdk.R

/**
 * A layout that can adapt its appearance to a container's orientation.
 */
@SuppressWarnings("ViewConstructor")
internal class AdaptativeExpandableLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ExpandableLayout(context, attrs, defStyleAttr) {

    enum class LayoutMode {
        EXPANDABLE, TWO_COLUMN
    }

    interface LayoutModeListener {
        fun onLayoutModeChanged()
    }

    var layoutModeListener: LayoutModeListener? = null

    var layoutMode = LayoutMode.EXPANDABLE
        set(value) {
            if (field == value) return
            field = value
            when (value) {
                LayoutMode.EXPANDABLE -> binding.motionLayout.setTransition(R.id.expandable_module)
                LayoutMode.TWO_COLUMN -> binding.motionLayout.setTransition(R.id.two_column, -1)
            }
            updateMargins()
            layoutModeListener?.onLayoutModeChanged()
        }

    fun getMeasuredLayoutMode(): LayoutMode =
        if (measuredWidth < measuredHeight)
            LayoutMode.EXPANDABLE
        else
            LayoutMode.TWO_COLUMN

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Runs after super.onMeasure so the measured size is current. Because the setter ignores
        // repeats, re-measuring at the same shape does not reset the transition.
        layoutMode = getMeasuredLayoutMode()
    }

}
