/*
 * Shows a banner with an optional icon, a message and an action button, inflated from a view
 * binding under the theme returned by getBunchTheme. The icon, message and button text are read
 * from XML attributes during construction. The icon is hidden when no drawable is given. onMeasure
 * gives the banner an exact width: the full available width on a portrait or square display, and
 * half of it in landscape.
 */
package live.bunch.bunchsdk.ui.components

import android.content.Context
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import live.bunch.bunchsdk.R
import live.bunch.bunchsdk.databinding.ViewNotificationTopBinding
import live.bunch.bunchsdk.ui.tools.getBunchTheme

internal class TopNotificationLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyleAttr: Int = 0,
) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    private val binding = ViewNotificationTopBinding.inflate(
        LayoutInflater.from(context).cloneInContext(
            ContextThemeWrapper(context, context.getBunchTheme())
        ),
        this,
    )

    val iconImageView: ImageView = binding.iconImageView
    val messageTextView: TextView = binding.messageTextView
    val actionButton: AppCompatButton = binding.actionButton

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.TopNotificationLayout)
        iconImageView.setImageDrawable(array.getDrawable(R.styleable.TopNotificationLayout_icon))
        // Visibility is worked out from the drawable actually set, so a missing icon attribute
        // hides the image.
        iconImageView.visibility = if (iconImageView.drawable != null) VISIBLE else GONE
        messageTextView.text = array.getString(R.styleable.TopNotificationLayout_message)
        // The button stays visible even when its text attribute is missing.
        actionButton.text = array.getString(R.styleable.TopNotificationLayout_actionButtonText)
        array.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Orientation comes from the display size, not from the parent, and a square display
        // counts as portrait. Example: on a 2400 x 1080 display with 2400 px offered, the width
        // becomes exactly 1200 px.
        val widthSpecs = if (resources.displayMetrics.widthPixels <=
            resources.displayMetrics.heightPixels
        ) {
            // portrait screen, use the full width
            MeasureSpec.makeMeasureSpec(
                MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.EXACTLY,
            )
        } else {
            // landscape screen, use half of the width
            MeasureSpec.makeMeasureSpec(
                MeasureSpec.getSize(widthMeasureSpec) / 2,
                MeasureSpec.EXACTLY,
            )
        }
        // The incoming width mode is replaced by EXACTLY, while the height spec passes through
        // unchanged.
        super.onMeasure(widthSpecs, heightMeasureSpec)
    }
}
