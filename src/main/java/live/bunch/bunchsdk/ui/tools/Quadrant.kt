/*
 * Sorts a point into a screen quadrant by comparing it with half the width and half the height;
 * points on a midline go to the bottom or the right.
 */
package live.bunch.bunchsdk.ui.tools

import android.graphics.Point

enum class Quadrant {
	TOP_LEFT,
	TOP_RIGHT,
	BOTTOM_LEFT,
	BOTTOM_RIGHT;
	
	companion object {
		/**
		 * With width 1080 and height 1920, the point (540, 959) is TOP_RIGHT.
		 */
		fun fromPoint(point: Point, screenWidth: Int, screenHeight: Int): Quadrant {
			return if (point.y < screenHeight / 2) {
				if (point.x < screenWidth / 2) {
					TOP_LEFT
				} else {
					TOP_RIGHT
				}
			} else {
				if (point.x < screenWidth / 2) {
					BOTTOM_LEFT
				} else {
					BOTTOM_RIGHT
				}
			}
		}
	}
}
