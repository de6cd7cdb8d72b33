/*
 * Checks three rules of the SDK's data layer without an Android runtime. toSingle turns a listener
 * subscription into a one-shot delivery, OpHandlerImpl never runs or completes an operation again
 * once its timeout has fired, and DisplayName takes initials from the trimmed name.
 */
package live.bunch.bunchsdk

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.MILLISECONDS
import java.util.concurrent.TimeUnit.SECONDS
import live.bunch.bunchsdk.internal.Logger
import live.bunch.bunchsdk.models.DisplayName
import live.bunch.bunchsdk.tools.BackoffStrategy
import live.bunch.bunchsdk.tools.ListenerSubject
import live.bunch.bunchsdk.tools.OpHandlerException
import live.bunch.bunchsdk.tools.OpHandlerImpl
import live.bunch.bunchsdk.tools.Operation
import live.bunch.bunchsdk.tools.toSingle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class DataLayerRulesTest {
    @Test
    fun toSingleDeliversOnceAndLetsGoOfAValueSentWhileSubscribing() {
        // The subject starts with 1, which is delivered to a listener as soon as it subscribes.
        val subject = ListenerSubject(1)
        val heard = mutableListOf<Int>()
        (subject::addListener).toSingle().invoke { heard += it }
        subject.emit(2)
        // Only the value present at subscription is heard; 2, emitted later, is not, and the
        // listener has been removed.
        assertEquals(listOf(1), heard)
        assertEquals(0, subject.listenerCount)
    }

    @Test
    fun anOpThatTimedOutNeitherRunsAgainNorCompletesAgain() {
        val handler = OpHandlerImpl(logger = object : Logger {
            override fun log(text: String) {}
            override fun logE(tag: String, text: String) {}
        })
        // Each attempt hands its completion function to the test through tries, so the test
        // decides when and how the work answers.
        val tries = LinkedBlockingQueue<(Result<Int>) -> Unit>()
        val results = LinkedBlockingQueue<Result<Int>>()
        // Every error counts as retryable, and the timeout of 200 is shorter than the 600 backoff
        // below, so the timeout fires before a retry is due.
        fun op(backoff: BackoffStrategy) = Operation(work = { tries.put(it) }, shouldRetryError = { true },
            onCompleted = { results.put(it) }, timeout = 200, backoffStrategy = backoff)

        // times out while its retry waits: the retry never runs
        handler.queue(op(BackoffStrategy.Linear(initial = 600, maxAttempts = 2)))
        // Failing the first try schedules a retry after 600; the timeout fires first, so the retry
        // never reaches tries.
        tries.poll(5, SECONDS)!!(Result.failure(Exception("busy")))
        assertEquals(OpHandlerException.OperationTimeoutException, results.poll(5, SECONDS)!!.exceptionOrNull())
        assertNull(tries.poll(1000, MILLISECONDS))

        // times out while parked by a pause: resuming does not run it
        handler.pause()
        handler.queue(op(BackoffStrategy.Linear()))
        assertEquals(OpHandlerException.OperationTimeoutException, results.poll(5, SECONDS)!!.exceptionOrNull())
        handler.resume()
        assertNull(tries.poll(500, MILLISECONDS))

        // work that answers after the timeout completes nothing
        handler.queue(op(BackoffStrategy.Linear()))
        val late = tries.poll(5, SECONDS)!!
        assertEquals(OpHandlerException.OperationTimeoutException, results.poll(5, SECONDS)!!.exceptionOrNull())
        // Answering success after the timeout adds no second result.
        late(Result.success(1))
        assertNull(results.poll(500, MILLISECONDS))
    }

    @Test
    fun initialsUseTheTrimmedName() {
        assertEquals("AD", DisplayName(" ada ").initials)
        // Two spaces between the words still give one initial per word.
        assertEquals("AB", DisplayName("ada  byron").initials)
    }
}
