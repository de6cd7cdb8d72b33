/*
 * Feeds DiffUtil two lists compared by equals for both identity and content, so an edited item
 * counts as a removal plus an insertion, never as a change; a null old entry throws.
 */
package live.bunch.bunchsdk.ui.tools

import androidx.recyclerview.widget.DiffUtil

data class ListDiffCallback<T>(
	val oldList: List<T>,
	val newList: List<T>
) : DiffUtil.Callback() {
	override fun getOldListSize() = oldList.size
	
	override fun getNewListSize() = newList.size
	
	override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
		return oldList[oldItemPosition]!! == newList[newItemPosition]
	}
	
	override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
		return oldList[oldItemPosition]!! == newList[newItemPosition]
	}
}
