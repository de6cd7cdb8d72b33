package live.bunch.bunchsdk.ui.tools

import android.content.Context
import android.view.View

/**
 * The layouts a [ListBackedRecyclerViewAdapter] shows, collected by [RecyclerView.build]. An item
 * gets the first added layout whose item class it is an instance of; the view type is that
 * layout's index.
 */
class RecyclerViewBuilderContext {

    class Layout internal constructor(
        val itemClass: Class<*>,
        val create: (Context) -> View,
        val bind: (View, Any) -> Unit,
    )

    /**
     * Describes how a view of type [V] is created and bound to an item of type [T].
     */
    class LayoutCreator<V : View, T> {
        private var creator: (() -> V)? = null
        private var binder: ((view: V, item: T) -> Unit)? = null

        fun create(creator: () -> V) {
            this.creator = creator
        }

        fun bind(binder: (view: V, item: T) -> Unit) {
            this.binder = binder
        }

        @Suppress("UNCHECKED_CAST")
        fun toLayout(itemClass: Class<T>): Layout {
            val creator = creator ?: error("LayoutCreator needs create { }")
            val binder = binder
            return Layout(itemClass, { creator() }, { view, item -> binder?.invoke(view as V, item as T) })
        }
    }

    private val layouts = mutableListOf<Layout>()

    fun addLayout(layout: Layout) {
        layouts += layout
    }

    fun getItemViewType(item: Any): Int =
        layouts.indexOfFirst { it.itemClass.isInstance(item) }
            .also { if (it < 0) error("No layout for ${item::class.java.name}") }

    fun onCreateView(context: Context, viewType: Int): View = layouts[viewType].create(context)

    fun onBindView(context: Context, viewType: Int, view: View, item: Any) {
        layouts[viewType].bind(view, item)
    }
}
