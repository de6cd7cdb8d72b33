/*
 * Runs asynchronous operations with a per-operation timeout and retries with backoff, and can
 * pause and resume scheduling. `queue` records the op in `operations`, starts its expiry timer and
 * calls `schedule`. `schedule` asks the op's backoff for a delay, then hands `run` to `ioExecutor`
 * once that delay has passed. `run` passes a callback to the op's work. A success completes the
 * op, and a failure either goes back to `schedule` or ends the op. `operations` has its own lock,
 * while `paused` and `queue` are guarded by the instance lock.
 */
package live.bunch.bunchsdk.tools

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import live.bunch.bunchsdk.internal.Logger

class OpHandlerImpl(
    private val ioScheduler: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor(),
    private val ioExecutor: ExecutorService = Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors()),
    private val logger: Logger
) : OpHandler {
    /**
     * Holds the ops that are still live, keyed by id; once an op's id is removed, any later
     * response from its work is ignored.
     */
    private val operations = HashMap<String, Operation<*>>()
    private var paused = false
    private var queue = mutableListOf<Operation<*>>()

    @Synchronized
    override fun pause() {
        paused = true
    }

    @Synchronized
    override fun resume() {
        paused = false
        // The list is swapped for a fresh one before replay, so the loop walks a list that
        // `schedule` never adds to.
        val oldQueue = queue
        queue = mutableListOf()
        oldQueue.forEach { schedule(it) }
    }

    override fun <ResponseType> queue(op: Operation<ResponseType>): Operation<ResponseType> {
        op.state = Operation.State.Queued

        // The timer starts when the op is queued, so the timeout covers every try and every
        // backoff wait. For example, a 5000 ms timeout with two 3000 ms tries expires during the
        // second try.
        op.expiryFuture = ioScheduler.schedule(
            { expire(op) },
            op.timeout,
            TimeUnit.MILLISECONDS
        )

        synchronized(operations) {
            operations[op.id] = op
        }

        schedule(op)
        return op
    }

    private fun <ResponseType> expire(op: Operation<ResponseType>) {
        val e = OpHandlerException.OperationTimeoutException
        // A try still waiting, scheduled or parked while paused, is dropped with the op, which is
        // no longer live for work that answers from here on.
        (op.state as? Operation.State.Scheduled)?.future?.cancel(false)
        synchronized(this) { queue.remove(op) }
        synchronized(operations) { operations.remove(op.id) }
        op.state = Operation.State.Errored(e)
        op.onCompleted(Result.failure(e))
        cleanup(op)
    }

    @Synchronized
    private fun schedule(op: Operation<*>) {
        if (paused) {
            queue.add(op)
            return
        }

        // If the backoff throws, the op gets no further tries and is ended through `fatalError`.
        val delay = try {
            op.backoffStrategy.nextDelay()
        } catch (e: Exception) {
            // Keep the last recorded error as the cause and attach the backoff failure to it
            (op.state as? Operation.State.Errored)?.error?.also {
                it.addSuppressed(e)
                fatalError(op, it)
            } ?: fatalError(op, e)
            return
        }

        // For example, a current time of 1000 ms and a delay of 250 ms give 1250.
        val tryAfterInstant = System.currentTimeMillis() + delay

        // The single scheduler thread only waits out the delay, and the work itself runs on
        // `ioExecutor`, so a long try never holds up other timers.
        val future = ioScheduler.schedule(
            { ioExecutor.submit { run(op) } },
            delay,
            TimeUnit.MILLISECONDS
        )

        op.state = Operation.State.Scheduled(tryAfterInstant, future)
    }

    private fun <ResponseType> run(op: Operation<ResponseType>) {
        op.state = Operation.State.Running
        try {
            op.work { result ->
                logger.log("OpHandler.response: $result")
                // Work that answers after the op has finished, e.g. timed out, is dropped.
                if (synchronized(operations) { op.id !in operations }) return@work
                if (result.isSuccess) {
                    // The state is set to Completed and the expiry timer is cancelled before the
                    // caller sees the result.
                    complete(op)
                    op.onCompleted(result)
                } else {
                    handleError(
                        op,
                        result.exceptionOrNull() ?: OpHandlerException.UnknownOperationException
                    )
                }
            }

        } catch (e: Exception) {
            // An exception thrown directly by the work goes through the same retry decision as a
            // failed result.
            handleError(op, e)
        }
    }

    private fun complete(op: Operation<*>) {
        op.state = Operation.State.Completed
        cleanup(op)
    }

    private fun handleError(op: Operation<*>, error: Throwable) {
        if (op.shouldRetryError(error)) {
            logger.log("OpHandler.Retrying...Op.id: ${op.id}")
            op.state = Operation.State.Errored(error)
            schedule(op)
        } else {
            fatalError(op, error)
        }
    }

    private fun fatalError(op: Operation<*>, e: Throwable) {
        op.state = Operation.State.Errored(e)
        op.onCompleted(Result.failure(e))
        cleanup(op)
    }

    private fun cleanup(op: Operation<*>) {
        op.expiryFuture?.let { future ->
            if (future.cancel(true)) {
                op.expiryFuture = null
            }
        }
        synchronized(operations) {
            operations.remove(op.id)
        }
    }
}
