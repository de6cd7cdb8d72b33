// Stand-in for the Iteratively Segment destination (not served; Segment is an outside analytics
// service): instead of sending, it records each call it would send in the log under the tag "segment".
package ly.iterative.itly.segment

import android.util.Log
import ly.iterative.itly.Event
import ly.iterative.itly.Plugin
import ly.iterative.itly.PluginLoadOptions
import ly.iterative.itly.Properties

class SegmentPlugin(private val writeKey: String, private val options: SegmentOptions) : Plugin("segment") {
    override fun load(options: PluginLoadOptions) {
        send("load", "writeKey=$writeKey")
    }

    override fun alias(userId: String, previousId: String?) {
        send("alias", "$userId previousId=$previousId")
    }

    override fun identify(userId: String?, properties: Properties?) {
        send("identify", "$userId ${properties?.properties}")
    }

    override fun group(userId: String?, groupId: String, properties: Properties?) {
        send("group", "$userId $groupId ${properties?.properties}")
    }

    override fun track(userId: String?, event: Event) {
        send("track", "$userId ${event.name} ${event.properties}")
    }

    private fun send(call: String, payload: String) {
        Log.i("segment", "$call $payload")
    }
}
