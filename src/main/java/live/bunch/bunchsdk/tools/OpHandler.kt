package live.bunch.bunchsdk.tools

interface OpHandler {
    fun pause()
    fun resume()
    /**
     * Returns an Operation with the same response type as the queued one.
     */
    fun <ResponseType> queue(op: Operation<ResponseType>): Operation<ResponseType>
}
