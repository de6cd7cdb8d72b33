package live.bunch.bunchsdk.tools

interface OpHandler {
    fun <ResponseType> queue(op: Operation<ResponseType>): Operation<ResponseType>
    fun pause()
    fun resume()
}

/**
 * By default shouldRetryError returns false, so any failure ends the operation on its first
 * attempt.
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
