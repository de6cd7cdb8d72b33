package live.bunch.bunchsdk.networking.apis

/**
 * Completion callback of the session API calls.
 */
typealias ResultCallback<T> = (Result<T>) -> Unit
