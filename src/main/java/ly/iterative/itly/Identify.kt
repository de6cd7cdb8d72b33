package ly.iterative.itly

/**
 * Identify users to establish unique user ID and set user property data.
 *
 * @param appsDownloaded Apps that the user has downloaded
 * @param gamesDownloaded Games that the user has downloaded
 * @param gamesPlayed Games that the user has played
 * @param isLoggedIn Whether the user is logged in
 * @param numFriends The number of friends
 * @param permissionAndroidOverlay User's permission to show content over other open apps
 * @param permissionCamera Status of the user's Camera permissions
 * @param permissionContacts Status of the user's permissions for contacts
 * @param permissionIdfa User's permission for ad authorization status.
 * @param permissionMicrophone Status of the user's Microphone permissions
 * @param permissionNotifications User's permission for notifications
 * @param settingsDarkMode User's preference for dark mode
 * @param attributionAdGroup Name of the publisher/ad group for the user's attribution
 * @param attributionAdId Id of the attribution referrer
 * @param attributionCampaign Campaign name for the user's attribution
 * @param attributionNetwork Name of the ad network for the user's attribution
 * @param authType Auth type of the account
 * @param legacyUserId The legacy user ID of the player
 * @param numFriendsOnline Number of online friends
 * @param partyLocked Whether the party is locked or not
 * @param partyParticipantCount The number of users in the current party
 * @param partyStatus Party status of the user
 * @param referringGameKey GameKey of the referring game for the user, if applicable
 * @param referringUserId User ID of the referring user for the user, if applicable
 */
class Identify(
    appsDownloaded: Array<String>,
    gamesDownloaded: Array<String>,
    gamesPlayed: Array<String>,
    isLoggedIn: Boolean,
    numFriends: Int,
    permissionAndroidOverlay: Boolean,
    permissionCamera: Boolean,
    permissionContacts: Boolean,
    permissionIdfa: Boolean,
    permissionMicrophone: Boolean,
    permissionNotifications: Boolean,
    settingsDarkMode: Boolean,
    attributionAdGroup: String? = null,
    attributionAdId: String? = null,
    attributionCampaign: String? = null,
    attributionNetwork: String? = null,
    authType: AuthType? = null,
    legacyUserId: String? = null,
    numFriendsOnline: Int? = null,
    partyLocked: Boolean? = null,
    partyParticipantCount: Int? = null,
    partyStatus: PartyStatus? = null,
    referringGameKey: String? = null,
    referringUserId: String? = null
) : Event(
    name = "identify",
    properties = mapOf(
        "appsDownloaded" to appsDownloaded,
        *(if (attributionAdGroup != null) arrayOf("attributionAdGroup" to attributionAdGroup) else arrayOf()),
        *(if (attributionAdId != null) arrayOf("attributionAdId" to attributionAdId) else arrayOf()),
        *(if (attributionCampaign != null) arrayOf("attributionCampaign" to attributionCampaign) else arrayOf()),
        *(if (attributionNetwork != null) arrayOf("attributionNetwork" to attributionNetwork) else arrayOf()),
        *(if (authType != null) arrayOf("authType" to authType.value) else arrayOf()),
        "gamesDownloaded" to gamesDownloaded,
        "gamesPlayed" to gamesPlayed,
        "isLoggedIn" to isLoggedIn,
        *(if (legacyUserId != null) arrayOf("legacyUserId" to legacyUserId) else arrayOf()),
        "numFriends" to numFriends,
        *(if (numFriendsOnline != null) arrayOf("numFriendsOnline" to numFriendsOnline) else arrayOf()),
        *(if (partyLocked != null) arrayOf("partyLocked" to partyLocked) else arrayOf()),
        *(if (partyParticipantCount != null) arrayOf("partyParticipantCount" to partyParticipantCount) else arrayOf()),
        *(if (partyStatus != null) arrayOf("partyStatus" to partyStatus.value) else arrayOf()),
        "permissionAndroidOverlay" to permissionAndroidOverlay,
        "permissionCamera" to permissionCamera,
        "permissionContacts" to permissionContacts,
        "permissionIdfa" to permissionIdfa,
        "permissionMicrophone" to permissionMicrophone,
        "permissionNotifications" to permissionNotifications,
        *(if (referringGameKey != null) arrayOf("referringGameKey" to referringGameKey) else arrayOf()),
        *(if (referringUserId != null) arrayOf("referringUserId" to referringUserId) else arrayOf()),
        "settingsDarkMode" to settingsDarkMode
    ),
    id = "identify",
    version = "68.0.0"
) {
    // The properties map stores authType.value, not the enum, so these strings are what the event
    // carries. Renaming a constant leaves the data unchanged, but editing a string changes what is
    // recorded. A null authType leaves the "authType" key out of the map entirely rather than
    // sending null.
    enum class AuthType(val value: String) {
        SNAPCHAT("snapchat"),
        FACEBOOK("facebook"),
        /**
         * This is sent as "phonenumber", one word with no separator, the same as the constant name
         * in lower case.
         */
        PHONENUMBER("phonenumber"),
        APPLE("apple")
    }

    // As with AuthType, only partyStatus.value goes into the map, and a null partyStatus drops the
    // "partyStatus" key. Every value here is its constant name in lower case, so SEMIPASSIVE
    // becomes "semipassive". New states should keep that form so the values stay consistent with
    // the existing ones.
    enum class PartyStatus(val value: String) {
        PASSIVE("passive"),
        ACTIVE("active"),
        SEMIPASSIVE("semipassive")
    }
}
