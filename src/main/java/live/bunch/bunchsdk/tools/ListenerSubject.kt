/*
 * Holds a current state value and pushes each new value to registered listeners, optionally
 * skipping values equal to the current state and optionally debouncing bursts. addListener returns
 * a ListenerHandle whose dispose removes that listener. Emission replaces state before notifying
 * listeners in registration order.
 */
package live.bunch.bunchsdk.tools

import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.CopyOnWriteArrayList

class ListenerSubject<T>(initialState: T) : Observable<T> {
    /**
     * A copy-on-write list lets listeners add or remove listeners during emission without
     * disturbing the ongoing loop.
     */
    private val listeners: CopyOnWriteArrayList<(T) -> Unit> = CopyOnWriteArrayList()
    override var state: T = initialState
        private set
    var distinctEmissions = false
    var shouldDebounce = false
    var debounceTimeoutMillis = 100L
    var debounceTimer: Timer? = null
    var createTimer: () -> Timer = { Timer() }
    var doOnRemoveListener: ((ListenerSubject<T>) -> Unit)? = null
    val listenerCount: Int
        get() = listeners.size
    var shouldEmitInitialValueOnAddListener = true
    var tag: String? = null

    override fun addListener(listener: (T) -> Unit): ListenerHandle {
        listeners.add(listener)
        // The new listener receives the current state synchronously, before addListener returns.
        if (shouldEmitInitialValueOnAddListener) {
            listener.invoke(state)
        }
        return ListenerHandle { removeListener(listener) }
    }

    fun removeListener(listener: (T) -> Unit) {
        listeners.remove(listener)

        // Runs even if the listener was not registered.
        doOnRemoveListener?.invoke(this)
    }

    fun emit(value: T) {
        if (shouldDebounce) {
            // Each emit cancels the pending one, so only the last value within
            // debounceTimeoutMillis is delivered, on the timer's thread, whose timer then ends.
            debounceTimer?.cancel()
            debounceTimer = createTimer().also {
                it.schedule(object : TimerTask() {
                    override fun run() {
                        emitInternal(value)
                        it.cancel()
                    }
                }, debounceTimeoutMillis)
            }
        } else {
            emitInternal(value)
        }
    }

    /**
     * The transform reads state at call time, so under debounce it sees the state from before any
     * pending value.
     */
    fun emit(currentState: (T) -> T) = emit(currentState(state))

    private fun emitInternal(value: T) {
        if (distinctEmissions && value == state) {
            return
        }
        state = value

        if (!tag.isNullOrBlank()) {
            println("emit:[$tag] $value")
        }
        listeners.forEach {
            it(value)
        }
    }
}
