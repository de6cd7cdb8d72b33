/*
 * Adapts a ListenerSubject of participant info to the listener-in, handle-out function type. Each
 * call is delegated to subject.wrapWithListener, so the subject can be passed wherever such
 * streams are expected.
 */
package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.tools.ListenerHandle
import live.bunch.bunchsdk.tools.ListenerSubject
import live.bunch.bunchsdk.tools.wrapWithListener

internal class ParticipantSubjectListenerWrapper(
    private val subject: ListenerSubject<OverlayViewModelImpl.ParticipantGroupViewModelImpl.ParticipantInfo>,
) : ((OverlayViewModelImpl.ParticipantGroupViewModelImpl.ParticipantInfo) -> Unit) -> ListenerHandle {

    override fun invoke(listener: (OverlayViewModelImpl.ParticipantGroupViewModelImpl.ParticipantInfo) -> Unit) =
        subject.wrapWithListener(listener)
}
