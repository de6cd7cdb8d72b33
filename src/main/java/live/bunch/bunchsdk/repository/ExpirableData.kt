/*
 * Wraps a value with an epoch-millisecond expiry; expiredOrNull returns null once the current time
 * passes it.
 */
package live.bunch.bunchsdk.repository

data class ExpirableData<out T>(
    val data: T,
    val expiry: Long
) {
    val isExpired: Boolean
        get() = System.currentTimeMillis() > expiry

    fun expiredOrNull(): T? =
        if (isExpired) {
            null
        } else {
            data
        }
}
