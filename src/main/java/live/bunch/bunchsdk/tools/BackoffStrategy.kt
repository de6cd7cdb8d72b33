/*
 * Computes retry waits in milliseconds that grow linearly or exponentially with random jitter.
 * nextDelay advances a per-instance attempt counter that reset rewinds, while delayForAttempt
 * leaves it untouched. Attempt 0 waits nothing, and any attempt at or past maxAttempts throws.
 */
package live.bunch.bunchsdk.tools

import java.util.Random
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

sealed class BackoffStrategy private constructor(val maxAttempts: Int = DEFAULT_MAX_ATTEMPTS) {
    companion object {
        private const val DEFAULT_MAX_ATTEMPTS = 5
        private const val DEFAULT_MAX_ATTEMPT_WAIT_TIME: Long = 15 * 1000
        private val randomSource = Random(System.currentTimeMillis())
    }

    private var currAttempt = 0

    @Throws(RetriesExceededException::class)
    fun nextDelay(): Long = delayForAttempt(currAttempt++)

    fun reset() {
        currAttempt = 0
    }

    @Throws(RetriesExceededException::class)
    fun delayForAttempt(attempt: Int): Long {
        if (attempt >= maxAttempts) {
            throw RetriesExceededException()
        }

        if (attempt == 0) {
            return 0
        }

        return when (this) {
            is Linear -> (initial * attempt)
            is Exponential -> {
                // With defaults, attempt 3 gives base 1000 × 2² = 4000, and jitter adds up to 0.5
                // × 4000, so the delay falls in [4000, 6000), then is clamped to at most
                // maximumWaitTime.
                val base = initial * multiplier.pow(attempt - 1.0)
                val jitter = jitter * base * randomSource.nextDouble()

                min(maximumWaitTime, max(0L, (base + jitter).toLong()))
            }
        }
    }

    class Linear(
        val initial: Long = 1000,
        maxAttempts: Int = 1
    ) : BackoffStrategy(maxAttempts)

    class Exponential(
        val initial: Long = 1000,
        val multiplier: Double = 2.0,
        val jitter: Double = 0.5,
        val maximumWaitTime: Long = DEFAULT_MAX_ATTEMPT_WAIT_TIME,
        maxAttempts: Int = DEFAULT_MAX_ATTEMPTS
    ) : BackoffStrategy(maxAttempts)
}
