/*
 * Sends metric events through one Itly instance, set up at construction with a Segment plugin
 * whose write key comes from the build type. For each event, track either sends it at once or
 * passes it through a per-device sampling check. Every call is also written to the Android debug
 * log.
 */
package live.bunch.bunchsdk.metrics

import android.content.Context
import android.provider.Settings
import android.util.Log
import kotlin.math.abs

import live.bunch.bunchsdk.internal.BuildType

import ly.iterative.itly.Environment
import ly.iterative.itly.Event
import ly.iterative.itly.Logger
import ly.iterative.itly.Options
import ly.iterative.itly.SystemSdkInitialized
import ly.iterative.itly.ValidationOptions
import ly.iterative.itly.android.Itly
import ly.iterative.itly.segment.SegmentOptions
import ly.iterative.itly.segment.SegmentPlugin

class MetricsTrackerImpl(
    private val context: Context,
    private val buildType: BuildType
) : MetricsTracker {
    private val itly: Itly = Itly()

    init {
        // Uses the production environment whatever the build type; only the Segment write key
        // changes per build. Invalid events are not treated as errors.
        itly.load(
            Options(
                environment = Environment.PRODUCTION,
                plugins = listOf(SegmentPlugin(
                    buildType.metricsConfig.segmentWriteKey,
                    SegmentOptions(context))
                ),
                validation = ValidationOptions(errorOnInvalid = false),
                logger = Logger.STD_OUT_AND_ERR
            )
        )
    }

    override fun identify(userId: String) {
        Log.d("MetricsTracker", "Identify: $userId")
        itly.identify(userId)
    }

    override fun track(event: Event) {
        // A non-null threshold sends the event through sampling, and null means it is sent every
        // time.
        sampleThreshold(event)?.let {
            Log.d("MetricsTracker", "Track sampled: ${event.name} ${event.properties}")
            trackSampled(event, it)
        } ?: run {
            Log.d("MetricsTracker", "Track: ${event.name} ${event.properties}")
            itly.track(event)
        }
    }

    // Stable per-device sampling: keeps about `threshold` percent of devices for each event name.
    private fun trackSampled(event: Event, threshold: Int) {
        val rawId: String = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        // The same device and event name always give the same hash. With threshold 5, buckets 0 to
        // 4 out of 100 are sent, which is about 5 percent.
        if (abs((rawId + event.name).hashCode()) % 100 < threshold) {
            itly.track(event)
        }
    }

    private fun sampleThreshold(event: Event): Int? {
        // Only SystemSdkInitialized is sampled, at 5; every other type returns null.
        return when (event) {
            is SystemSdkInitialized -> 5
            else -> null
        }
    }
}
