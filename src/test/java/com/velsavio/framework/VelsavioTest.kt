/*
 * Checks that Velsavio.queueEvent defers each event to the thread of its context and runs the
 * events in queue order.
 */
package com.velsavio.framework

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VelsavioTest {
    @Test
    fun queuedEventsRunLaterOnTheirContextsThreadInOrder() {
        val ran = mutableListOf<String>()
        Velsavio.queueEvent(ThreadingContext.AndroidUi) { ran += "ui1:" + (Looper.myLooper() == Looper.getMainLooper()) }
        Velsavio.queueEvent(ThreadingContext.AndroidUi) { ran += "ui2" }
        // Nothing runs inside queueEvent itself; the events wait for their looper.
        assertTrue(ran.isEmpty())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("ui1:true", "ui2"), ran)

        val threads = mutableListOf<String>()
        // The list is locked because the events write it on the VelsavioMain thread while the test
        // reads it.
        Velsavio.queueEvent(ThreadingContext.Main) { synchronized(threads) { threads += "1:" + Thread.currentThread().name } }
        Velsavio.queueEvent(ThreadingContext.Main) { synchronized(threads) { threads += "2:" + Thread.currentThread().name } }
        // Idling the main-loop looper runs both queued events before the check.
        shadowOf(Velsavio.mainLoopLooper()).idle()
        assertEquals(listOf("1:VelsavioMain", "2:VelsavioMain"), threads)
    }
}
