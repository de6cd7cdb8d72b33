/*
 * Extension helpers for Android views, contexts, drawables and text: moving views between parents,
 * tinting images, making link text clickable, hit-testing touches and converting dp to pixels. Two
 * file-level caches are shared by these helpers. One is the screen density, which
 * setupViewExtensions must store before any dip conversion. The other is the built-in view tag,
 * loaded on the first isSdkBuiltIn check. Hit-testing reuses one Rect and one IntArray across
 * calls, so each call overwrites the previous call's values.
 */
package live.bunch.bunchsdk.ui.tools

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.Selection
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import kotlin.math.roundToInt
import live.bunch.bunchsdk.R

/**
 * Filled from a string resource on the first isSdkBuiltIn call and kept for later calls.
 */
private var builtinViewTag: String? = null
/**
 * Zero means not yet set, and Float.dip throws while it stays zero.
 */
private var dipConversionRate = 0f

fun Context.setupViewExtensions() {
    // Only the first call stores a density. Later calls leave it unchanged, even from a context
    // with another density.
    if (dipConversionRate == 0f) {
        dipConversionRate = resources.displayMetrics.density
    }
}

fun AppCompatButton.setStartDrawable(@DrawableRes resId: Int, tintColor: Int? = null) {
    val start = ResourcesCompat.getDrawable(resources, resId, null)
    // Tinting happens only when a color is given, and a null drawable is passed on as null.
    tintColor?.let { color -> start?.setTint(color) }
    // Keeps the existing top, right and bottom drawables (indices 1 to 3) and replaces only slot
    // 0.
    compoundDrawables.let {
        setCompoundDrawablesWithIntrinsicBounds(
            start, it[1], it[2], it[3]
        )
    }
}

fun View.deparent() {
    (parent as? ViewGroup)?.removeView(this)
}

fun View.transferTo(newParent: ViewGroup, layoutParams: ViewGroup.LayoutParams) {
    // When the view is already a child of newParent, it is not re-added, so the given layoutParams
    // are not applied.
    if (parent != newParent) {
        deparent()
        newParent.addView(this, layoutParams)
    }
    // Runs in both cases, so the view always ends up ordered above its siblings.
    newParent.bringChildToFront(this)
}

fun Context.resolveDrawable(@DrawableRes drawableRes: Int): Drawable? =
    ContextCompat.getDrawable(this, drawableRes)

fun Context.resolveColor(colorRes: Int): Int = ContextCompat.getColor(this, colorRes)

fun Context.isNightMode(): Boolean =
    resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

fun Drawable.tint(tintColor: Int?): Drawable {
    // mutate() keeps the tint from reaching other drawables that share the same state. With a null
    // color, the wrapped drawable is returned untinted.
    val wrappedDrawable = DrawableCompat.wrap(mutate())
    tintColor?.let {
        DrawableCompat.setTint(wrappedDrawable, it)
        // SRC_IN paints the tint color only over the drawable's opaque pixels.
        DrawableCompat.setTintMode(wrappedDrawable, PorterDuff.Mode.SRC_IN)
    }
    return wrappedDrawable
}

/**
 * By default, the enabled color follows night mode (white at night, midnight_black otherwise), and
 * the disabled color is scarlett_red.
 */
fun ImageView.bindEnabledState(
    isEnabled: Boolean,
    @DrawableRes enabledImage: Int,
    @DrawableRes disabledImage: Int = enabledImage,
    @ColorRes enabledColor: Int = if (context.isNightMode()) R.color.white else R.color.midnight_black,
    @ColorRes disabledColor: Int = R.color.scarlett_red
) {
    val color = if (isEnabled) {
        setImageDrawable(context?.resolveDrawable(enabledImage))
        ColorStateList.valueOf(context.resolveColor(enabledColor))
    } else {
        setImageDrawable(context?.resolveDrawable(disabledImage))
        ColorStateList.valueOf(context.resolveColor(disabledColor))
    }
    // The tint recolors the image in both states, and a null drawable leaves the image empty.
    imageTintList = color
}

val Context.appName: String
    get() = applicationInfo.loadLabel(packageManager).toString()

/**
 * Makes each given link text clickable (underlined) and runs the paired action when it is tapped.
 */
fun TextView.bindLinks(vararg links: Pair<String, () -> Unit>) {
    val spannableString = SpannableString(text)
    // Each search starts just after the previous match, so a name given twice marks its first and
    // then its second occurrence, in argument order.
    var startIndexOfLink = -1
    links.forEach { (name, action) ->
        val linkClickable = object : ClickableSpan() {

            override fun updateDrawState(textPaint: TextPaint) {
                textPaint.isUnderlineText = true
            }

            override fun onClick(view: View) {
                action()
                (view as TextView).apply {
                    // Collapses the selection that LinkMovementMethod leaves after a tap, so the
                    // link is not shown highlighted.
                    Selection.setSelection(text as Spannable, 0)
                    invalidate()
                }
            }
        }
        startIndexOfLink = text.toString().indexOf(name, startIndexOfLink + 1)
        spannableString.setSpan(
            linkClickable,
            startIndexOfLink,
            startIndexOfLink + name.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
    // ClickableSpan taps reach onClick only when LinkMovementMethod is set.
    movementMethod = LinkMovementMethod.getInstance()
    setText(spannableString, TextView.BufferType.SPANNABLE)
}

/**
 * Optimal version of [Rect] and [IntArray] instances to avoid allocating a new one on every calling.
 * Instead, we have a single global reusable resource.
 */
private val reusableOutRect = Rect()
private val reusableLocation = intArrayOf(0, 0)

/**
 * Tests if a motion event is within a View's bounds. Takes the view's (parent's) scroll into consideration.
 */
fun View.containsMotionEvent(event: MotionEvent): Boolean =
    reusableOutRect.run {
        // The drawing rect is in the view's own scrolled coordinates. Offsetting it by the
        // on-screen location puts it in the same space as rawX and rawY.
        this@containsMotionEvent.getDrawingRect(this)
        this@containsMotionEvent.getLocationOnScreen(reusableLocation)
        offset(reusableLocation[0], reusableLocation[1])
        contains(event.rawX.toInt(), event.rawY.toInt())
    }

/**
 * Easy dp to px converter
 */
val Int.dip get() = this.toFloat().dip

val Float.dip
    get() = when (dipConversionRate) {
        // Fails fast instead of silently producing zero pixels.
        0f -> error("Have you called Context.setupViewExtensions() in your view's init?")
        else -> (this * dipConversionRate).roundToInt()
    }

inline fun <reified ViewType: View> ViewType.addTo(group: ViewGroup, params: ViewGroup.LayoutParams, index: Int = -1): ViewType {
    // An index of -1 appends the view after the group's existing children.
    group.addView(this, index, params)
    return this
}

/**
 * Uses x and y, which include translation and are relative to the parent. The integer width / 2
 * truncates before it is added.
 */
val View.centerPoint
    get() = Point(
        (x + width / 2).toInt(),
        (y + height / 2).toInt()
    )

fun View.isSdkBuiltIn(): Boolean {
    if (builtinViewTag == null) {
        builtinViewTag = resources.getString(R.string.sdk_builtin_view_tag)
    }
    // Compares by equality with the resource string, so an untagged view returns false.
    return this.tag == builtinViewTag!!
}

/**
 * The result never exceeds maxLength characters, ellipsis included. For example, a 20-character
 * string with the default 15 becomes its first 14 characters plus "…".
 */
fun String.ellipsized(maxLength: Int = 15): String =
    if (this.length > maxLength)
        (this.substring(0, maxLength - 1) + "…")
    else
        this
