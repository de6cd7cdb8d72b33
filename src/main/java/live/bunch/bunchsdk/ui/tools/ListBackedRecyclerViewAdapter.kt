/*
 * Serves a RecyclerView from a list it holds itself, while a RecyclerViewBuilderContext supplies
 * view types, creates the views and binds them. While attached, updateItems posts the list swap to
 * the RecyclerView and diffs it against the previous list with ListDiffCallback; the first list
 * gets a full refresh instead. While detached the list is only stored, and attaching triggers a
 * full refresh that shows it.
 */
package live.bunch.bunchsdk.ui.tools

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

class ListBackedRecyclerViewAdapter(
	private val builderContext: RecyclerViewBuilderContext,
) : RecyclerView.Adapter<ListBackedRecyclerViewAdapter.ViewHolder>() {
	
	private var currentItems: List<*>? = null
	private var internalRecyclerView: RecyclerView? = null
	
	init {
		setHasStableIds(false)
	}
	
	inner class ViewHolder(
		val viewType: Int,
		itemView: View
	) : RecyclerView.ViewHolder(itemView)
	
	override fun getItemViewType(position: Int): Int {
		/**
		 * A missing list or a null entry yields view type 0.
		 */
		return currentItems?.get(position)?.let { builderContext.getItemViewType(it) } ?: 0
	}
	
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
		return ViewHolder(
			viewType,
			builderContext.onCreateView(parent.context, viewType)
		)
	}
	
	override fun onBindViewHolder(holder: ViewHolder, position: Int) {
		// The throw below is reached only when no list is set or this entry is null.
		val currentItem = currentItems?.get(position)
		
		if (currentItem != null) {
			builderContext.onBindView(
				holder.itemView.context,
				holder.viewType,
				holder.itemView,
				currentItem
			)
		} else {
			throw IllegalStateException("Item out of range $position")
		}
	}
	
	override fun getItemCount(): Int {
		return currentItems?.size ?: 0
	}
	
	override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
		super.onAttachedToRecyclerView(recyclerView)
		internalRecyclerView = recyclerView
		notifyDataSetChanged()
	}
	
	override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
		super.onDetachedFromRecyclerView(recyclerView)
		internalRecyclerView = null
	}
	
	fun updateItems(items: List<*>) {
		internalRecyclerView?.let { recyclerView ->
			recyclerView.post {
				val oldValues = currentItems
				
				if (oldValues != null) {
					val diffResult = DiffUtil.calculateDiff(
						ListDiffCallback(oldValues, items)
					)
					
					// The list is swapped before dispatching so that the counts and binds the
					// dispatch triggers read the new list.
					currentItems = items
					diffResult.dispatchUpdatesTo(this)
				} else {
					currentItems = items
					notifyDataSetChanged()
				}
			}
		} ?: run {
			currentItems = items
		}
	}
}
