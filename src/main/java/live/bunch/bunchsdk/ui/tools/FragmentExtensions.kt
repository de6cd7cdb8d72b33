/*
 * Picks the night or day Bunch theme style according to isNightMode().
 */
package live.bunch.bunchsdk.ui.tools

import android.content.Context
import live.bunch.bunchsdk.R

fun Context.getBunchTheme(): Int = if (isNightMode()) {
	R.style.Theme_Bunch_Night
} else {
	R.style.Theme_Bunch
}
