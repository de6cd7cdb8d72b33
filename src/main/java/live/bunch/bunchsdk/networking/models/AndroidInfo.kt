/*
 * Holds the Android package name sent as field "androidPackageName".
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AndroidInfo(
     val androidPackageName: String
)
