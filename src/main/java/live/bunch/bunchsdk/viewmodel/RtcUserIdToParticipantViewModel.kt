/*
 * Builds a remote participant view model for an RTC user id by finding its account id in the
 * captured map and passing the owner's repositories and video controller.
 */
package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.models.AccountId
import live.bunch.bunchsdk.models.RtcUserId

internal class RtcUserIdToParticipantViewModel(
    private val rtcUidToAccountIdMap: Map<RtcUserId, AccountId>,
    private val owner: OverlayViewModelImpl,
) : (RtcUserId) -> RemoteParticipantViewModelImpl? {
    override fun invoke(rtcUserId: RtcUserId): RemoteParticipantViewModelImpl? {
        val accountId: AccountId? = rtcUidToAccountIdMap.get(rtcUserId)
        // An id with no map entry yields null rather than a view model.
        return if (accountId == null) {
            null
        } else {
            val participantVMArgs =
                OverlayViewModel.ParticipantViewModel.Args(accountId, rtcUserId)
            // Each call creates a new instance.
            RemoteParticipantViewModelImpl(
                participantVMArgs,
                owner.partyRepository,
                owner.userProfileRepository,
                owner.videoController
            )
        }
    }
}
