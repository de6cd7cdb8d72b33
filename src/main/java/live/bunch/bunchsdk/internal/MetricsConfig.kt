/*
 * Immutable holder for the Segment write key used in metrics setup, compared by value.
 */
package live.bunch.bunchsdk.internal

data class MetricsConfig(val segmentWriteKey: String)
