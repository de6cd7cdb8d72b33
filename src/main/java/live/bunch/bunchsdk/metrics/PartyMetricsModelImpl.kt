/*
 * Gathers per-party state between entry and exit and sends a party event and a game event at each
 * end. onPartyEntered clears the state, records the party id and entry time, and seeds the member
 * counts. After that, onPartyChanged adds members only while the same party id is current, and the
 * toggle calls and willLeaveParty set flags that the exit reads. onPartyExited does not clear this
 * state; the next entry does.
 */
package live.bunch.bunchsdk.metrics

import live.bunch.bunchsdk.models.Party

import ly.iterative.itly.PartiesGameEntered
import ly.iterative.itly.PartiesGameExited
import ly.iterative.itly.PartiesPartyEntered
import ly.iterative.itly.PartiesPartyExited

class PartyMetricsModelImpl(
    private val metricsTracker: MetricsTracker,
    private val gameKey: String,
    private val partyStartSource: PartyStartSource,
) : PartyMetricsModel {

    /**
     * Fixed at construction. The exit duration is measured from party entry, and from here only
     * when no entry was recorded.
     */
    private val timePartyStarted = System.currentTimeMillis()

    /**
     * This is the party being tracked. An update for any other id, or for null, wipes all the
     * state.
     */
    private var partyId: String? = null
    private var hasToggledCamera = false
    private var hasToggledMic = false
    private var partyEnteredAtTime: Long? = null
    /**
     * Holds the account ids seen during the party; its size is reported as the distinct member
     * count.
     */
    private var distinctMembers: MutableSet<String> = mutableSetOf()
    /**
     * Holds the peak participant count; it starts at 1 and only onPartyChanged raises it.
     */
    private var maxMembersInParty = 1
    /**
     * Set by willLeaveParty and cleared by every reset.
     */
    private var partyEndSource: PartyEndSource? = null

    override fun onPartyEntered(party: Party, hasMicPerm: Boolean, hasCamPerm: Boolean) {
        // State is reset first, and partyId is set before onPartyChanged runs. If it were not,
        // onPartyChanged would see a mismatch and reset again instead of counting the first
        // members.
        resetLocalStates()
        partyId = party.details.id.value
        onPartyChanged(party)
        partyEnteredAtTime = System.currentTimeMillis()

        val partiesPartyEntered = PartiesPartyEntered(
            entrySource = "",
            eventSource = eventSource(),
            gameKey = gameKey,
            numMembersInParty = party.details.participants.size,
            partyId = party.details.id.value,
            startedBy = partyStartSource.getStartedBy(),
            trackingSource = trackingSource(),
        )
        metricsTracker.track(partiesPartyEntered)

        val gameEvent = PartiesGameEntered(
            cameraPermissionGranted = hasCamPerm,
            eventSource = eventSource(),
            gameKey = gameKey,
            microphonePermissionGranted = hasMicPerm,
            numPlayers = party.details.participants.size,
            partyId = party.details.id.value,
            trackingSource = trackingSource(),
        )
        metricsTracker.track(gameEvent)
    }

    override fun onPartyExited(party: Party, hasMicPerm: Boolean, hasCamPerm: Boolean) {
        // Falls back to the construction time when no entry is recorded, for example an exit after
        // a party switch has reset the state.
        val durationMillis = System.currentTimeMillis() - (partyEnteredAtTime ?: timePartyStarted)

        var endedBy = partyEndSource?.getEndedBy() ?: PartiesPartyExited.EndedBy.BACKGROUNDED
        // The arguments are positional, so their order must match the PartiesPartyExited
        // constructor. Both lock statuses are always reported as UNLOCKED.
        val partyExitedEvent = PartiesPartyExited(
            durationMillis.toDouble(),
            endedBy,
            eventSource(),
            PartiesPartyExited.FinalLockedStatus.UNLOCKED,
            gameKey,
            gameKey,
            hasToggledCamera,
            hasToggledMic,
            PartiesPartyExited.InitialLockStatus.UNLOCKED,
            distinctMembers.size,
            1.0,
            maxMembersInParty,
            party.details.id.value,
            trackingSource()
        )
        metricsTracker.track(partyExitedEvent)

        val gameExitedEvent = PartiesGameExited(
            cameraPermissionGranted = hasCamPerm,
            eventSource = eventSource(),
            gameKey = gameKey,
            microphonePermissionGranted = hasMicPerm,
            numPlayers = party.details.participants.size,
            partyId = party.details.id.value,
            trackingSource = trackingSource(),
        )
        metricsTracker.track(gameExitedEvent)
    }

    override fun onPartyChanged(party: Party?) {
        // A null party or a different id means the tracked party is gone, so every counter
        // restarts and nothing from this update is recorded.
        if(party == null || party.details.id.value != partyId) {
            resetLocalStates()
            return
        }

        // For example, participants A, B, C and then A, D give distinctMembers {A, B, C, D}, which
        // is size 4, while maxMembersInParty stays 3.
        distinctMembers.addAll(party.details.participants.map { it.accountId.value })
        if(party.details.participants.size > maxMembersInParty) {
            maxMembersInParty = party.details.participants.size
        }
    }

    override fun onCameraToggled() {
        hasToggledCamera = true
    }

    override fun onMicToggled() {
        hasToggledMic = true
    }

    override fun willLeaveParty(partyEndSource: PartyEndSource) {
        this.partyEndSource = partyEndSource
    }

    private fun resetLocalStates() {
        partyId = null
        partyEnteredAtTime = null
        hasToggledCamera = false
        hasToggledMic = false
        distinctMembers.clear()
        maxMembersInParty = 1
        partyEndSource = null
    }
}
