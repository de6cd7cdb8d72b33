/*
 * Keeps a MotionLayout from reacting to abrupt size jumps. onMeasure remembers the last accepted
 * measure specs and motion progress, and measures with the old specs again when the size leaps
 * while progress has hardly moved. After every measure, each defined transition is enabled only if
 * some child sticks out past the left or right edge.
 */
package live.bunch.bunchsdk.ui.components.overlay

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.view.children
import kotlin.math.abs

class VideoMotionLayout @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
	defStyle: Int = 0
) : MotionLayout(context, attrs, defStyle) {
	
	private var lastHeightMeasureSpec = 0
	private var lastWidthMeasureSpec = 0
	private var lastProgress = progress
	
	/**
	 * Zeroing one stored spec makes the next onMeasure accept the incoming specs, because a zero
	 * last size always takes the first branch.
	 */
	var isLandscape = false
		set(value) {
			field = value
			if (value) {
				lastHeightMeasureSpec = 0
			} else {
				lastWidthMeasureSpec = 0
			}
			requestLayout()
		}
	
	private fun enableScrollingIfPossible() {
		definedTransitions.forEach { transition ->
			transition?.setEnable(false)
			children.map { it.x to (it.x + it.width) }.forEach { (start, end) ->
				if (start < 0f || end > width) {
					transition?.setEnable(true)
				}
			}
		}
	}
	
	/**
	 * In portrait only height counts: with a last height of 1000 and a new one of 1200, unchanged
	 * progress reuses the old specs, while a new height of 1050 is accepted. In landscape both
	 * deltas must reach 100 before the old specs are reused.
	 */
	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		val h = MeasureSpec.getSize(heightMeasureSpec)
		val lastH = MeasureSpec.getSize(lastHeightMeasureSpec)
		val heightDelta = abs(h - lastH)
		val w = MeasureSpec.getSize(widthMeasureSpec)
		val lastW = MeasureSpec.getSize(lastWidthMeasureSpec)
		val widthDelta = abs(w - lastW)
		val progressDelta = abs(progress - lastProgress)
		// Reuse the previous specs when the size jumps by 100px or more while the motion progress has barely changed
		if (lastH == 0 || lastW == 0 ||
			heightDelta < 100 || progressDelta > 0.25 ||
			(isLandscape && (lastW == 0 ||
					widthDelta < 100 || progressDelta > 0.25))
		) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec)
			lastWidthMeasureSpec = widthMeasureSpec
			lastHeightMeasureSpec = heightMeasureSpec
			lastProgress = progress
		} else {
			super.onMeasure(lastWidthMeasureSpec, lastHeightMeasureSpec)
		}
		enableScrollingIfPossible()
	}
}
