package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonClass

/**
 * gameToken is required; an absent or null value makes parsing fail.
 */
@JsonClass(generateAdapter = true)
data class UpgradeAuthenticationRequest(
  val gameToken: BunchGameToken
)
