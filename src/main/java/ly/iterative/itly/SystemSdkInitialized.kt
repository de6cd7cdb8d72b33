/*
 * Builds the SystemSDKInitialized event, whose name is capitalized unlike the parties events, from
 * four arguments plus a fixed identifier and the version "2.0.0".
 */
package ly.iterative.itly

class SystemSdkInitialized(
    accountType: AccountType,
    eventSource: String,
    gameKey: String,
    trackingSource: String
    ) : Event(
    "SystemSDKInitialized",
    mapOf(
          "accountType" to accountType.value,
          "eventSource" to eventSource,
          "gameKey" to gameKey,
          "trackingSource" to trackingSource,
    ),
    "5e0090c0-7a40-4bb4-adf4-b0c3df3a10c5",
    "2.0.0",
) {
    /**
     * The account type is sent as its lowercase value, so NONE gives the string "none" rather than
     * an absent property.
     */
    enum class AccountType(val value: String) {
       GUEST("guest"),
       CONNECTED("connected"),
       NONE("none"),
    }
}
