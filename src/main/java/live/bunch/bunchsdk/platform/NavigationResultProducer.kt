/*
 * Lets a navigation destination either deliver a typed result or cancel.
 */
package live.bunch.bunchsdk.platform

interface NavigationResultProducer<ResultType> {
    fun produce(result: ResultType)
    fun cancel()
}
