/*
 * Declares a pausable, resumable operation queue, plus helpers that wrap a work callback, retry
 * predicate and completion callback into an Operation and queue it.
 */
package live.bunch.bunchsdk.tools

interface OpHandler {
    fun pause()
    fun resume()
    fun <ResponseType> queue(op: Operation<ResponseType>): Operation<ResponseType>
}

/**
 * The retry predicate defaults to retrying no error.
 */
fun <ResponseType> OpHandler.queueOp(
    work: ((Result<ResponseType>) -> Unit) -> Unit,
    shouldRetryError: (Throwable) -> Boolean = { false },
    onCompleted: (Result<ResponseType>) -> Unit
) = queue(
    Operation(
        work = work,
        shouldRetryError = shouldRetryError,
        onCompleted = onCompleted
    )
)

/**
 * Non-extension form of the helper; unlike the extension, it returns Unit and drops the queued
 * Operation.
 */
fun <ResponseType> queueOp(
    opHandler: OpHandler,
    work: ((Result<ResponseType>) -> Unit) -> Unit,
    shouldRetryError: (Throwable) -> Boolean = { false },
    onCompleted: (Result<ResponseType>) -> Unit
) {
    opHandler.queueOp(work, shouldRetryError, onCompleted)
}
