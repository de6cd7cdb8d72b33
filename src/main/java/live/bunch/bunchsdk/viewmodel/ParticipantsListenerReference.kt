/*
 * Wraps an observable of remote video participant lists as a function that registers the given
 * listener and returns the handle from that registration.
 */
package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.media.agora.RemoteVideoParticipant
import live.bunch.bunchsdk.tools.ListenerHandle
import live.bunch.bunchsdk.tools.Observable

/**
 * Bound reference to Observable.addListener.
 */
internal class ParticipantsListenerReference(
    private val observable: Observable<List<RemoteVideoParticipant>>,
) : ((List<RemoteVideoParticipant>) -> Unit) -> ListenerHandle {
    override operator fun invoke(listener: (List<RemoteVideoParticipant>) -> Unit): ListenerHandle =
        observable.addListener(listener)
}
