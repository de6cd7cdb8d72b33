/*
 * Exposes the remote video participants as an observable list for subscribers.
 */
package live.bunch.bunchsdk.repository

import live.bunch.bunchsdk.media.agora.RemoteVideoParticipant
import live.bunch.bunchsdk.tools.Observable

interface ParticipantCoordinator {
    val participants: Observable<List<RemoteVideoParticipant>>
}
