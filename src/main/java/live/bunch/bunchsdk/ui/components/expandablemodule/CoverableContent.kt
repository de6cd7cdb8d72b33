/*
 * Marker ConstraintLayout type: ExpandableLayout.addView routes instances of it into the main
 * content area under the module.
 */
package live.bunch.bunchsdk.ui.components.expandablemodule

import android.content.Context
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout

internal class CoverableContent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr)
