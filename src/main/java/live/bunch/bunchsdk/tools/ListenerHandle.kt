/*
 * Wraps a removal callback as a Disposable; each dispose call runs it and marks the handle
 * disposed.
 */
package live.bunch.bunchsdk.tools

data class ListenerHandle(val remove: () -> Unit) : Disposable {
    var isDisposed: Boolean = false
        private set(value) {
            field = value
        }

    override fun dispose() {
        this.remove()
        this.isDisposed = true
    }
}
