/*
 * Adapts callback-registering functions: map wraps one so each delivered value is transformed
 * before reaching the callback, and filter wraps one so some values are dropped.
 */
package live.bunch.bunchsdk.tools

internal fun <T, R> (((T) -> Unit) -> Unit).map(transform: (T) -> R): ((R) -> Unit) -> Unit =
    { call: (R) -> Unit ->
        this.invoke { output: T ->
            call(transform(output))
        }
    }

// Values for which shouldFilter returns true are dropped.
internal fun <T> (((T) -> Unit) -> Unit).filter(shouldFilter: (T) -> Boolean): ((T) -> Unit) -> Unit =
    { call: (T) -> Unit ->
        this.invoke { output: T ->
            if (!shouldFilter(output)) {
                call(output)
            }
        }
    }
