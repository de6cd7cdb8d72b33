/*
 * Builds combined and derived subscriptions out of callback-style sources: functions that take a
 * setter, start delivering values to it and return a ListenerHandle. The combineLatest variants
 * store the latest value from each source in an array they share, and call onUpdate once every
 * source has emitted at least once, then again on every later emission; their returned handle
 * removes every source handle. The extension operators wrap one subscription function in another
 * of the same shape, so they can be chained, and nothing subscribes until the resulting function
 * is invoked. blockingGetFirst and toObservable turn a source into a blocking read or an
 * Observable.
 */
package live.bunch.bunchsdk.tools

import java.util.Objects
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Combines multiple listener functions and notifies the caller when all have sent an update
 * into a single callback.
 */

object ListenerUtils {

    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Combine a list of ListenerFuncs into one and return as single callback
     */
    inline fun <reified T: Any?> combineLatest(
        listenerFuncs: Array<(setEvent: (T) -> Unit) -> ListenerHandle>,
        crossinline onUpdate: (List<T>) -> Unit,
    ): ListenerHandle {
        // With no sources, onUpdate runs once, immediately, with an empty list, and the returned
        // handle does nothing when removed.
        if (listenerFuncs.size == 0) {
            onUpdate(listOf())
            return ListenerHandle(
                { }
            )
        }
        // received is tracked apart from data so that a source that legitimately emits null still
        // counts as having emitted.
        val data = arrayOfNulls<T>(listenerFuncs.size)
        // Entries stay null until the listener at that index has emitted once
        val received = arrayOfNulls<Int>(listenerFuncs.size)
        // Sources are subscribed in array order. A source that emits during its own subscription
        // fills its slot at once, but onUpdate waits until the last source has also emitted.
        val handles = listenerFuncs.mapIndexed { idx, listenerFunc ->
            listenerFunc { t ->
                data[idx] = t
                received[idx] = 1
                // Example with three sources: after sources 0 and 2 emit, received is [1, null, 1]
                // and nothing fires. When source 1 emits, onUpdate gets [d0, d1, d2], and every
                // later emission fires again with the newest value in its slot.
                if (!received.contains(null)) {
                    // map builds a new list on each call, so a list already passed to onUpdate is
                    // not changed by later emissions.
                    onUpdate(data.map { it as T })
                }
            }
        }
        // Removing the combined handle removes each source handle in subscription order.
        return ListenerHandle({
            handles.forEach { it.remove() }
        })
    }

    /**
     * Fixed-arity form of the same rule with a type per position. data is typed Any?, so each
     * value is cast back to its own type when delivered.
     */
    inline fun <reified T1: Any?, reified T2: Any?> combineLatest2(
        listenerFunc1: (setEvent: (T1) -> Unit) -> ListenerHandle,
        listenerFunc2: (setEvent: (T2) -> Unit) -> ListenerHandle,
        crossinline onUpdate: (T1, T2) -> Unit,
    ): ListenerHandle {
        val data = arrayOfNulls<Any?>(2)
        val received = arrayOfNulls<Int>(2)
        val handles = mutableListOf<ListenerHandle>()
        handles += listenerFunc1 {
            data[0] = it
            received[0] = 1
            if (!received.contains(null)) {
                // toList copies the array before the casts, so onUpdate sees one consistent
                // snapshot of both slots.
                val output = data.toList()
                onUpdate(output[0] as T1, output[1] as T2)
            }
        }
        handles += listenerFunc2 {
            data[1] = it
            received[1] = 1
            if (!received.contains(null)) {
                val output = data.toList()
                onUpdate(output[0] as T1, output[1] as T2)
            }
        }
        return ListenerHandle(
            { handles.forEach { it.remove() } }
        )
    }

