/*
 * Loads Itly with a SegmentPlugin, then checks two things. A valid systemSdkInitialized call
 * reaches Segment as exactly one "track" line logged under the tag "segment". generalScreenEntered
 * with a value outside the schema throws IllegalArgumentException naming the event, and nothing is
 * tracked for it.
 */
package ly.iterative.itly

import ly.iterative.itly.segment.SegmentOptions
import ly.iterative.itly.segment.SegmentPlugin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ItlyFacadeTest {
    @Test
    fun loadsWithTheSchemaValidatorAndTracksOnlyValidEvents() {
        val segment = SegmentPlugin("write-key", SegmentOptions(RuntimeEnvironment.getApplication()))
        Itly.load(DestinationsOptions(), Options(plugins = listOf(segment)))

        Itly.systemSdkInitialized(SystemSdkInitialized.AccountType.GUEST, "sdk", "game", "client")
        // "bottomSheet" is outside the screenType enum of the schema
        val invalid = assertThrows(IllegalArgumentException::class.java) {
            Itly.generalScreenEntered("sdk", "game", 1, "guestWelcome", "bottomSheet", "client")
        }

        // Only messages that start with track are kept. Other segment log lines therefore do not
        // affect the comparison, and the single entry shows the rejected event was never sent.
        val sent = ShadowLog.getLogsForTag("segment").map { it.msg }.filter { it.startsWith("track") }
        assertEquals(listOf("track null SystemSDKInitialized {accountType=guest, eventSource=sdk, gameKey=game, trackingSource=client}"), sent)
        assertTrue(invalid.message!!.contains("generalScreenEntered"))
    }
}
