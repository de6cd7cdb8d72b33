/*
 * Works like the local version, but the participant id comes from slot 0 and a remote participant
 * is emitted.
 */
package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.models.RtcUserId
import live.bunch.bunchsdk.tools.ListenerSubject

internal class RemoteParticipantInfoCombineCallback(
  private val values: Array<Any?>,
  private val index: Int,
  private val emitted: Array<Int?>,
  private val subject: ListenerSubject<OverlayViewModelImpl.ParticipantGroupViewModelImpl.ParticipantInfo>,
  private val group: OverlayViewModelImpl.ParticipantGroupViewModelImpl
) : (Any?) -> Unit {
  override fun invoke(value: Any?) {
    values[index] = value
    emitted[index] = 1
    if (!emitted.contains(null)) {
      val list = values.toList()
      val info = group.ParticipantInfo(
        list[0] as RtcUserId,
        list[1] as Boolean? ?: false,
        list[2] as Boolean,
        list[3] as Boolean and list[4] as Boolean,
        false
      )
      subject.emit(info)
    }
  }
}
