/*
 * Holds a game token string and computes an expiry 99 days from now.
 */
package live.bunch.bunchsdk.models

import java.util.concurrent.TimeUnit

data class BunchGameToken(val value: String) {
    companion object {
        fun extendExpiryTime(): Long {
            return System.currentTimeMillis() + TimeUnit.MILLISECONDS.convert(99, TimeUnit.DAYS)
        }
    }
}