    /**
     * Three-source version. Each setter writes only its own slot, and any of them may be the one
     * that completes the set and triggers onUpdate.
     */
    inline fun <reified T1: Any?, reified T2: Any?, reified T3: Any?> combineLatest3(
        listenerFunc1: (setEvent: (T1) -> Unit) -> ListenerHandle,
        listenerFunc2: (setEvent: (T2) -> Unit) -> ListenerHandle,
        listenerFunc3: (setEvent: (T3) -> Unit) -> ListenerHandle,
        crossinline onUpdate: (T1, T2, T3) -> Unit,
    ): ListenerHandle {
        val data = arrayOfNulls<Any?>(3)
        val received = arrayOfNulls<Int>(3)
        val handles = mutableListOf<ListenerHandle>()
        handles += listenerFunc1 {
            data[0] = it
            received[0] = 1
            if (!received.contains(null)) {
                val output = data.toList()
                onUpdate(output[0] as T1, output[1] as T2, output[2] as T3)
            }
        }
        handles += listenerFunc2 {
            data[1] = it
            received[1] = 1
            if (!received.contains(null)) {
                val output = data.toList()
                onUpdate(output[0] as T1, output[1] as T2, output[2] as T3)
            }
        }
        handles += listenerFunc3 {
            data[2] = it
            received[2] = 1
            if (!received.contains(null)) {
                val output = data.toList()
                onUpdate(output[0] as T1, output[1] as T2, output[2] as T3)
            }
        }
        return ListenerHandle(
            { handles.forEach { it.remove() } }
        )
    }

    /**
     * Four-source version with the same slot-per-source and fire-when-all-received rule.
     */
    inline fun <reified T1: Any?, reified T2: Any?, reified T3: Any?, reified T4: Any?> combineLatest4(
        listenerFunc1: (setEvent: (T1) -> Unit) -> ListenerHandle,
        listenerFunc2: (setEvent: (T2) -> Unit) -> ListenerHandle,
        listenerFunc3: (setEvent: (T3) -> Unit) -> ListenerHandle,
        listenerFunc4: (setEvent: (T4) -> Unit) -> ListenerHandle,
        crossinline onUpdate: (T1, T2, T3, T4) -> Unit,
    ): ListenerHandle {
        val data = arrayOfNulls<Any?>(4)
        val received = arrayOfNulls<Int>(4)
        val handles = mutableListOf<ListenerHandle>()
        handles += listenerFunc1 {
            data[0] = it
            received[0] = 1
            if (!received.contains(null)) {
                val output = data.toList()
                onUpdate(output[0] as T1, output[1] as T2, output[2] as T3, output[3] as T4)
            }
        }
        handles += listenerFunc2 {
            data[1] = it
            received[1] = 1
            if (!received.contains(null)) {
                val output = data.toList()
                onUpdate(output[0] as T1, output[1] as T2, output[2] as T3, output[3] as T4)
            }
        }
        handles += listenerFunc3 {
            data[2] = it
            received[2] = 1
            if (!received.contains(null)) {
                val output = data.toList()
                onUpdate(output[0] as T1, output[1] as T2, output[2] as T3, output[3] as T4)
            }
        }
        handles += listenerFunc4 {
            data[3] = it
            received[3] = 1
            if (!received.contains(null)) {
                val output = data.toList()
                onUpdate(output[0] as T1, output[1] as T2, output[2] as T3, output[3] as T4)
            }
        }
        return ListenerHandle(
            { handles.forEach { it.remove() } }
        )
    }

    /**
     * Five-source version. After all five have emitted, any single emission calls onUpdate again
     * with the four other values unchanged.
     */
    inline fun <reified T1: Any?, reified T2: Any?, reified T3: Any?, reified T4: Any?, reified T5: Any?> combineLatest5(
        listenerFunc1: (setEvent: (T1) -> Unit) -> ListenerHandle,
        listenerFunc2: (setEvent: (T2) -> Unit) -> ListenerHandle,
        listenerFunc3: (setEvent: (T3) -> Unit) -> ListenerHandle,
        listenerFunc4: (setEvent: (T4) -> Unit) -> ListenerHandle,
        listenerFunc5: (setEvent: (T5) -> Unit) -> ListenerHandle,
        crossinline onUpdate: (T1, T2, T3, T4, T5) -> Unit,
    ): ListenerHandle {
        val data = arrayOfNulls<Any?>(5)
        val received = arrayOfNulls<Int>(5)
        val handles = mutableListOf<ListenerHandle>()
        handles += listenerFunc1 {
            data[0] = it
            received[0] = 1
            if (!received.contains(null)) {
                val output = data.toList()
                onUpdate(output[0] as T1, output[1] as T2, output[2] as T3, output[3] as T4, output[4] as T5)
            }
        }
        handles += listenerFunc2 {
            data[1] = it
            received[1] = 1
            if (!received.contains(null)) {
                val output = data.toList()
                onUpdate(output[0] as T1, output[1] as T2, output[2] as T3, output[3] as T4, output[4] as T5)
            }
        }
        handles += listenerFunc3 {
            data[2] = it
            received[2] = 1
            if (!received.contains(null)) {
                val output = data.toList()
                onUpdate(output[0] as T1, output[1] as T2, output[2] as T3, output[3] as T4, output[4] as T5)
            }
        }
        handles += listenerFunc4 {
            data[3] = it
            received[3] = 1
            if (!received.contains(null)) {
                val output = data.toList()
                onUpdate(output[0] as T1, output[1] as T2, output[2] as T3, output[3] as T4, output[4] as T5)
            }
        }
        handles += listenerFunc5 {
            data[4] = it
            received[4] = 1
            if (!received.contains(null)) {
                val output = data.toList()
                onUpdate(output[0] as T1, output[1] as T2, output[2] as T3, output[3] as T4, output[4] as T5)
            }
        }
        return ListenerHandle(
            { handles.forEach { it.remove() } }
        )
    }

