package live.bunch.bunchsdk.tools

import java.util.UUID
import java.util.concurrent.ScheduledFuture

/**
 * One unit of work queued on an OpHandler: it is retried after the backoff strategy's delays while
 * shouldRetryError allows, and fails once timeout (ms from queueing) has passed.
 */
class Operation<ResponseType>(
    val work: ((Result<ResponseType>) -> Unit) -> Unit,
    val shouldRetryError: (Throwable) -> Boolean,
    val onCompleted: (Result<ResponseType>) -> Unit,
    val timeout: Long = 30_000,
    val backoffStrategy: BackoffStrategy = BackoffStrategy.Exponential(),
) {
    val id: String = UUID.randomUUID().toString()
    @Volatile
    var state: State = State.Queued
    @Volatile
    var expiryFuture: ScheduledFuture<*>? = null

    sealed class State {
        object Queued : State()
        data class Scheduled(val tryAfterInstant: Long, val future: ScheduledFuture<*>) : State()
        object Running : State()
        object Completed : State()
        data class Errored(val error: Throwable) : State()
    }
}
