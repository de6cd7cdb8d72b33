package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.media.agora.RemoteVideoParticipant
import live.bunch.bunchsdk.tools.ListenerHandle
import live.bunch.bunchsdk.tools.Observable

/**
 * Bound reference to Observable.addListener.
 */
internal class ParticipantsListenerReference(
    private val receiver: Any?,
) : Function1<Function1<List<RemoteVideoParticipant>, Unit>, ListenerHandle> {
    /**
     * Throws ClassCastException on invoke unless the receiver is an Observable. The list element
     * type is not checked.
     */
    override operator fun invoke(p0: Function1<List<RemoteVideoParticipant>, Unit>): ListenerHandle =
        (receiver as Observable<List<RemoteVideoParticipant>>).addListener(p0)
}
