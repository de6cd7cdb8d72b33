package live.bunch.bunchsdk.platform

import androidx.appcompat.app.AppCompatActivity
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.MILLISECONDS
import java.util.concurrent.TimeUnit.SECONDS
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Whether the app is active, as the restore and media coordinators hear it from the activities the game hands in. */
@RunWith(RobolectricTestRunner::class)
class AppActiveStateProviderTest {
    @Test
    fun movingToTheNextActivityStaysActiveAndLeavingItIsInactive() {
        val first = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val activityProvider = ActivityProvider().apply { setActivity(first.get()) }
        val active = LinkedBlockingQueue<Boolean>()
        AppActiveStateProviderImpl(activityProvider).listenToIsAppActive { active.put(it) }
        assertEquals(true, active.poll(5, SECONDS))

        // the game opens its next activity and hands it in; the first one stops after the next resumes
        val next = Robolectric.buildActivity(AppCompatActivity::class.java).create()
        activityProvider.setActivity(next.get())
        first.pause()
        next.start().resume()
        first.stop()
        assertNull(active.poll(1500, MILLISECONDS))

        next.pause().stop()
        assertEquals(false, active.poll(5, SECONDS))
    }
}
