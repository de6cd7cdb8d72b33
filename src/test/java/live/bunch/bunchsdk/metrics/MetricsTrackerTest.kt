package live.bunch.bunchsdk.metrics

import live.bunch.bunchsdk.internal.BuildType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MetricsTrackerTest {
    @Test
    fun screenAndButtonEventsReachTheSegmentDestinationForTheIdentifiedUser() {
        val tracker = MetricsTrackerImpl(RuntimeEnvironment.getApplication(), BuildType.Prod)
        tracker.identify("A1")
        val screen = GeneralScreenMetricsModelImpl(tracker, "ludo", ValidMetricsScreen.OverlayScreen())

        screen.onEntered()
        screen.GeneralButtonMetricsModelImpl(ValidMetricsButton.EndPartyButton()).onPressed()

        val sent = ShadowLog.getLogsForTag("segment").map { it.msg }
        assertEquals("load writeKey=local-segment-write-key", sent[0])
        assertEquals("identify A1 {}", sent[1])
        assert(sent[2].startsWith("track A1 generalScreenEntered {eventSource=sdk, gameKey=ludo, screenInstanceId=")) { sent[2] }
        assert(sent[2].endsWith("screenName=overlay, screenType=overlay, trackingSource=client}")) { sent[2] }
        assert(sent[3].startsWith("track A1 generalButtonPressed {buttonName=endParty, eventSource=sdk, gameKey=ludo")) { sent[3] }
        assertEquals(4, sent.size)
    }
}
