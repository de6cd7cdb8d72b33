package live.bunch.bunchsdk.ui.components.expandablemodule

import android.content.Context
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout

/**
 * A wrapper for the module layout.
 *
 * Mostly provided by [ExpandableLayout]. Just forwards the content to the parent layout.
 */
internal class Module @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr)