    /**
     * These combineLatest overloads pick the numbered version by argument count, so callers can
     * use one name for two to five typed sources.
     */
    inline fun <reified T1: Any?, reified T2: Any?> combineLatest(
        noinline listenerFunc1: (setEvent: (T1) -> Unit) -> ListenerHandle,
        noinline listenerFunc2: (setEvent: (T2) -> Unit) -> ListenerHandle,
        crossinline onUpdate: (T1, T2) -> Unit,
    ): ListenerHandle = combineLatest2(listenerFunc1, listenerFunc2) { a, b -> onUpdate(a, b) }

    inline fun <reified T1: Any?, reified T2: Any?, reified T3: Any?> combineLatest(
        noinline listenerFunc1: (setEvent: (T1) -> Unit) -> ListenerHandle,
        noinline listenerFunc2: (setEvent: (T2) -> Unit) -> ListenerHandle,
        noinline listenerFunc3: (setEvent: (T3) -> Unit) -> ListenerHandle,
        crossinline onUpdate: (T1, T2, T3) -> Unit,
    ): ListenerHandle = combineLatest3(listenerFunc1, listenerFunc2, listenerFunc3) { a, b, c -> onUpdate(a, b, c) }

    inline fun <reified T1: Any?, reified T2: Any?, reified T3: Any?, reified T4: Any?> combineLatest(
        noinline listenerFunc1: (setEvent: (T1) -> Unit) -> ListenerHandle,
        noinline listenerFunc2: (setEvent: (T2) -> Unit) -> ListenerHandle,
        noinline listenerFunc3: (setEvent: (T3) -> Unit) -> ListenerHandle,
        noinline listenerFunc4: (setEvent: (T4) -> Unit) -> ListenerHandle,
        crossinline onUpdate: (T1, T2, T3, T4) -> Unit,
    ): ListenerHandle = combineLatest4(listenerFunc1, listenerFunc2, listenerFunc3, listenerFunc4) { a, b, c, d ->
        onUpdate(a, b, c, d)
    }

    inline fun <reified T1: Any?, reified T2: Any?, reified T3: Any?, reified T4: Any?, reified T5: Any?> combineLatest(
        noinline listenerFunc1: (setEvent: (T1) -> Unit) -> ListenerHandle,
        noinline listenerFunc2: (setEvent: (T2) -> Unit) -> ListenerHandle,
        noinline listenerFunc3: (setEvent: (T3) -> Unit) -> ListenerHandle,
        noinline listenerFunc4: (setEvent: (T4) -> Unit) -> ListenerHandle,
        noinline listenerFunc5: (setEvent: (T5) -> Unit) -> ListenerHandle,
        crossinline onUpdate: (T1, T2, T3, T4, T5) -> Unit,
    ): ListenerHandle = combineLatest5(listenerFunc1, listenerFunc2, listenerFunc3, listenerFunc4, listenerFunc5) { a, b, c, d, e ->
        onUpdate(a, b, c, d, e)
    }
}

/**
 * Adds the receiver to the bag and returns the receiver itself, so the call can be chained right
 * after creating a disposable.
 */
