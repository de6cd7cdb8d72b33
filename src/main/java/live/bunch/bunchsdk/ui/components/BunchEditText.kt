/*
 * An AppCompatEditText that reports focus and enabled-state changes through optional callbacks. It
 * hides its hint while focused and restores the hint captured at construction when focus leaves.
 * At creation it also ensures the view has an id and applies a disabled hint colour if it starts
 * disabled.
 */
package live.bunch.bunchsdk.ui.components

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

class BunchEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatEditText(context, attrs) {

    var onFocus: ((Boolean) -> Unit)? = null
    var onEnabled: ((Boolean) -> Unit)? = null

    /**
     * Captured from the XML hint during init (empty string if none). It can be reassigned later to
     * change the hint shown when unfocused.
     */
    var defaultHint: String? = null
    private var defaultColor = ContextCompat.getColor(context, android.R.color.transparent)

    private val stateDisabledAttribute = intArrayOf(-android.R.attr.state_enabled)

    /**
     * The text colour for the disabled state, falling back to transparent when the colour list
     * defines none. It is read once at construction.
     */
    val colorDisabled =
        textColors.getColorForState(stateDisabledAttribute, this.defaultColor)

    init {

        // Android saves and restores a view's state only when it has an id, so one is generated
        // for views declared without it.
        if (this.id == View.NO_ID) this.id = ViewCompat.generateViewId()

        onEnabled?.invoke(isEnabled)

        // Chosen only once, at construction; later enable/disable changes do not update the hint
        // colour here.
        setHintTextColor(
            when (this.isEnabled) {
                true -> this.currentHintTextColor
                false -> colorDisabled
            }
        )

        setDefaultValues()
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        onFocus?.invoke(focused)
        // Setting the hint while focused clears the placeholder; on blur the captured default is
        // restored.
        hint = when (focused) {
            true -> ""
            false -> defaultHint
        }
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
    }

    private fun setDefaultValues() {
        defaultHint = hint?.toString().orEmpty()
    }

    override fun drawableStateChanged() {
        // Runs on every drawable-state change (pressed, focused, etc.), so listeners may get the
        // same enabled value repeatedly.
        onEnabled?.invoke(isEnabled)
        super.drawableStateChanged()
    }
}
