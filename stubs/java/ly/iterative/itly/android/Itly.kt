// Stand-in for the Iteratively Android runtime (not served): keeps the identified user and hands
// every call on to the served JVM core (ly.iterative.itly:sdk-core), which validates and runs the plugins.
package ly.iterative.itly.android

import ly.iterative.itly.Event
import ly.iterative.itly.Options
import ly.iterative.itly.Properties
import ly.iterative.itly.core.Itly as CoreItly

class Itly : IItly {
    private val core = CoreItly()
    private var userId: String? = null

    fun load(options: Options) {
        core.load(options)
    }

    fun alias(userId: String, previousId: String? = null) {
        core.alias(userId, previousId)
        this.userId = userId
    }

    fun identify(userId: String?, properties: Properties? = null) {
        this.userId = userId
        core.identify(userId, properties)
    }

    fun group(groupId: String, properties: Properties? = null) {
        core.group(userId, groupId, properties)
    }

    override fun track(event: Event) {
        core.track(userId, event)
    }

    override fun reset() {
        userId = null
        core.reset()
    }

    override fun flush() {
        core.flush()
    }

    override fun shutdown() {
        core.shutdown()
    }
}
