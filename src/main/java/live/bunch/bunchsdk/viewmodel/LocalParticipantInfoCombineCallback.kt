/*
 * Merges the local participant's shared listener values into one ParticipantInfo, which it emits
 * on subject once all slots have emitted.
 */
package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.models.RtcUserId
import live.bunch.bunchsdk.tools.ListenerSubject

internal class LocalParticipantInfoCombineCallback(private val values: Array<Any?>, private val index: Int, private val emitted: Array<Int?>,
                                 private val subject: ListenerSubject<OverlayViewModelImpl.ParticipantGroupViewModelImpl.ParticipantInfo>,
                                 private val group: OverlayViewModelImpl.ParticipantGroupViewModelImpl) :
  (Any?) -> Unit {
  override fun invoke(value: Any?) {
    values[index] = value
    emitted[index] = 1
    if (!emitted.contains(null)) {
      val list = values.toList()
      // Slot 0 is passed through, and the fourth argument is slots 1 and 2 ANDed, so [true, true,
      // false] gives true, false. The id is an empty Agora id and the last argument is true.
      val info = group.ParticipantInfo(
        RtcUserId.AgoraUserId(""),
        false,
        list[0] as Boolean,
        list[1] as Boolean and list[2] as Boolean,
        true
      )
      subject.emit(info)
    }
  }
}
