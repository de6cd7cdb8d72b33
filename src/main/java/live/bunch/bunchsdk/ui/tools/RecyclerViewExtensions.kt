/*
 * Installs a ListBackedRecyclerViewAdapter built from a configured RecyclerViewBuilderContext,
 * then feeds it item lists, so build must run before updateItems.
 */
package live.bunch.bunchsdk.ui.tools

import androidx.recyclerview.widget.RecyclerView

inline fun RecyclerView.build(builder: RecyclerViewBuilderContext.() -> Unit) {
    val builderContext = RecyclerViewBuilderContext().apply(builder)
    adapter = ListBackedRecyclerViewAdapter(builderContext)
}

/**
 * Throws IllegalStateException when the adapter is missing or of another type.
 */
fun RecyclerView.updateItems(items: List<Any?>) {
    ((adapter as? ListBackedRecyclerViewAdapter)
        ?: error("Recycler view not attached to a known adapter. Use RecyclerView.build to attach a layout builder")
            ).updateItems(items)
}
