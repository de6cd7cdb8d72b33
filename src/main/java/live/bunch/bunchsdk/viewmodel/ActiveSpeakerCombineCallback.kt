/*
 * Combines several listener values into one choice of visible participant. Each callback writes
 * its value into a shared slot of values and marks that slot in emitted. Once every slot has
 * emitted, the callback picks one ParticipantInfo and pushes that participant's profile into the
 * group.
 */
package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.models.AccountId
import live.bunch.bunchsdk.models.RtcUserId
import live.bunch.bunchsdk.tools.map
import live.bunch.bunchsdk.tools.toSingle

internal class ActiveSpeakerCombineCallback(private val values: Array<Any?>, private val index: Int, private val emitted: Array<Int?>,
                                 private val group: OverlayViewModelImpl.ParticipantGroupViewModelImpl, private val accountId: AccountId?,
                                 private val rtcUidToAccountIdMap: Map<RtcUserId, AccountId>, private val viewModel: OverlayViewModelImpl) :
  (Any?) -> Unit {
  override fun invoke(value: Any?) {
    values[index] = value
    emitted[index] = 1
    // Nothing happens until every slot has emitted at least once; after that, each new value
    // reruns the choice. For example, emitted [1, null, 1] waits for slot 1.
    if (!emitted.contains(null)) {
      val states = values.toList().map { it as OverlayViewModelImpl.ParticipantGroupViewModelImpl.ParticipantInfo }
      // Prefer the active speaker, then anyone speaking, then the last remote participant, then the first one
      val activeParticipant =
        states.firstOrNull { it.isActiveSpeaker } ?: states.firstOrNull { it.isSpeaking } ?: states.firstOrNull { it.id == group.currentRemoteParticipant } ?: states.first()
      // Only remote participants are remembered, so the third fallback keeps pointing at the last
      // remote participant even while self is chosen.
      if (!activeParticipant.isSelf) {
        group.currentRemoteParticipant = activeParticipant.id
      }
      val id = if (activeParticipant.isSelf) {
        accountId
      }
      else {
        rtcUidToAccountIdMap[activeParticipant.id]
      }
      // A remote id with no entry in the map, or a null own accountId, skips the update.
      if (id != null) {
        UserProfileListenerRef(viewModel.partyRepository).map(ProfileForAccountId(id))
          .toSingle()(VisibleParticipantUpdate(activeParticipant, group))
      }
    }
  }
}
