package live.bunch.bunchsdk.networking

import com.velsavio.bunchserver.BunchServerStandIn
import org.junit.rules.ExternalResource

/** Starts the party backend stand-in for each test and points the SDK's service URL at it. */
class LocalBunchServer(private val server: BunchServerStandIn) : ExternalResource() {
    override fun before() {
        server.start()
        System.setProperty("bunch.serviceUrl", server.baseUrl)
    }

    override fun after() {
        System.clearProperty("bunch.serviceUrl")
        // the players' event streams may still be reconnecting while the server shuts down
        runCatching { server.stop() }
    }
}
