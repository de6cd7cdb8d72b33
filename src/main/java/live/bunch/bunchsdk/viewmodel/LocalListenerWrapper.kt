package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.tools.ListenerHandle
import live.bunch.bunchsdk.tools.ListenerSubject
import live.bunch.bunchsdk.tools.wrapWithListener

// Helper: listen to a ListenerSubject<ParticipantInfo>

internal class LocalListenerWrapper(
  private val subject: ListenerSubject<OverlayViewModelImpl.ParticipantGroupViewModelImpl.ParticipantInfo>
) : (
  (OverlayViewModelImpl.ParticipantGroupViewModelImpl.ParticipantInfo) -> Unit
) -> ListenerHandle {

  /**
   * Subscribes fn to the subject and returns the handle from wrapWithListener unchanged. This
   * class keeps no state of its own.
   */
  override fun invoke(fn: (OverlayViewModelImpl.ParticipantGroupViewModelImpl.ParticipantInfo) -> Unit): ListenerHandle {
    return subject.wrapWithListener(fn)
  }

}
