package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.models.UserProfile
import live.bunch.bunchsdk.repository.PartyRepository
import live.bunch.bunchsdk.tools.ListenerHandle

/**
 * Bound reference to PartyRepository.addUserProfileListener. Its listeners receive a
 * List<UserProfile>.
 */
internal class UserProfileListenerReference(
    private val receiver: Any?,
) : Function1<Function1<List<UserProfile>, Unit>, ListenerHandle> {
    /**
     * Throws ClassCastException on invoke unless the receiver is a PartyRepository.
     */
    override operator fun invoke(p0: Function1<List<UserProfile>, Unit>): ListenerHandle =
        (receiver as PartyRepository).addUserProfileListener(p0)
}
