/*
 * Declares the tracker contract and the fixed source labels that every metrics model attaches.
 */
package live.bunch.bunchsdk.metrics

import ly.iterative.itly.Event

interface MetricsTracker {
    fun identify(userId: String)
    fun track(event: Event)
}

fun eventSource(): String {
    return "sdk"
}

fun trackingSource(): String {
    return "client"
}
