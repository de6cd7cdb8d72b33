/*
 * Republishes the video controller's remote participants in reversed order, reduced to one
 * participant per account and leaving out the local user's account. The listener is registered
 * once, at construction, and rebuilds the whole list on every update.
 */
package live.bunch.bunchsdk.repository

import live.bunch.bunchsdk.media.agora.RemoteVideoParticipant
import live.bunch.bunchsdk.media.agora.VideoController
import live.bunch.bunchsdk.models.AccountId
import live.bunch.bunchsdk.tools.ListenerSubject
import live.bunch.bunchsdk.tools.Observable

internal class ParticipantCoordinatorImpl(
    private val videoController: VideoController,
    private val partyRepository: PartyRepository,
    private val sessionManager: SessionManager,
) : ParticipantCoordinator {
    private val _participants = ListenerSubject<List<RemoteVideoParticipant>>(emptyList())
    override val participants: Observable<List<RemoteVideoParticipant>> = _participants

    init {
        videoController.remoteParticipants.addListener { remoteParticipantList ->

            val accountIds: MutableSet<AccountId> = mutableSetOf()
            // Seeding the set with the local account drops any participant that maps to it.
            sessionManager.accountId?.let { accountIds.add(it) }

            // Reversing makes the last entry per account win, while ids with no known account are
            // kept. For example, [A1, B, A2] with A1 and A2 on one account gives [A2, B].
            val reversedParticipants = remoteParticipantList.reversed()

            // Keep only the first participant per account; participants without a video user id are dropped
            _participants.emit(reversedParticipants.filter { it.id.state?.let { partyRepository.accountIdForVideoUser(it)?.let { accountId ->
                if (!accountIds.contains(accountId)) {
                    accountIds.add(accountId)
                    true
                } else {
                    false
                }
            } ?: true} ?: false })
        }
    }
}
