/*
 * Vertical panel with a translucent black background that inflates its own themed layout and
 * splits its children. Views passing isSdkBuiltIn join the panel itself, and all others go into
 * its content container.
 */
package live.bunch.bunchsdk.ui.components.overlay

import android.content.Context
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import live.bunch.bunchsdk.R
import live.bunch.bunchsdk.databinding.ViewExpandedOverlayContentBinding
import live.bunch.bunchsdk.ui.tools.getBunchTheme
import live.bunch.bunchsdk.ui.tools.isSdkBuiltIn

class ExpandedOverlayContent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    init {
        orientation = VERTICAL
        this.setBackgroundResource(R.color.black_80)
    }

    /**
     * A clone of the inflater wrapped in the Bunch theme resolves the layout's attributes against
     * that theme.
     */
    private val binding: ViewExpandedOverlayContentBinding =
        ViewExpandedOverlayContentBinding.inflate(
            LayoutInflater.from(context).cloneInContext(
                ContextThemeWrapper(context, context.getBunchTheme())
            ), this
        )

    val topChevron = binding.topChevron
    val content = binding.content

    // SDK's own views go into this layout, everything else into the content container
    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        // Child views declared inside this view in XML also pass through here.
        if (child.isSdkBuiltIn()) super.addView(child, index, params)
        else content.addView(child, index, params)
    }

}
