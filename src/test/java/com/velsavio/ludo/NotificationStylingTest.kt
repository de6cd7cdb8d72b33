/*
 * Checks how MCNotification.post turns a VelsavioNotification into a posted Android notification,
 * reading the result back from Robolectric's shadow NotificationManager. Each test builds the
 * model with notification(), posts it under its own id through posted(), and asserts on flags,
 * number and extras. Grouped children together with a non-empty summary text give a group summary
 * with inbox lines, while a missing one of the two gives no group summary.
 */
package com.velsavio.ludo

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.velsavio.notifications.MCNotification
import com.velsavio.notifications.VelsavioNotification
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationStylingTest {
    private val app = RuntimeEnvironment.getApplication() as LudoApplication

    /**
     * Builds the model with a fixed title and an empty summary unless one is given. Each extra
     * string becomes one grouped child holding only that text, so notification("x", "s", "a", "b")
     * has two children.
     */
    private fun notification(text: String, summary: String = "", vararg children: String) = VelsavioNotification().apply {
        contentText = text
        bigContentTitle = "Ludo"
        summaryText = summary
        children.forEach { grouped.add(VelsavioNotification().apply { contentText = it }) }
    }

    /**
     * Posts under the given id and returns what the shadow manager holds for that id; distinct ids
     * keep two posts in one test from replacing each other.
     */
    private fun posted(id: Int, notification: VelsavioNotification): Notification {
        MCNotification.post(app, id, notification)
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        return shadowOf(manager).getNotification(id)
    }

    @Test
    fun groupedChildrenMakeAGroupSummaryWithCountAndInboxLines() {
        val posted = posted(1, notification("2 new messages", "2 players", "Anna rolled a six", "Ben joined"))

        assertTrue(posted.flags and Notification.FLAG_GROUP_SUMMARY != 0)
        // number equals the count of grouped children, here 2.
        assertEquals(2, posted.number)
        assertEquals(listOf("Anna rolled a six", "Ben joined"),
            posted.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)!!.map { it.toString() })
        assertEquals("2 players", posted.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString())
    }

    @Test
    fun withoutChildrenOrSummaryTextNoGroupSummary() {
        // A summary text without children gives neither the group-summary flag nor inbox lines.
        val plain = posted(2, notification("Your turn", "2 players"))
        assertFalse(plain.flags and Notification.FLAG_GROUP_SUMMARY != 0)
        assertNull(plain.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES))

        // Children but an empty summary text: still no group-summary flag, yet number counts the
        // two children.
        val noSummary = posted(3, notification("2 new messages", "", "Anna rolled a six", "Ben joined"))
        assertFalse(noSummary.flags and Notification.FLAG_GROUP_SUMMARY != 0)
        assertEquals(2, noSummary.number)
    }
}
