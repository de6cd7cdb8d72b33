/*
 * Draws a bookmark tab of fixed size with a centred chevron, where the direction setter swaps the
 * background shape and chevron icon together so they always point the same way.
 */
package live.bunch.bunchsdk.ui.components.overlay

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import live.bunch.bunchsdk.R
import live.bunch.bunchsdk.ui.tools.addTo
import live.bunch.bunchsdk.ui.tools.dip

class BookmarkView @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
	defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

	// -------------------------
	// View
	// -------------------------
	private val chevron = AppCompatImageView(context).addTo(this@BookmarkView,
		LayoutParams(8.dip, 28.dip)
			.apply {
				// The 8 by 28 dip chevron sits centred inside the 23 by 86 dip tab.
				gravity = Gravity.CENTER
			}
	)



	// -------------------------
	// Shape
	// -------------------------
	enum class Direction {
		LEFT, RIGHT;
	}

	/**
	 * The initial value does not run the setter, so no background or chevron image is shown until
	 * direction is assigned, even when assigning RIGHT.
	 */
	var direction: Direction = Direction.RIGHT
		set(value) {
			field = value
			when (field) {
				Direction.LEFT -> setLeftImages()
				Direction.RIGHT -> setRightImages()
			}
		}

	// ==================================================
	// Override Methods
	// ==================================================
	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		// Ignores the parent's specs and always measures as exactly 23 by 86 dip, so layout params
		// cannot resize the tab.
		super.onMeasure(
			MeasureSpec.makeMeasureSpec(23.dip, MeasureSpec.EXACTLY),
			MeasureSpec.makeMeasureSpec(86.dip, MeasureSpec.EXACTLY)
		)
	}

	private fun setLeftImages() {
		background = ContextCompat.getDrawable(context, R.drawable.shape_bookmark_left)
		chevron.setImageResource(R.drawable.ic_chevron_bookmark_left)
	}

	private fun setRightImages() {
		background = ContextCompat.getDrawable(context, R.drawable.shape_bookmark_right)
		chevron.setImageResource(R.drawable.ic_chevron_bookmark_right)
	}
}