fun Disposable.disposedBy(
    disposable: DisposeBag
): Disposable = apply { disposable.add(this) }

/**
 * Subscribing to the result subscribes to the receiver with a setter that transforms each element
 * before forwarding it. The handle returned is the receiver's own handle.
 */
fun <T, R> (((T) -> Unit) -> ListenerHandle).map(
    transform: (T) -> R
): ((R) -> Unit) -> ListenerHandle = { call ->
    this { element ->
        call(transform(element))
    }
}

/**
 * A true result from shouldFilter keeps the element and false drops it.
 */
fun <T> (((T) -> Unit) -> ListenerHandle).filter(
    shouldFilter: (T) -> Boolean
): ((T) -> Unit) -> ListenerHandle = { call ->
    this { element ->
        if (shouldFilter(element)) call(element)
    }
}

/**
 * The filter runs before the map, so the non-null assertion never sees a null.
 */
fun <T : Any> (((T?) -> Unit) -> ListenerHandle).notNull(
): ((T) -> Unit) -> ListenerHandle = this
    .filter { it != null }
    .map { it!! }

/**
 * Both this function and the extension would compile to a static method named notNull taking one
 * function, so the JvmName keeps their JVM signatures apart.
 */
@JvmName("notNullOf")
fun <T : Any> notNull(
    listenerFunc: ((T?) -> Unit) -> ListenerHandle
): ((T) -> Unit) -> ListenerHandle = listenerFunc.notNull()

// Delivers only the first value and then disposes the underlying listener.
fun <T> (((T) -> Unit) -> ListenerHandle).toSingle(): ((T) -> Unit) -> ListenerHandle = { onComplete ->
    var emitted = false
    val bag = DisposeBag()
    val handle = this {
        // emitted and bag are created inside the returned lambda, so each subscription gets its
        // own pair. The flag drops values that arrive before the handle has actually been
        // released.
        if (!emitted) {
            emitted = true
            // If the first value arrives after subscribing returned, the bag already holds the
            // handle, and clearing it here is what releases the handle, before onComplete runs.
            bag.clear()
            onComplete(it)
        }
    }
    // A value delivered while subscribing has already run the callback above: drop the handle now.
    if (emitted) handle.dispose() else handle.disposedBy(bag)
    handle
}

/**
 * Subscribes and blocks the calling thread until the source delivers its first value.
 */
fun <T> (((T) -> Unit) -> ListenerHandle).blockingGetFirst(
): T {
    // With a count of one, only the first countDown releases await, and later calls leave the
    // latch at zero.
    val latch = CountDownLatch(1)
    var element: T? = null

    this { captured ->
        element = captured
        latch.countDown()
    }

    // If the source emitted during subscription the latch is already open and this returns at
    // once. If the source never emits, the caller waits indefinitely.
    latch.await()

    // requireNonNull throws NullPointerException if the first value delivered was null, so this
    // only returns non-null values.
    return Objects.requireNonNull(element) as T
}

/**
 * lastValue and emittedFirst sit outside the returned lambda, so every subscription made through
 * the returned function shares them.
 */
fun <T> (((T) -> Unit) -> ListenerHandle).distinctUntilChanged(): ((T) -> Unit) -> ListenerHandle {
    var lastValue: T? = null
    var emittedFirst = false
    return { call ->
        this { value ->
            if (lastValue != value || !emittedFirst) {
                emittedFirst = true
                lastValue = value
                call(value)
            }
        }
    }
}

/**
 * Adapts an Observable listener to a ListenerHandle whose removal removes that listener.
 */
inline fun <T> Observable<T>.wrapWithListener(
    crossinline listener: (T) -> Unit
): ListenerHandle {
    val handle = addListener { listener(it) }

    return ListenerHandle { handle.remove() }
}

fun <T> (((T) -> Unit) -> ListenerHandle).toObservable(): Observable<T> {
    // The subject starts from null cast to T, which the compiler cannot check for a non-null T,
    // hence the suppression.
    @Suppress("UNCHECKED_CAST")
    val subject = ListenerSubject(null as T)
    // Subscribes right away rather than on first use of the subject, and forwards every value from
    // the source to the subject through emit.
    this { subject.emit(it) }
    return subject
}
