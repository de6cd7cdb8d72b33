/*
 * Builds a bottom overlay with a full-width shadow image behind an inflated end-call drop target
 * that sits bottomPadding above the bottom edge. onMeasure measures that target first. It then
 * forces the overlay's height to the target's height plus bottomPadding, whatever height the
 * parent offers, while the width spec passes through unchanged.
 */
package live.bunch.bunchsdk.ui.components.overlay

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.res.ResourcesCompat

import live.bunch.bunchsdk.R
import live.bunch.bunchsdk.databinding.ViewEndCallDropHereBinding
import live.bunch.bunchsdk.ui.tools.addTo
import live.bunch.bunchsdk.ui.tools.dip
import live.bunch.bunchsdk.ui.tools.setupViewExtensions

internal class EndCallOverlayView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val shadow: AppCompatImageView
    internal val endCallButton: ViewGroup
    /**
     * Lazy, so the dip conversion first runs inside init, after setupViewExtensions; a plain
     * initializer would run before init.
     */
    private val bottomPadding by lazy { 60.dip }

    init {
        context.setupViewExtensions()
        clipChildren = false
        clipToOutline = false

        shadow = AppCompatImageView(context).apply {
            setImageDrawable(
                ResourcesCompat.getDrawable(
                    this.resources, R.drawable.shadow_endcall_black, null
                )
            )
            scaleType = ImageView.ScaleType.CENTER_CROP
            clipToOutline = false
        }.addTo(
            this, params = LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
            ).apply {
                // Negative margins widen the shadow 13 dp past each side, and the disabled
                // clipping above lets it draw there.
                marginStart = (-13).dip
                marginEnd = (-13).dip
                gravity = Gravity.CENTER_HORIZONTAL
            })

        endCallButton = ViewEndCallDropHereBinding.inflate(LayoutInflater.from(context)).root.addTo(
            this, params = LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
            ).apply {
                setMargins(0.dip, 0.dip, 0.dip, bottomPadding)
                gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            })
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // E.g. an 80 px button with 60 dp at density 2 (120 px) makes the overlay exactly 200 px
        // tall, so the button's top meets the overlay's top.
        measureChild(endCallButton, widthMeasureSpec, heightMeasureSpec)

        super.onMeasure(
            widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                endCallButton.measuredHeight + bottomPadding, MeasureSpec.EXACTLY
            )
        )
    }
}
