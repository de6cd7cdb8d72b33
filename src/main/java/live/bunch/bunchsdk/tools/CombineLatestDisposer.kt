package live.bunch.bunchsdk.tools

/**
 * The remove action of a combine: removes every source's handle, in subscription order.
 */
class CombineLatestDisposer(private val handles: List<ListenerHandle>) : () -> Unit {
    override fun invoke() {
        handles.forEach { it.remove() }
    }
}
