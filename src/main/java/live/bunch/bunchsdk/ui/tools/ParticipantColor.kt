/*
 * Picks one of eight participant color resources, either from an index or from a hash of an
 * account id.
 */
package live.bunch.bunchsdk.ui.tools

import live.bunch.bunchsdk.R
import live.bunch.bunchsdk.tools.MD5HashInt
import kotlin.math.abs

internal object ParticipantColor {
	
	val allColors = arrayOf(
		R.color.participant_color_1,
		R.color.participant_color_2,
		R.color.participant_color_3,
		R.color.participant_color_4,
		R.color.participant_color_5,
		R.color.participant_color_6,
		R.color.participant_color_7,
		R.color.participant_color_8
	)
	
	fun colorAtIndex(index: Int): Int {
		val usedIndex = if (index in allColors.indices) {
			index
		} else {
			0
		}
		
		return allColors[usedIndex]
	}
	
	/**
	 * Even abs(Int.MIN_VALUE), which stays negative, gives 0 here because it divides evenly by 8.
	 */
	fun getColorIndex(accountId: String): Int = abs(accountId.MD5HashInt()) % allColors.size
}
