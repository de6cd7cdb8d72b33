/*
 * Closed set of operation failures, each a singleton object with a fixed message.
 */
package live.bunch.bunchsdk.tools

sealed class OpHandlerException(message: String) : Exception(message) {

    object OperationTimeoutException : OpHandlerException("Op timed out")

    object UnknownOperationException : OpHandlerException("Unknown op failure")
}
