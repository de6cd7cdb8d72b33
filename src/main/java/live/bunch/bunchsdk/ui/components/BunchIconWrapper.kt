/*
 * A ConstraintLayout that inflates its own child layout under the Bunch theme and shows one image
 * whose drawable comes from the `icon` XML attribute. Children may draw past the layout's bounds
 * and padding.
 */
package live.bunch.bunchsdk.ui.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.imageview.ShapeableImageView
import live.bunch.bunchsdk.R
import live.bunch.bunchsdk.databinding.ViewBunchIconWrapperBinding
import live.bunch.bunchsdk.ui.tools.getBunchTheme

/**
 * attrs is non-null, so this view can only be created with an attribute set, typically from XML.
 */
class BunchIconWrapper @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyleAttr: Int = 0
): ConstraintLayout(
    context,
    attrs,
    defStyleAttr
) {

    /**
     * Inflating through a cloned inflater wrapped with getBunchTheme makes the child views resolve
     * theme attributes from that theme rather than the host's.
     */
    private val binding =
        ViewBunchIconWrapperBinding
            .inflate(
                LayoutInflater.from(context).cloneInContext(ContextThemeWrapper(context, context.getBunchTheme())),
                this
            )

    val icon: ShapeableImageView = binding.iconImageView

    init {
        clipChildren = false
        clipToPadding = false
        context.obtainStyledAttributes(
            attrs,
            R.styleable.BunchIconWrapper
        ).apply {
            // getDrawable returns null when the attribute is absent, leaving the image empty; the
            // typed array is recycled once the value is read.
            icon.setImageDrawable(getDrawable(R.styleable.BunchIconWrapper_icon))
            recycle()
        }
    }
}
