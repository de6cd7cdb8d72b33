/*
 * Exposes a current state of type T and registers change listeners returning a handle.
 */
package live.bunch.bunchsdk.tools

interface Observable<T> {

    val state: T

    fun addListener(listener: (T) -> Unit): ListenerHandle
}
