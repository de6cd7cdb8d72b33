@file:JvmName("MetricsTrackerKt")

package live.bunch.bunchsdk.metrics

/**
 * Constant source and tracking-source values stamped on every event the models send.
 */
fun eventSource(): String {
    return "sdk"
}

fun trackingSource(): String {
    return "client"
}
