package live.bunch.bunchsdk.ui.components

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import live.bunch.bunchsdk.R
import live.bunch.bunchsdk.databinding.ViewEditTextBunchBinding
import live.bunch.bunchsdk.ui.tools.getBunchTheme

class BunchInputLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    private var editText: BunchEditText? = null

    val binding: ViewEditTextBunchBinding

    private val stateErrorAttribute = intArrayOf(R.attr.state_error)
    private val largeMargin = resources.getDimensionPixelSize(R.dimen.spacing_l)
    private val xxSmallMargin = resources.getDimensionPixelSize(R.dimen.spacing_xxs)
    private val smallFontSize = resources.getDimension(R.dimen.font_size_s)

    /**
     * @property stateError if TRUE, errorText appears as label and error icon is visible, otherwise
     * the label becomes the default hint and error icon is invisible
     */
    var stateError = false
        set(value) {
            field = value
            // This can run before any BunchEditText is added. isEditTextEnabled is then true, so
            // the label, icon and colour are still applied, with defaultHint read as null.
            onErrorEnabled(value)
        }

    /**
     * @property errorIconDrawable defines the drawable of errorIcon
     */
    var errorIconDrawable: Drawable? = null
        set(value) {
            field = value
            binding.errorIcon.setImageDrawable(field)
        }

    /**
     * @property isEditTextEmpty return TRUE if editText is null or
     * is empty, and returns FALSE if has any text
     */
    private val isEditTextEmpty: Boolean
        get() = TextUtils.isEmpty(editText?.text)

    /**
     * @property hasEditTextFocus return TRUE if editText is focused
     */
    private val hasEditTextFocus: Boolean
        get() = editText?.hasFocus() ?: false

    /**
     * @property isEditTextEnabled return TRUE if editText is enable
     */
    private val isEditTextEnabled: Boolean
        get() = editText?.isEnabled ?: true

    /**
     * @property errorMessage default value is an empty string
     * but receives a value from error_message xml attribute
     * @property colorHint default value is transparent and receives the
     * current hint text color of editText
     * @property colorError default value is transparent and receive a color
     * value from xml
     */
    var errorMessage: String? = ""
        set(value) {
            field = value
            // This re-applies the label using the current stateError, so the new message shows
            // right away only while the error is on.
            onErrorMessage(stateError)
        }

    var colorHint: Int = 0

    var colorError: Int = 0

    private val defaultColor = ContextCompat.getColor(context, android.R.color.transparent)

    /**
     * @property defaultMargin margin between editText and errorIcon
     */
    private var defaultMargin = 0

    init {
        val contextThemeWrapper = ContextThemeWrapper(context, context.getBunchTheme())

        binding = ViewEditTextBunchBinding.inflate(
            LayoutInflater.from(context).cloneInContext(contextThemeWrapper),
            this
        )


        colorHint = defaultColor
        colorError = defaultColor

        isClickable = false

        context.obtainStyledAttributes(attrs, R.styleable.Bunch).run {
            // stateError is assigned before colorError is read, so this first pass colours the
            // label with the transparent default. The xml colour shows once a BunchEditText is
            // added and the state is re-applied.
            stateError = getBoolean(R.styleable.Bunch_state_error, false)

            errorIconDrawable = getDrawable(R.styleable.Bunch_drawable_error_icon)

            colorError = getColor(R.styleable.Bunch_color_error, defaultColor)

            // A missing attribute gives null, and orEmpty turns it into "".
            errorMessage = getString(R.styleable.Bunch_error_message).orEmpty()

            // The TypedArray must not be read after recycle.
            recycle()
        }
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // One extra slot is reserved so mergeDrawableStates has room for state_error; without it
        // the merge can run past the end of the array.
        val drawableStates = super.onCreateDrawableState(extraSpace + 1)

        if (stateError) {
            mergeDrawableStates(drawableStates, stateErrorAttribute)
        }

        return drawableStates
    }

    override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        when (child) {
            is BunchEditText -> {
                // Only the latest BunchEditText is tracked. Any other child is added unchanged.
                this.editText = child

                val set = ConstraintSet()

                /*This width attribute avoid both to be matching parent
                  in xml and force this in code */
                params?.width = 0

                // The child must be added before clone(this) so the cloned set includes it.
                // ConstraintSet also needs the child to have an id.
                super.addView(child, index, params)
                set.clone(this)

                constraintEditTextWithParent(set, child)

                set.applyTo(this)

                configBunchInputLayoutComponents()

                child.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) = Unit

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) = Unit

                    override fun afterTextChanged(s: Editable?) {
                        // This runs on every edit, so the hint expands or minimises as the field
                        // becomes empty or non-empty.
                        configBunchInputLayoutComponents()
                    }
                })
            }
            else -> {
                super.addView(child, index, params)
            }
        }
    }

    /**
     * This function verify which label will appear (hint or error)
     * colorHint value receives the current color editText's hint and
     * its state, defining errorText label and errorMessage
     * define the visibility of error icon
     * verify if has or not focus and if is empty making hint
     * go to middle or back to middle
     */
    private fun configBunchInputLayoutComponents() {
        // This is re-read on each pass, so colorHint follows the edit text's current hint colour,
        // including state-based colours.
        this.colorHint = editText?.currentHintTextColor ?: defaultColor

        setHintState()

        // Assigning the same value again still runs the setter, which re-applies the label, icon
        // and colour now that editText exists.
        setErrorEnabled(stateError)

        editText?.onFocus = { hasFocus ->
            when {
                // Only an unfocused, empty field expands the hint. Every other case minimises it.
                hasFocus.not() && isEditTextEmpty -> setHintExpanded()
                hasFocus.not() && isEditTextEmpty.not() -> setHintMinimized()
                else -> setHintMinimized()
            }
        }

        editText?.onEnabled = { isEnabled ->
            setEnabledState(isEnabled)
        }

        binding.container.setOnClickListener {
            if (isEditTextEnabled) {
                // The container gives up focus so that requestFocus lands on the edit text.
                binding.container.isFocusable = false

                editText?.requestFocus()

                val imm =
                    context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

                imm.showSoftInput(editText, 0)
            }
        }
    }

    /**
     * This function will set constraints references for editText view
     * Make them have match parent width and view ancoring with start boundary
     * of container among margins
     * @param set - param that will define all the constraints
     * @param editText - view that will be constrained
     */
    private fun constraintEditTextWithParent(set: ConstraintSet, editText: View) {
        set.connect(
            editText.id,
            ConstraintSet.TOP,
            binding.container.id,
            ConstraintSet.TOP,
            largeMargin
        )

        set.connect(
            editText.id,
            ConstraintSet.BOTTOM,
            binding.container.id,
            ConstraintSet.BOTTOM,
            largeMargin
        )

        set.connect(
            editText.id,
            ConstraintSet.START,
            binding.container.id,
            ConstraintSet.START,
            largeMargin
        )

        // defaultMargin stays 0 in this class, so the edit text ends flush against errorIcon.
        set.connect(
            editText.id,
            ConstraintSet.END,
            binding.errorIcon.id,
            ConstraintSet.START,
            defaultMargin
        )
    }

    /**
     * This function will connect hintText and editText
     * with middleGuideline and hide hintText
     */
    private fun setHintExpanded() {
        val set = ConstraintSet()
        set.clone(this)

        // editText!! throws if no BunchEditText was added. This is reached only after addView has
        // set it.
        binding.hintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, editText!!.textSize)

        // One 0x0 params object (match-constraints) is shared by both views. applyTo below then
        // writes the connections into it.
        val contentParams = ConstraintLayout.LayoutParams(
            0,
            0
        )

        binding.hintText.layoutParams = contentParams
        editText?.layoutParams = contentParams

        // Tying top and bottom to the same guideline centres the view on it. The hint is also
        // hidden, so only the edit text shows.
        set.connect(
            binding.hintText.id,
            ConstraintSet.TOP,
            binding.middleGuideline.id,
            ConstraintSet.TOP
        )

        set.connect(
            binding.hintText.id,
            ConstraintSet.BOTTOM,
            binding.middleGuideline.id,
            ConstraintSet.BOTTOM
        )

        set.connect(
            binding.hintText.id,
            ConstraintSet.START,
            binding.container.id,
            ConstraintSet.START,
            largeMargin
        )

        set.connect(
            editText!!.id,
            ConstraintSet.BOTTOM,
            binding.middleGuideline.id,
            ConstraintSet.BOTTOM
        )

        set.connect(
            editText!!.id,
            ConstraintSet.TOP,
            binding.middleGuideline.id,
            ConstraintSet.TOP
        )

        set.connect(
            editText!!.id,
            ConstraintSet.START,
            binding.container.id,
            ConstraintSet.START,
            largeMargin
        )

        set.connect(
            editText!!.id,
            ConstraintSet.END,
            binding.errorIcon.id,
            ConstraintSet.START,
            defaultMargin
        )

        set.applyTo(this)

        binding.hintText.visibility = GONE

        binding.hintText.invalidate()
    }

    /**
     * This function will clear some constraints of hintText and
     * editText, placing hintText above middleGuideline and editText below it
     */
    private fun setHintMinimized() {
        val set = ConstraintSet()
        set.clone(this)

        binding.hintText.setTextColor(colorHint)

        binding.hintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallFontSize)

        val contentParams = ConstraintLayout.LayoutParams(0, 0)

        binding.hintText.layoutParams = contentParams

        set.connect(
            binding.hintText.id,
            ConstraintSet.START,
            binding.container.id,
            ConstraintSet.START,
            largeMargin
        )

        set.connect(
            binding.hintText.id,
            ConstraintSet.BOTTOM,
            binding.middleGuideline.id,
            ConstraintSet.TOP,
            xxSmallMargin
        )

        // Clearing top and end leaves the hint anchored by its bottom alone, so it sits just above
        // the guideline.
        set.clear(binding.hintText.id, ConstraintSet.TOP)
        set.clear(binding.hintText.id, ConstraintSet.END)

        // Without the bottom constraint, the edit text hangs below the guideline instead of being
        // centred on it.
        set.clear(editText!!.id, ConstraintSet.BOTTOM)

        set.connect(
            editText!!.id,
            ConstraintSet.TOP,
            binding.middleGuideline.id,
            ConstraintSet.BOTTOM,
            defaultMargin
        )

        set.connect(
            editText!!.id,
            ConstraintSet.START,
            binding.container.id,
            ConstraintSet.START,
            largeMargin
        )

        set.connect(
            editText!!.id,
            ConstraintSet.END,
            binding.errorIcon.id,
            ConstraintSet.START,
            defaultMargin
        )

        set.applyTo(this)

        binding.hintText.visibility = VISIBLE

        binding.hintText.invalidate()
    }

    /**
     * Function that will verify the status of editText if it is
     * empty or not, if it has or not focus, setting labels with
     * big or small font or text size
     */
    private fun setHintState() {
        when {
            // This follows the same rule as the focus listener: only an unfocused, empty field
            // expands.
            hasEditTextFocus.not() && isEditTextEmpty -> setHintExpanded()
            hasEditTextFocus.not() && isEditTextEmpty.not() -> setHintMinimized()
            else -> setHintMinimized()
        }
    }

    /**
     * This function sets stateError, which updates the label, the visibility
     * of errorIcon and the drawable state
     * @param isErrorEnabled - boolean that defines whether the error state is active
     */
    private fun setErrorEnabled(isErrorEnabled: Boolean) {
        stateError = isErrorEnabled
    }

    /**
     * This function reapplies the error state when editText is enabled,
     * otherwise it shows the default hint with the disabled color
     * @param isEnabled - boolean that define that those views will be set up for enabled boolean
     */
    private fun setEnabledState(isEnabled: Boolean) {
        if (isEnabled) {
            onErrorEnabled(stateError)
        } else {
            // colorDisabled falls back to colorHint when it is null.
            binding.hintText.setTextColor(editText?.colorDisabled ?: colorHint)
            binding.hintText.text = editText?.defaultHint
        }
    }

    /**
     * This function will check if editText is enabled and then update
     * the label text and color and the visibility of errorIcon
     * according to the error state
     * @param onErrorEnabled - receives the state and defines how the label will behave
     */
    private fun onErrorEnabled(onErrorEnabled: Boolean) {
        // While the edit text is disabled, error changes leave the views untouched.
        // setEnabledState(true) re-applies them.
        if (isEditTextEnabled) {
            if (onErrorEnabled.not()) binding.hintText.text = editText?.defaultHint

            onErrorMessage(onErrorEnabled)

            // INVISIBLE keeps the icon's space, so the edit text's end constraint does not shift
            // when the error toggles.
            binding.errorIcon.visibility = if (onErrorEnabled) VISIBLE else INVISIBLE

            // colorError defaults to transparent, so the error label cannot be seen unless
            // color_error is set.
            binding.hintText.setTextColor(if (onErrorEnabled) colorError else colorHint)

            refreshDrawableState()
        }
    }

    /**
     * This function will create and set the error message label
     * when the error is active, return to the default label
     * before the error message
     */
    private fun onErrorMessage(onErrorEnabled: Boolean) {
        // A null errorMessage or defaultHint leaves the label empty.
        binding.hintText.text = if (onErrorEnabled) errorMessage else editText?.defaultHint
    }

    fun setErrorClickListener(action: () -> Unit) {
        binding.errorIcon.setOnClickListener { action() }
    }
}
