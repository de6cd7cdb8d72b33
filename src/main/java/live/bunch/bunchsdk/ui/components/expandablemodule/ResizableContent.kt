package live.bunch.bunchsdk.ui.components.expandablemodule

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A wrapper for content placed in the resizable main area.
 *
 * Mostly provided by [ExpandableLayout]. Just forwards the content to the parent layout.
 */
internal class ResizableContent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr)
