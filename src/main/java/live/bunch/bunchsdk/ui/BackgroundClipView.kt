/*
 * A FrameLayout that clips its children to the outline of its background drawable, so shaped
 * backgrounds also trim the content.
 */
package live.bunch.bunchsdk.ui

import android.content.Context
import android.util.AttributeSet
import android.view.ViewOutlineProvider
import android.widget.FrameLayout

class BackgroundClipView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        outlineProvider = ViewOutlineProvider.BACKGROUND
        clipToOutline = true
    }
}
