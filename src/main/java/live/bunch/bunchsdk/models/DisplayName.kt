/*
 * Wraps a display name and lazily derives uppercase initials from it.
 */
package live.bunch.bunchsdk.models

import java.util.Locale

data class DisplayName(val value: String) {
    val initials by lazy {
        value.trim().split(Regex("\\s+")).run {
            // E.g. "ann lee" gives "AL"; "ann" gives "AN".
            if (size > 1) {
                this[0].take(1).uppercase(Locale.ROOT) + this[1].take(1).uppercase(Locale.ROOT)
            } else {
                this[0].take(2).uppercase(Locale.ROOT)
            }
        }
    }
}
