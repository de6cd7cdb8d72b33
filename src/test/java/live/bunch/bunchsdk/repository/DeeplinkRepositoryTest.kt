/*
 * Feeds deep links to DeeplinkRepositoryImpl and watches what a listener receives. Links with the
 * wrong host or with no bunchGameToken are refused. A listener that gets no accepted link within
 * its timeout is answered with null. A later link with the right host and a token is handed on and
 * accepted.
 */
package live.bunch.bunchsdk.repository

import java.util.Optional
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS
import live.bunch.bunchsdk.internal.BuildType
import live.bunch.bunchsdk.internal.LoggerImpl
import live.bunch.bunchsdk.models.GameKey
import live.bunch.bunchsdk.networking.apis.FirebaseDynamicLinkApiImpl
import live.bunch.bunchsdk.networking.models.RawDeepLink
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DeeplinkRepositoryTest {
    @Test
    fun onlyABunchLinkWithAGameTokenIsHandedOnAndAWaitWithoutOneEndsWithNull() {
        val buildType = BuildType.Prod
        val repository = DeeplinkRepositoryImpl(
            GameKey("ludo"), RuntimeEnvironment.getApplication(), buildType,
            FirebaseDynamicLinkApiImpl(OkHttpClient(), buildType, LoggerImpl(buildType)),
        )
        val links = LinkedBlockingQueue<Optional<RawDeepLink>>()
        // The timeout here is 200, and the polls wait 2 seconds. Optional wraps the value because
        // the blocking queue cannot hold the null a timed-out wait delivers.
        repository.addDeeplinkListener(timeout = 200) { links.put(Optional.ofNullable(it)) }

        // The host is not the Bunch host, so the link is refused even though it carries a token.
        assertFalse(repository.onHandleDeeplink(RawDeepLink("example.com", "https", "/party", mapOf("bunchGameToken" to "T"))))
        // The host is right but there is no bunchGameToken, so the link is refused as well.
        assertFalse(repository.onHandleDeeplink(RawDeepLink("bunch.app", "https", "/party", emptyMap())))
        // Neither refused link reached the listener, so its wait ends with null.
        assertEquals(Optional.empty<RawDeepLink>(), links.poll(2, SECONDS))

        val link = RawDeepLink("bunch.app", "https", "/authenticateGameSession", mapOf("bunchGameToken" to "T"))
        // The right host plus a bunchGameToken is accepted, and the same link object is delivered
        // to the listener.
        assertTrue(repository.onHandleDeeplink(link))
        assertEquals(Optional.of(link), links.poll(2, SECONDS))
    }
}
