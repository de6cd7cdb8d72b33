/*
 * Shows a button that can switch to a spinning loading indicator and back without losing its
 * normal state. The overridden setters for enabled state, text and side drawables only store
 * values in private fields, and each field setter calls update(). update() then pushes either the
 * stored state or a disabled, blank loading state to super. readyToUpdate keeps update() idle
 * until init has run. While loading, onDraw paints the spinner over the button and invalidates on
 * every frame to animate it.
 */
package live.bunch.bunchsdk.ui.components

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatButton
import live.bunch.bunchsdk.R

internal class LoadingButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyleAttr: Int = 0,
) : AppCompatButton(context, attrs, defStyleAttr) {

    /**
     * Holds the text last passed to setText; update() shows it only when not loading, with null
     * shown as empty.
     */
    private var _text: CharSequence? = null
        set(value) {
            field = value
            update()
        }

    /**
     * Setting true disables the button, blanks its text and starts the spinner on the next draw;
     * setting false restores the stored text, drawables and enabled flag.
     */
    var isLoading: Boolean = false
        set(value) {
            field = value
            update()
        }

    /**
     * The non-null assertion throws during construction if the drawable cannot be loaded.
     */
    private val spinner: Drawable =
        AppCompatResources.getDrawable(context, R.drawable.ic_white_spinner)!!

    private val emptyPlaceholder: Drawable =
        AppCompatResources.getDrawable(context, R.drawable.ic_bunch_empty)!!

    /**
     * Slots are left, top, right, bottom, the same order as
     * setCompoundDrawablesWithIntrinsicBounds.
     */
    private var _compoundDrawables: Array<Drawable?> = arrayOf(null, null, null, null)
        set(value) {
            field = value
            update()
        }

    private var _enabled = true
        set(value) {
            field = value
            update()
        }

    // Ignores updates until the constructor has finished
    private var readyToUpdate = false

    init {
        gravity = Gravity.CENTER

        val array = context.obtainStyledAttributes(attrs, R.styleable.LoadingButton)
        // This assignment runs update(), which returns at once because readyToUpdate is still
        // false.
        isLoading = array.getBoolean(R.styleable.LoadingButton_loading, false)
        array.recycle()
        // The layout's drawables reached super during its constructor (see the override below).
        _compoundDrawables = compoundDrawables
        // The flag is set only after every field has a value, so the single update() below applies
        // the whole state once.
        readyToUpdate = true
        update()
    }

    private fun update() {
        if (!readyToUpdate) {
            return
        }

        if (isLoading) {
            super.setEnabled(false)
            // Calls go to super so the overrides below do not overwrite the stored values. For
            // example, setText("Pay") while loading only stores "Pay", which shows up once
            // isLoading becomes false.
            super.setText("", null)
            super.setCompoundDrawablesWithIntrinsicBounds(
                emptyPlaceholder,
                null,
                emptyPlaceholder,
                null,
            )
        } else {
            super.setEnabled(_enabled)
            super.setText(_text ?: "", null)
            super.setCompoundDrawablesWithIntrinsicBounds(
                _compoundDrawables[0] ?: emptyPlaceholder,
                _compoundDrawables[1],
                _compoundDrawables[2] ?: emptyPlaceholder,
                _compoundDrawables[3],
            )
        }
    }

    /**
     * Only records the requested state; while loading the button stays disabled whatever is passed
     * here.
     */
    override fun setEnabled(enabled: Boolean) {
        _enabled = enabled
    }

    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        _text = text
    }

    override fun setCompoundDrawablesWithIntrinsicBounds(
        left: Drawable?,
        top: Drawable?,
        right: Drawable?,
        bottom: Drawable?,
    ) {
        // Called by the super constructor for the layout's drawables, before the fields above are
        // set up, which would then reset them: those go to super and are read back in init.
        if (!readyToUpdate) return super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom)
        // Null left or right drawables become emptyPlaceholder, so those two slots are never empty
        // once ready.
        _compoundDrawables =
            arrayOf(left ?: emptyPlaceholder, top, right ?: emptyPlaceholder, bottom)
    }

    override fun onDraw(canvas: Canvas) {
        // The button is drawn first so the spinner sits on top of it.
        super.onDraw(canvas)

        if (!isLoading) {
            return
        }

        canvas.save()

        // One full turn per second
        val rotationAngle = 360 * (System.currentTimeMillis() % 1000) / 1000f

        // Rotates around the view's centre, which is also where the spinner is placed.
        canvas.rotate(rotationAngle, width / 2f, height / 2f)

        // Centres the spinner at its intrinsic size; a 200 px wide view with a 48 px spinner gets
        // left 76 and right 124.
        spinner.setBounds(
            (width - spinner.intrinsicWidth) / 2,
            (height - spinner.intrinsicHeight) / 2,
            (width + spinner.intrinsicWidth) / 2,
            (height + spinner.intrinsicHeight) / 2,
        )

        spinner.draw(canvas)

        // Restoring drops the rotation so that nothing drawn later is turned.
        canvas.restore()

        // Keep redrawing to animate the spinner
        invalidate()
    }
}
