/*
 * Bundles a required display name and game key, serialized through their Moshi adapters.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateGuestAccountRequest(
  val displayName: DisplayName,
  val gameKey: GameKey
)
