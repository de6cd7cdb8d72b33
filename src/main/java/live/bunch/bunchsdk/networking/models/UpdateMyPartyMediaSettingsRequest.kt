/*
 * Carries one required PartyMediaSettings value named userPartyMediaSetting.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class UpdateMyPartyMediaSettingsRequest(
  val userPartyMediaSetting: PartyMediaSettings
)
