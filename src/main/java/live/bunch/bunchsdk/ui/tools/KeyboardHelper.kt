/*
 * Shows and hides the soft keyboard for one activity through an InputMethodManager that is fetched
 * lazily. Opening focuses the given view first, and closing clears focus from whichever view holds
 * it, then hides the keyboard using that view's window token.
 */
package live.bunch.bunchsdk.ui.tools

import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

class KeyboardHelper(private val activity: FragmentActivity) {
	private val inputMethodManager: InputMethodManager? by lazy {
		ContextCompat.getSystemService(activity, InputMethodManager::class.java)
	}
	
	fun openKeyboard(view: View) {
		if (inputMethodManager == null) {
			return
		}
		
		view.requestFocus()
		inputMethodManager?.showSoftInput(view, InputMethodManager.SHOW_FORCED)
	}
	
	fun closeKeyboard() {
		val view = activity.currentFocus
		
		if (view != null) {
			view.clearFocus()
			inputMethodManager?.hideSoftInputFromWindow(view.windowToken, 0)
		}
	}
}
