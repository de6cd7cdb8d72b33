/*
 * Checks metrics in two places. The first is MetricsTrackerImpl, whose outgoing calls are read
 * back under the "segment" log tag. The second is PartyMetricsModelImpl, fed a tracker that only
 * collects events. The first test expects a fixed order: load with the write key, identify, then
 * one track per screen entry and per button press, each under the identified user id. The second
 * shows that the party duration is measured from entering the party, not from creating the model.
 */
package live.bunch.bunchsdk.metrics

import live.bunch.bunchsdk.internal.BuildType
import live.bunch.bunchsdk.models.AccountId
import live.bunch.bunchsdk.models.CameraType
import live.bunch.bunchsdk.models.Party
import live.bunch.bunchsdk.models.PartyDetails
import live.bunch.bunchsdk.models.PartyMediaSettings
import live.bunch.bunchsdk.models.PartyMode
import live.bunch.bunchsdk.models.RtcAuthToken
import ly.iterative.itly.Event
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
        // identify comes before every track, and every track carries the id A1.
        tracker.identify("A1")
        val screen = GeneralScreenMetricsModelImpl(tracker, "ludo", ValidMetricsScreen.OverlayScreen())

        screen.onEntered()
        // The button model is an inner class of the screen model, so the button event carries the
        // same game key.
        screen.GeneralButtonMetricsModelImpl(ValidMetricsButton.EndPartyButton()).onPressed()

        val sent = ShadowLog.getLogsForTag("segment").map { it.msg }
        assertEquals("load writeKey=local-segment-write-key", sent[0])
        assertEquals("identify A1 {}", sent[1])
        // screenInstanceId differs on each entry, so only the start and end of the line are
        // compared.
        assert(sent[2].startsWith("track A1 generalScreenEntered {eventSource=sdk, gameKey=ludo, screenInstanceId=")) { sent[2] }
        assert(sent[2].endsWith("screenName=overlay, screenType=overlay, trackingSource=client}")) { sent[2] }
        assert(sent[3].startsWith("track A1 generalButtonPressed {buttonName=endParty, eventSource=sdk, gameKey=ludo")) { sent[3] }
        // Exactly four lines, so no other calls reach the destination.
        assertEquals(4, sent.size)
    }

    @Test
    fun aPartyExitReportsTheTimeSinceThePartyWasEntered() {
        val events = mutableListOf<Event>()
        val model = PartyMetricsModelImpl(object : MetricsTracker {
            override fun identify(userId: String) {}
            override fun track(event: Event) { events += event }
        }, "ludo", PartyStartSource.DEVELOPER)
        val party = Party(
            PartyDetails(PartyDetails.PartyId("P1"), PartyDetails.PartyCode("C1"), PartyDetails.PartyStatus.Active,
                PartyDetails.PartyType.Private, emptyList(), PartyMode.VOICE_AND_VIDEO),
            AccountId("A1"), RtcAuthToken("T"), PartyMediaSettings(false, false, CameraType.CAMERA_TYPE_FRONT, false),
        )
        // the overlay was opened a while before the party was entered
        Thread.sleep(500)
        // The 500 sleep before this call is not counted in the duration reported at exit.
        model.onPartyEntered(party, hasMicPerm = true, hasCamPerm = true)
        model.onPartyExited(party, hasMicPerm = true, hasCamPerm = true)
        // durationOfParty is read as a Double; with entry and exit back to back, it stays under
        // 500.
        val duration = events.single { it.name == "partiesPartyExited" }.properties["durationOfParty"] as Double
        assert(duration < 500) { duration }
    }
}
