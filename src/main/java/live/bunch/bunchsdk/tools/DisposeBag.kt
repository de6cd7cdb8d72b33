/*
 * Collects Disposables so they can be released together; clear disposes each, then empties the
 * list.
 */
package live.bunch.bunchsdk.tools

class DisposeBag {
    private val disposables = mutableListOf<Disposable>()

    fun add(disposable: Disposable) = disposables.add(disposable)

    fun clear() {
        disposables.forEach { it.dispose() }
        disposables.clear()
    }
}
