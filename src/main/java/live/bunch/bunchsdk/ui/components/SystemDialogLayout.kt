/*
 * Builds a vertical dialog body that holds a title, a message and positive and negative buttons.
 * The child views come from a view binding inflated under the theme returned by getBunchTheme, and
 * their text comes from the android dialog attributes in XML. The title and each button are hidden
 * when their attribute is missing, while the message is always set. The views are exposed so
 * callers can change text and attach click handlers.
 */
package live.bunch.bunchsdk.ui.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import com.google.android.material.button.MaterialButton
import live.bunch.bunchsdk.R
import live.bunch.bunchsdk.databinding.ViewSystemDialogBinding
import live.bunch.bunchsdk.ui.tools.getBunchTheme

internal class SystemDialogLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = R.style.Theme_Bunch_SystemDialog,
) :
    LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * The cloned inflater gives the inflated children the theme from getBunchTheme, and this
     * layout becomes their parent.
     */
    private val binding = ViewSystemDialogBinding.inflate(
        LayoutInflater.from(context).cloneInContext(
            ContextThemeWrapper(
                context,
                context.getBunchTheme(),
            )
        ),
        this
    )

    /**
     * These must come after binding, since property initializers run in declaration order.
     */
    val titleTextView: TextView = binding.titleTextView
    val messageTextView: TextView = binding.messageTextView
    val positiveButton: MaterialButton = binding.positiveButton
    val negativeButton: MaterialButton = binding.negativeButton

    init {
        orientation = VERTICAL

        val array = context.obtainStyledAttributes(attrs, R.styleable.SystemDialogLayout)

        // A missing title gives null, so the view becomes GONE and takes no space.
        array.getString(R.styleable.SystemDialogLayout_android_dialogTitle).also {
            titleTextView.visibility = if (it != null) VISIBLE else GONE
            titleTextView.text = it
        }

        // The message stays visible; a missing attribute leaves it showing empty text.
        messageTextView.text = array.getString(R.styleable.SystemDialogLayout_android_dialogMessage)

        array.getString(R.styleable.SystemDialogLayout_android_positiveButtonText).also {
            positiveButton.visibility = if (it != null) VISIBLE else GONE
            positiveButton.text = it
        }

        array.getString(R.styleable.SystemDialogLayout_android_negativeButtonText).also {
            negativeButton.visibility = if (it != null) VISIBLE else GONE
            negativeButton.text = it
        }

        array.recycle()
    }
}
