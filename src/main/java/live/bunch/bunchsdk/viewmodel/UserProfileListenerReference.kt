package live.bunch.bunchsdk.viewmodel

import kotlin.jvm.internal.FunctionReferenceImpl
import live.bunch.bunchsdk.models.UserProfile
import live.bunch.bunchsdk.repository.PartyRepository
import live.bunch.bunchsdk.tools.ListenerHandle

/**
 * Bound reference to PartyRepository.addUserProfileListener. Its listeners receive a
 * List<UserProfile>.
 */
internal class UserProfileListenerReference(
    receiver: Any?,
) : FunctionReferenceImpl(
    1,
    receiver,
    PartyRepository::class.java,
    "addUserProfileListener",
    "addUserProfileListener(Lkotlin/jvm/functions/Function1;)Llive/bunch/bunchsdk/tools/ListenerHandle;",
    0,
), Function1<Function1<List<UserProfile>, Unit>, ListenerHandle> {
    /**
     * Throws ClassCastException on invoke unless the receiver is a PartyRepository.
     */
    override operator fun invoke(p0: Function1<List<UserProfile>, Unit>): ListenerHandle =
        (receiver as PartyRepository).addUserProfileListener(p0)
}
