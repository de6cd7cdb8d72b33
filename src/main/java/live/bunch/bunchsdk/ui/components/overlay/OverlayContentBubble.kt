/*
 * Builds the bubble from three layers: the bubble's own oval background is the ring, an inset oval
 * child holds the content and clips it to a circle, and a half-see-through red oval on top is the
 * tint. The ring shows only as the margin left around the content. onMeasure ignores the parent's
 * constraints, so layout params cannot resize the bubble.
 */
package live.bunch.bunchsdk.ui.components.overlay

import android.content.Context
import android.graphics.Outline
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import kotlin.math.roundToInt
import live.bunch.bunchsdk.R

/**
 * The round bubble of the collapsed overlay: a ring ([setOutline]) around a round, clipping
 * [content] that shows the active speaker, and a red tint ([setShowTint]) shown while the bubble
 * is over the hang-up drop zone. It always measures [SIZE_DP] square.
 */
class OverlayContentBubble(context: Context) : FrameLayout(context) {

    enum class OutlineColor { NORMAL, IS_TALKING }

    private val density = resources.displayMetrics.density
    /**
     * Rounded to whole pixels; e.g. at density 2.0 this is 128 px.
     */
    private val size = (SIZE_DP * density).roundToInt()

    private val ring = GradientDrawable().apply {
        shape = GradientDrawable.OVAL
        setColor(ContextCompat.getColor(context, R.color.white))
    }

    val content: FrameLayout = FrameLayout(context).apply {
        background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(ContextCompat.getColor(context, R.color.midnight_black))
        }
        outlineProvider = Circle
        clipToOutline = true
    }

    private val tint = View(context).apply {
        background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(ContextCompat.getColor(context, R.color.scarlett_red))
        }
        // At 0.6 alpha the content stays partly visible under the red.
        alpha = 0.6f
        visibility = GONE
    }

    init {
        background = ring
        // The bubble's own outline is circular as well, so a shadow or elevation follows the ring.
        outlineProvider = Circle
        // At density 2.0 the ring is 6 px, which leaves the content a 116 px circle inside the 128
        // px bubble.
        val ringWidth = (RING_DP * density).roundToInt()
        addView(content, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
            setMargins(ringWidth, ringWidth, ringWidth, ringWidth)
        })
        // Added last and with no margins, so the tint draws over both the content and the ring.
        addView(tint, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * Recolors the ring drawable in place; it is the same object as the background, so the visible
     * ring changes.
     */
    fun setOutline(outlineColor: OutlineColor) {
        ring.setColor(
            ContextCompat.getColor(
                context,
                if (outlineColor == OutlineColor.IS_TALKING) R.color.bunch_green else R.color.white
            )
        )
    }

    fun setShowTint(show: Boolean) {
        tint.visibility = if (show) VISIBLE else GONE
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val exact = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)
        super.onMeasure(exact, exact)
    }

    private object Circle : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            // Uses the view's current size, so the oval fits whatever size layout has given it.
            outline.setOval(0, 0, view.width, view.height)
        }
    }

    private companion object {
        const val SIZE_DP = 64
        const val RING_DP = 3
    }
}
