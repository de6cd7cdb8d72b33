/*
 * Inflates the pill notification layout into this ConstraintLayout under the Bunch theme and fills
 * its title and subtitle from XML attributes. The two public properties hand out the bound text
 * views, so callers can change the text after construction.
 */
package live.bunch.bunchsdk.ui.components

import android.content.Context
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import live.bunch.bunchsdk.R
import live.bunch.bunchsdk.databinding.ViewNotificationPillIconAndTextBinding
import live.bunch.bunchsdk.ui.tools.getBunchTheme

class IconAndTextPillNotificationLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet, defStyleAttr: Int = 0
) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    private val binding: ViewNotificationPillIconAndTextBinding

    val titleTextView: TextView
        get() = binding.titleTextView

    val subtitleTextView: TextView
        get() = binding.subtitleTextView

    init {
        // The cloned inflater carries this theme, so the inflated child views resolve their styles
        // from it.
        val contextThemeWrapper = ContextThemeWrapper(context, context.getBunchTheme())

        binding = ViewNotificationPillIconAndTextBinding.inflate(
            LayoutInflater.from(context).cloneInContext(contextThemeWrapper),
            this
        )

        context.obtainStyledAttributes(
            attrs,
            R.styleable.IconAndTextPillNotificationLayout
        ).run {
            // An attribute missing from the XML reads as null, which leaves that text view empty.
            titleTextView.text = getString(R.styleable.IconAndTextPillNotificationLayout_title)
            subtitleTextView.text = getString(R.styleable.IconAndTextPillNotificationLayout_subtitle)

            // Recycle only after the last read, because the TypedArray must not be used after this
            // call.
            recycle()
        }
    }
}
