package live.bunch.bunchsdk.tools

import java.util.Objects
import java.util.concurrent.CountDownLatch

fun Disposable.disposedBy(
    lifecycle: DisposeBag
): Disposable = apply { lifecycle.add(this) }

fun <T, R> (((T) -> Unit) -> ListenerHandle).map(
    transform: (T) -> R
): ((R) -> Unit) -> ListenerHandle = { call ->
    this { element ->
        call(transform(element))
    }
}

fun <T> (((T) -> Unit) -> ListenerHandle).filter(
    shouldFilter: (T) -> Boolean
): ((T) -> Unit) -> ListenerHandle = { call ->
    this { element ->
        if (shouldFilter(element)) call(element)
    }
}

fun <T : Any> (((T) -> Unit) -> ListenerHandle).notNull(
): ((T) -> Unit) -> ListenerHandle = this
    .filter { it != null }
    .map { it!! }

// Delivers only the first value and then disposes the underlying listener.
fun <T> (((T) -> Unit) -> ListenerHandle).toSingle(): ((T) -> Unit) -> ListenerHandle = { onComplete ->
    var emitted = false
    val bag = DisposeBag()
    val handle = this {
        // The flag stops a second value from getting through before the bag has disposed the
        // handle, including values sent while subscribing.
        if (!emitted) {
            emitted = true
            // Clearing comes before onComplete, so the listener is disposed even if onComplete
            // throws.
            bag.clear()
            onComplete(it)
        }
    }
    handle.disposedBy(bag)
    handle
}

fun <T> (((T) -> Unit) -> ListenerHandle).blockingGetFirst(
): T {
    val latch = CountDownLatch(1)
    var element: T? = null

    this { captured ->
        element = captured
        latch.countDown()
    }

    // Blocks the calling thread until the first value arrives and waits forever if none is ever
    // emitted.
    latch.await()

    // Throws NullPointerException if the first value was null.
    return Objects.requireNonNull(element)
}

fun <T> (((T) -> Unit) -> ListenerHandle).distinctUntilChanged(): ((T) -> Unit) -> ListenerHandle {
    var lastValue: T? = null
    // The shared flag lets the first value through even when it equals the initial null lastValue.
    var emittedFirst = false
    return { call ->
        this { o ->
            if (lastValue != o || !emittedFirst) {
                emittedFirst = true
                lastValue = o
                call(o)
            }
        }
    }
}

inline fun <T> Observable<T>.wrapWithListener(
    crossinline listener: (T) -> Unit
): ListenerHandle {
    val handle = addListener { listener(it) }

    return ListenerHandle { handle.remove() }
}

fun <T> (((T) -> Unit) -> ListenerHandle).toObservable(): Observable<T> {
    val subject = ListenerSubject<T>(null)
    this { subject.emit(it) }
    return subject
}
