/*
 * Gives the app one typed entry point for analytics: each wrapper method turns its arguments into
 * an event, identify or group payload and hands it to a single wrapped Android tracker instance.
 * The fourteen event wrappers build an event object and pass it through the object's own track,
 * which forwards it on; alias, identify and group call the wrapped instance directly. load
 * registers a schema validator plugin built from the file-level schema map, which holds one JSON
 * Schema string per payload kind. All calls share the one wrapped instance owned by the singleton,
 * and load is the only method here that hands that instance options and plugins.
 */
package ly.iterative.itly

import ly.iterative.itly.android.IItly
import ly.iterative.itly.android.Itly as AndroidItly

/**
 * A Kotlin object, so one instance is created on first access and shared by every caller. It meets
 * the IItly contract by overriding track, reset, flush and shutdown, and each of those forwards to
 * the wrapped instance unchanged. The remaining public methods are typed helpers that only build
 * payloads and forward them, so this object holds no state of its own beyond the wrapped instance.
 */
object Itly: IItly {
    /**
     * Created once, when the object is first initialized. Every method in this object forwards to
     * this same instance, so anything it retains between calls, such as the options it received
     * from load, is shared by all callers of Itly.
     */
    private val itly = AndroidItly()

    /**
     * Builds the plugin list and loads the wrapped instance with it. When the caller omits
     * options, a default Options() is used, and the validator plugin is still added. The caller's
     * own plugins are kept, but they come after the validator in the list handed over.
     */
    fun load(destinations: DestinationsOptions, options: Options = Options()) {
        
        // The validator is built from the private top-level schema map declared below. Referencing
        // that map here is what causes it to be initialized, so its strings are built on the first
        // call to load and not before.
        val plugins = arrayListOf(
            SchemaValidatorPlugin(
                schema
            )
        )

        // plugins + options.plugins makes a new list instead of changing either input: a caller
        // passing [A, B] ends up with [validator, A, B]. Concatenation does not remove duplicates,
        // so a caller who also supplies a validator of its own ends up with both. The combined
        // list is given to withOverrides as its plugins value, and the result is what the wrapped
        // instance receives.
        itly.load(
            options.withOverrides(
                plugins = plugins + options.plugins
            )
        )
    }

    /**
     * Forwards both ids unchanged. previousId defaults to null when the caller has only the new
     * id.
     */
    fun alias(userId: String, previousId: String? = null) {
        itly.alias(userId, previousId)
    }

    /**
     * The twelve parameters that have no default are exactly the twelve names in the identify
     * schema's required list. The twelve nullable ones default to null, and the schema does not
     * require them. The schema also marks the three Array<String> fields uniqueItems, so
     * arrayOf("x", "x") breaks that rule even though it compiles. It sets a minimum of 0 on
     * numFriends, numFriendsOnline and partyParticipantCount, and allows authType only the four
     * values in its enum.
     */
    fun identify(
        userId: String?,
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
        authType: Identify.AuthType? = null,
        legacyUserId: String? = null,
        numFriendsOnline: Int? = null,
        partyLocked: Boolean? = null,
        partyParticipantCount: Int? = null,
        partyStatus: Identify.PartyStatus? = null,
        referringGameKey: String? = null,
        referringUserId: String? = null
    ) {
        // userId travels beside the payload rather than inside Identify. The other twenty-four
        // values go in by position, in the same order as the parameter list. Many neighbours share
        // a type: the six permission flags and settingsDarkMode are seven adjacent Booleans.
        // Swapping two of them still compiles but sends each value under the other's name, so
        // reorder this call only together with the Identify constructor.
        itly.identify(userId, Identify(
            appsDownloaded, gamesDownloaded, gamesPlayed, isLoggedIn, numFriends, permissionAndroidOverlay, permissionCamera, permissionContacts, permissionIdfa, permissionMicrophone, permissionNotifications, settingsDarkMode, attributionAdGroup, attributionAdId, attributionCampaign, attributionNetwork, authType, legacyUserId, numFriendsOnline, partyLocked, partyParticipantCount, partyStatus, referringGameKey, referringUserId
        ))
    }

    /**
     * Only an id is accepted, and the payload is always an empty Group(). The group schema
     * declares no properties and sets additionalProperties to false, so an empty object is the
     * only shape it accepts.
     */
    fun group(groupId: String) {
        itly.group(groupId, Group())
    }

    /**
     * All six parameters are required by the generalButtonPressed schema. eventSource must match
     * exactly "sdk" or "app", and trackingSource exactly "client" or "server". Both are plain
     * Strings, so the compiler does not enforce this. The schema describes screenInstanceId as
     * taken from the currently active generalScreenEntered event for the same screenName.
     */
    fun generalButtonPressed(
        buttonName: String,
        eventSource: String,
        gameKey: String,
        screenInstanceId: Int,
        screenName: String,
        trackingSource: String
    ) {
        // Goes through this object's own track rather than calling the wrapped instance directly,
        // as every event wrapper here does, so a change to track affects all fourteen wrappers.
        // Five of the six arguments are Strings passed by position, so swapping two of them
        // compiles without complaint.
        track(
            GeneralButtonPressed(
                // <-- Event fields -->
                buttonName, eventSource, gameKey, screenInstanceId, screenName, trackingSource
            )
        )
    }

    /**
     * The schema's screenType pattern is case-sensitive and lists "screen", "bottomsheet",
     * "popup", "actionSheet" and "overlay" as written. So "popup" matches but "Popup" does not,
     * and "bottomsheet" must be all lower case while "actionSheet" keeps its capital S.
     */
    fun generalScreenEntered(
        eventSource: String,
        gameKey: String,
        screenInstanceId: Int,
        screenName: String,
        screenType: String,
        trackingSource: String
    ) {
        // The argument order follows the parameter list, with screenType placed before
        // trackingSource. Both are Strings, so exchanging them would compile but send each value
        // under the other's name.
        track(
            GeneralScreenEntered(
                // <-- Event fields -->
                eventSource, gameKey, screenInstanceId, screenName, screenType, trackingSource
            )
        )
    }

    /**
     * Same fields as generalScreenEntered plus durationMilliseconds, which the schema describes as
     * the time since the matching entered event and bounds below at 0. As an Int, it tops out at
     * 2,147,483,647 ms, about 24.8 days.
     */
    fun generalScreenExited(
        durationMilliseconds: Int,
        eventSource: String,
        gameKey: String,
        screenInstanceId: Int,
        screenName: String,
        screenType: String,
        trackingSource: String
    ) {
        // durationMilliseconds leads the argument list here, ahead of the fields this event shares
        // with generalScreenEntered, in the same order as the parameters above.
        track(
            GeneralScreenExited(
                // <-- Event fields -->
                durationMilliseconds, eventSource, gameKey, screenInstanceId, screenName, screenType, trackingSource
            )
        )
    }

    /**
     * Seven parameters are required, and pushNotificationId alone defaults to null, matching the
     * schema's required list. inAppNotificationId is a String even though the schema describes
     * counting ids starting at 0, so the first notification is sent as "0" and not as a number.
     * visibilityDurationMs has no minimum in the schema.
     */
    fun notificationsNotificationDismissed(
        dismissReason: NotificationsNotificationDismissed.DismissReason,
        eventSource: String,
        gameKey: String,
        inAppNotificationId: String,
        notificationName: String,
        trackingSource: String,
        visibilityDurationMs: Int,
        pushNotificationId: String? = null
    ) {
        // dismissReason comes first, and pushNotificationId is last because its parameter has a
        // default.
        track(
            NotificationsNotificationDismissed(
                // <-- Event fields -->
                dismissReason, eventSource, gameKey, inAppNotificationId, notificationName, trackingSource, visibilityDurationMs, pushNotificationId
            )
        )
    }

    /**
     * Takes the dismissed event's parameters minus dismissReason and visibilityDurationMs. The
     * schema gives notificationName a minLength of 0, so an empty string still passes, and it
     * leaves pushNotificationId optional.
     */
    fun notificationsNotificationShown(
        eventSource: String,
        gameKey: String,
        inAppNotificationId: String,
        notificationName: String,
        trackingSource: String,
        pushNotificationId: String? = null
    ) {
        // Six arguments are passed by position. Apart from the trailing pushNotificationId, which
        // may be null, they are all non-null Strings, so their order matters.
        track(
            NotificationsNotificationShown(
                // <-- Event fields -->
                eventSource, gameKey, inAppNotificationId, notificationName, trackingSource, pushNotificationId
            )
        )
    }

    /**
     * Unlike Identify.AuthType, authType and accountType here are free Strings. The schema gives
     * neither an enum nor a pattern, so any text passes for them. Only eventSource and
     * trackingSource are pattern-checked.
     */
    fun onboardingAccountCreated(
        accountType: String,
        authType: String,
        eventSource: String,
        gameKey: String,
        trackingSource: String
    ) {
        // All five arguments are Strings passed by position, so a swapped pair compiles and sends
        // each value under the other's name.
        track(
            OnboardingAccountCreated(
                // <-- Event fields -->
                accountType, authType, eventSource, gameKey, trackingSource
            )
        )
    }

    /**
     * Four required fields. darkModeOn is the only one not shared with other events, and it has no
     * further constraint in the schema.
     */
    fun overlayOverlayInitialized(
        darkModeOn: Boolean,
        eventSource: String,
        gameKey: String,
        trackingSource: String
    ) {
        // Forwards the four values in parameter order to the event constructor.
        track(
            OverlayOverlayInitialized(
                // <-- Event fields -->
                darkModeOn, eventSource, gameKey, trackingSource
            )
        )
    }

    /**
     * The schema requires newPosition and previousPosition to hold exactly two numbers (minItems
     * and maxItems 2), for example arrayOf(120.0, 480.0). Array<Double> does not fix the length,
     * so a one- or three-element array compiles but does not match the schema. The two region
     * parameters use separate enum types, even though the schema lists the same four regions for
     * each.
     */
    fun overlayPositionChanged(
        eventSource: String,
        gameKey: String,
        initiatedBy: OverlayPositionChanged.InitiatedBy,
        newPosition: Array<Double>,
        newScreenRegion: OverlayPositionChanged.NewScreenRegion,
        pinned: Boolean,
        previousPosition: Array<Double>,
        previousScreenRegion: OverlayPositionChanged.PreviousScreenRegion,
        trackingSource: String
    ) {
        // newPosition and previousPosition are both Array<Double> and are split by other arguments
        // here, so a swapped pair would compile but send each position under the other's name.
        track(
            OverlayPositionChanged(
                // <-- Event fields -->
                eventSource, gameKey, initiatedBy, newPosition, newScreenRegion, pinned, previousPosition, previousScreenRegion, trackingSource
            )
        )
    }

    /**
     * previousState and timeSinceLastStateChangeMs default to null and are the only fields missing
     * from the schema's required list. When given, timeSinceLastStateChangeMs must be at least 0.
     * overlayPosition, like the position-changed arrays, must hold exactly two numbers.
     */
    fun overlayStateChanged(
        eventSource: String,
        gameKey: String,
        initiatedBy: OverlayStateChanged.InitiatedBy,
        newState: OverlayStateChanged.NewState,
        overlayPosition: Array<Double>,
        overlayScreenRegion: OverlayStateChanged.OverlayScreenRegion,
        pinned: Boolean,
        trackingSource: String,
        previousState: OverlayStateChanged.PreviousState? = null,
        timeSinceLastStateChangeMs: Int? = null
    ) {
        // The two optional values come last, after trackingSource, in the same order as the
        // parameters.
        track(
            OverlayStateChanged(
                // <-- Event fields -->
                eventSource, gameKey, initiatedBy, newState, overlayPosition, overlayScreenRegion, pinned, trackingSource, previousState, timeSinceLastStateChangeMs
            )
        )
    }

    /**
     * numPlayers is described by the schema as including this user, so a solo session reports 1.
     * subGameKey alone is optional, and its minLength of 0 lets an empty string through. Both
     * permission flags are required Booleans.
     */
    fun partiesGameEntered(
        cameraPermissionGranted: Boolean,
        eventSource: String,
        gameKey: String,
        microphonePermissionGranted: Boolean,
        numPlayers: Int,
        partyId: String,
        trackingSource: String,
        subGameKey: String? = null
    ) {
        // cameraPermissionGranted and microphonePermissionGranted are both Booleans passed by
        // position, so their order must match the constructor's.
        track(
            PartiesGameEntered(
                // <-- Event fields -->
                cameraPermissionGranted, eventSource, gameKey, microphonePermissionGranted, numPlayers, partyId, trackingSource, subGameKey
            )
        )
    }

    /**
     * Has the same parameter list as partiesGameEntered, so swapping which event class is built
     * here would compile unnoticed. The schemas for the two events require the same seven fields.
     */
    fun partiesGameExited(
        cameraPermissionGranted: Boolean,
        eventSource: String,
        gameKey: String,
        microphonePermissionGranted: Boolean,
        numPlayers: Int,
        partyId: String,
        trackingSource: String,
        subGameKey: String? = null
    ) {
        // Argument order matches partiesGameEntered, with subGameKey last and nullable.
        track(
            PartiesGameExited(
                // <-- Event fields -->
                cameraPermissionGranted, eventSource, gameKey, microphonePermissionGranted, numPlayers, partyId, trackingSource, subGameKey
            )
        )
    }

    /**
     * entrySource is a free String with no pattern in the schema, while startedBy is limited by
     * its enum type. All seven fields are required.
     */
    fun partiesPartyEntered(
        entrySource: String,
        eventSource: String,
        gameKey: String,
        numMembersInParty: Int,
        partyId: String,
        startedBy: PartiesPartyEntered.StartedBy,
        trackingSource: String
    ) {
        // Forwards the seven values in parameter order. Four of them are Strings, so their
        // positions must line up with the constructor.
        track(
            PartiesPartyEntered(
                // <-- Event fields -->
                entrySource, eventSource, gameKey, numMembersInParty, partyId, startedBy, trackingSource
            )
        )
    }

    /**
     * All fourteen parameters are required, and none has a default. gamesPlayed here is one
     * comma-separated String, unlike Identify's Array<String>: two games would be sent as
     * "gameA,gameB" with numGamesPlayed 2.0. The schema describes durationOfParty as milliseconds
     * and types it as a number, hence Double. initialLockStatus and finalLockedStatus are distinct
     * enum types, even though both allow the same two values.
     */
    fun partiesPartyExited(
        durationOfParty: Double,
        endedBy: PartiesPartyExited.EndedBy,
        eventSource: String,
        finalLockedStatus: PartiesPartyExited.FinalLockedStatus,
        gameKey: String,
        gamesPlayed: String,
        hasToggledCamera: Boolean,
        hasToggledMic: Boolean,
        initialLockStatus: PartiesPartyExited.InitialLockStatus,
        numDistinctMembers: Int,
        numGamesPlayed: Double,
        numMaxMembersInParty: Int,
        partyId: String,
        trackingSource: String
    ) {
        // hasToggledCamera and hasToggledMic are adjacent Booleans, so swapping them compiles but
        // sends each flag under the other's name. Keep this order tied to the constructor.
        track(
            PartiesPartyExited(
                // <-- Event fields -->
                durationOfParty, endedBy, eventSource, finalLockedStatus, gameKey, gamesPlayed, hasToggledCamera, hasToggledMic, initialLockStatus, numDistinctMembers, numGamesPlayed, numMaxMembersInParty, partyId, trackingSource
            )
        )
    }

    /**
     * accountType is limited to the values of its enum type, and the other three fields are
     * required Strings.
     */
    fun systemSdkInitialized(
        accountType: SystemSdkInitialized.AccountType,
        eventSource: String,
        gameKey: String,
        trackingSource: String
    ) {
        // Builds the event from the four values in parameter order and routes it through track.
        track(
            SystemSdkInitialized(
                // <-- Event fields -->
                accountType, eventSource, gameKey, trackingSource
            )
        )
    }

    /**
     * Public, so callers can also pass any Event built outside the wrappers above. Every wrapper
     * funnels into this method, making it the single hand-off point to the wrapped instance.
     */
    override fun track(event: Event) {
        itly.track(event)
    }

    /**
     * Forwards with no added behaviour; what gets cleared is decided by the wrapped instance.
     */
    override fun reset() {
        itly.reset()
    }

    /**
     * Forwards with no added behaviour, so any buffering or delivery timing is the wrapped
     * instance's.
     */
    override fun flush() {
        itly.flush()
    }

    /**
     * Forwards with no added behaviour. This object has no state of its own to release.
     */
    override fun shutdown() {
        itly.shutdown()
    }
}

/**
 * Maps each payload kind to a JSON Schema draft-07 document stored as a string. The keys are
 * "context", "group", "identify", "page" and one name per event wrapper. The first, second and
 * fourth declare no properties and set additionalProperties to false, so only an empty object fits
 * them. Every other schema sets additionalProperties to false and lists its required fields, so an
 * extra or missing field breaks it. In the Kotlin literals, \$ escapes the dollar so "$id" and
 * "$schema" are not read as string templates.
 */
private val schema = mapOf(
    "context" to "{\"\$id\":\"https://data.amplitude.com/00000000-0000-0000-0000-000000000000/context\",\"\$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"Context\",\"description\":\"\",\"type\":\"object\",\"properties\":{},\"additionalProperties\":false,\"required\":[]}",
    "group" to "{\"\$id\":\"https://data.amplitude.com/00000000-0000-0000-0000-000000000000/group\",\"\$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"Group\",\"description\":\"\",\"type\":\"object\",\"properties\":{},\"additionalProperties\":false,\"required\":[]}",
    "identify" to "{\"\$id\":\"https://data.amplitude.com/00000000-0000-0000-0000-000000000000/identify\",\"\$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"Identify\",\"description\":\"\",\"type\":\"object\",\"properties\":{\"appsDownloaded\":{\"description\":\"Apps (not games) that this user has downloaded currently\",\"type\":\"array\",\"items\":{\"type\":\"string\"},\"uniqueItems\":true},\"attributionAdGroup\":{\"description\":\"\",\"type\":\"string\"},\"attributionAdId\":{\"description\":\"\",\"type\":\"string\"},\"attributionCampaign\":{\"description\":\"\",\"type\":\"string\"},\"attributionNetwork\":{\"description\":\"\",\"type\":\"string\"},\"authType\":{\"description\":\"The latest auth type the user selected. May be set before the user is even fully authenticated.\",\"enum\":[\"snapchat\",\"facebook\",\"phonenumber\",\"apple\"]},\"gamesDownloaded\":{\"description\":\"Games that this user has downloaded currently\",\"type\":\"array\",\"items\":{\"type\":\"string\"},\"uniqueItems\":true},\"gamesPlayed\":{\"description\":\"Games that this user has played on PlayHub\",\"type\":\"array\",\"items\":{\"type\":\"string\"},\"uniqueItems\":true},\"isLoggedIn\":{\"description\":\"True if the user is currently logged in, false if they are not\",\"type\":\"boolean\"},\"legacyUserId\":{\"description\":\"Firebase user id from legacy app \\\\n \u200b\\\\n\\\\nThis will be NULL if we have no record of the user on the legacy app. Will possibly need to be set from a server event, the first time a user opens the app and is forced to upgrade.\",\"type\":\"string\"},\"numFriends\":{\"description\":\"Total number of friend connections the user currently has\",\"type\":\"integer\",\"minimum\":0},\"numFriendsOnline\":{\"description\":\"Indicates how many online friends the user has.\",\"type\":\"integer\",\"minimum\":0},\"partyLocked\":{\"description\":\"Indicates whether the party is currently locked (null if no party).\",\"type\":\"boolean\"},\"partyParticipantCount\":{\"description\":\"Indicates the number of participants in the party the user is currently in (null if the user isn't currently in a party).\",\"type\":\"integer\",\"minimum\":0},\"partyStatus\":{\"description\":\"Indicates if the user is in a passive, active or semi passive party.\",\"enum\":[\"passive\",\"active\",\"semipassive\"]},\"permissionAndroidOverlay\":{\"description\":\"Has the user granted Android overlay permissions?\",\"type\":\"boolean\"},\"permissionCamera\":{\"description\":\"Has the user granted camera permissions?\",\"type\":\"boolean\"},\"permissionContacts\":{\"description\":\"Has the user granted contacts permissions?\",\"type\":\"boolean\"},\"permissionIdfa\":{\"description\":\"Has the user granted IDFA permissions?\",\"type\":\"boolean\"},\"permissionMicrophone\":{\"description\":\"Has the user granted microphone permissions?\",\"type\":\"boolean\"},\"permissionNotifications\":{\"description\":\"Has the user granted notifications permissions?\",\"type\":\"boolean\"},\"referringGameKey\":{\"description\":\"Game that originally sent the user to PlayHub (if through an SDK/party reservation)\",\"type\":\"string\"},\"referringUserId\":{\"description\":\"User Id of the user that referred them\",\"type\":\"string\"},\"settingsDarkMode\":{\"description\":\"True if the user has dark mode turned on\",\"type\":\"boolean\"}},\"additionalProperties\":false,\"required\":[\"appsDownloaded\",\"gamesDownloaded\",\"gamesPlayed\",\"isLoggedIn\",\"numFriends\",\"permissionAndroidOverlay\",\"permissionCamera\",\"permissionContacts\",\"permissionIdfa\",\"permissionMicrophone\",\"permissionNotifications\",\"settingsDarkMode\"]}",
    "page" to "{\"\$id\":\"https://data.amplitude.com/00000000-0000-0000-0000-000000000000/page\",\"\$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"Page\",\"description\":\"\",\"type\":\"object\",\"properties\":{},\"additionalProperties\":false,\"required\":[]}",
    "generalButtonPressed" to "{\"\$id\":\"https://data.amplitude.com/00000000-0000-0000-0000-000000000000/event/generalButtonPressed/version/10.0.0\",\"\$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"generalButtonPressed\",\"description\":\"\\\\`User taps a button\",\"type\":\"object\",\"properties\":{\"buttonName\":{\"description\":\"Text present on button - if text is an emoji, use i.e. \\\"emoji-fire\\\"\",\"type\":\"string\"},\"eventSource\":{\"description\":\"Did this event come from the \\\"sdk\\\" or the \\\"app\\\"?\",\"type\":\"string\",\"pattern\":\"(^sdk$)|(^app$)\"},\"gameKey\":{\"description\":\"\",\"type\":\"string\"},\"screenInstanceId\":{\"description\":\"Taken from currently active screenEntered event corresponding to screenName\",\"type\":\"integer\"},\"screenName\":{\"description\":\"Name of screen - will correspond to a general ScreenEntered/Exited event\",\"type\":\"string\"},\"trackingSource\":{\"description\":\"Is this a \\\"client\\\" event or a \\\"server\\\" event?\",\"type\":\"string\",\"pattern\":\"(^client$)|(^server$)\"}},\"additionalProperties\":false,\"required\":[\"buttonName\",\"eventSource\",\"gameKey\",\"screenInstanceId\",\"screenName\",\"trackingSource\"]}",
    "generalScreenEntered" to "{\"\$id\":\"https://data.amplitude.com/00000000-0000-0000-0000-000000000000/event/generalScreenEntered/version/14.0.0\",\"\$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"generalScreenEntered\",\"description\":\"User views a screen (includes popups, bottomsheets, action sheets)\",\"type\":\"object\",\"properties\":{\"eventSource\":{\"description\":\"Did this event come from the \\\"sdk\\\" or the \\\"app\\\"?\",\"type\":\"string\",\"pattern\":\"(^sdk$)|(^app$)\"},\"gameKey\":{\"description\":\"\",\"type\":\"string\"},\"screenInstanceId\":{\"description\":\"Id to group all the button press events together for a single screen view. Does not change if the screen is hidden, only changes on screen exit\",\"type\":\"integer\"},\"screenName\":{\"description\":\"\",\"type\":\"string\"},\"screenType\":{\"description\":\"screen | bottomSheet | popup | actionSheet | overlay | etc.\",\"type\":\"string\",\"pattern\":\"(^screen$)|(^bottomsheet$)|(^popup$)|(^actionSheet$)|(^overlay$)\"},\"trackingSource\":{\"description\":\"Is this a \\\"client\\\" event or a \\\"server\\\" event?\",\"type\":\"string\",\"pattern\":\"(^client$)|(^server$)\"}},\"additionalProperties\":false,\"required\":[\"eventSource\",\"gameKey\",\"screenInstanceId\",\"screenName\",\"screenType\",\"trackingSource\"]}",
    "generalScreenExited" to "{\"\$id\":\"https://data.amplitude.com/00000000-0000-0000-0000-000000000000/event/generalScreenExited/version/14.0.0\",\"\$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"generalScreenExited\",\"description\":\"User exits a screen (includes popups, bottomsheets, action sheets)\",\"type\":\"object\",\"properties\":{\"durationMilliseconds\":{\"description\":\"Milliseconds elapsed since corresponding generalScreenEntered event\",\"type\":\"integer\",\"minimum\":0},\"eventSource\":{\"description\":\"Did this event come from the \\\"sdk\\\" or the \\\"app\\\"?\",\"type\":\"string\",\"pattern\":\"(^sdk$)|(^app$)\"},\"gameKey\":{\"description\":\"\",\"type\":\"string\"},\"screenInstanceId\":{\"description\":\"Id to group all the button press events together for a single screen view. Does not change if the screen is hidden, only changes on screen exit\",\"type\":\"integer\"},\"screenName\":{\"description\":\"\",\"type\":\"string\"},\"screenType\":{\"description\":\"screen | bottomSheet | popup | actionSheet | overlay | etc.\",\"type\":\"string\",\"pattern\":\"(^screen$)|(^bottomsheet$)|(^popup$)|(^actionSheet$)|(^overlay$)\"},\"trackingSource\":{\"description\":\"Is this a \\\"client\\\" event or a \\\"server\\\" event?\",\"type\":\"string\",\"pattern\":\"(^client$)|(^server$)\"}},\"additionalProperties\":false,\"required\":[\"durationMilliseconds\",\"eventSource\",\"gameKey\",\"screenInstanceId\",\"screenName\",\"screenType\",\"trackingSource\"]}",
    "notificationsNotificationDismissed" to "{\"\$id\":\"https://data.amplitude.com/00000000-0000-0000-0000-000000000000/event/notificationsNotificationDismissed/version/5.0.0\",\"\$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"notificationsNotificationDismissed\",\"description\":\"Fired whenever an in-app notification is dismissed (either by user or programmatically).\",\"type\":\"object\",\"properties\":{\"dismissReason\":{\"description\":\"Reason why the notification was dismissed.\\\\n\\\\n* userdismissed: user swiped to dismiss the notification before it timed out\\\\n\\\\n* timeout: notification timed out and was automatically dismissed\\\\n\\\\n* actionbuttontapped: user tapped on the action button of the notification (if any)\",\"enum\":[\"userdismissed\",\"timeout\",\"actionbuttontapped\"]},\"eventSource\":{\"description\":\"Did this event come from the \\\"sdk\\\" or the \\\"app\\\"?\",\"type\":\"string\",\"pattern\":\"(^sdk$)|(^app$)\"},\"gameKey\":{\"description\":\"\",\"type\":\"string\"},\"inAppNotificationId\":{\"description\":\"ID associated to each in-app notification that increases over time. First notification will get ID = 0, second ID = 1...\\\\n\\\\nThis is not tied to the push notification ID at all, as in-app notifications aren't always driven by push notifications.\",\"type\":\"string\"},\"notificationName\":{\"description\":\"Human readable name of the notification.\",\"type\":\"string\",\"minLength\":0},\"pushNotificationId\":{\"description\":\"In case the in-app notification was triggered by a push notification, this should be set. \\\\n  \\\\n for SDK this is null\",\"type\":\"string\"},\"trackingSource\":{\"description\":\"Is this a \\\"client\\\" event or a \\\"server\\\" event?\",\"type\":\"string\",\"pattern\":\"(^client$)|(^server$)\"},\"visibilityDurationMs\":{\"description\":\"Delay until the notification was dismissed.\",\"type\":\"integer\"}},\"additionalProperties\":false,\"required\":[\"dismissReason\",\"eventSource\",\"gameKey\",\"inAppNotificationId\",\"notificationName\",\"trackingSource\",\"visibilityDurationMs\"]}",
    "notificationsNotificationShown" to "{\"\$id\":\"https://data.amplitude.com/00000000-0000-0000-0000-000000000000/event/notificationsNotificationShown/version/5.0.0\",\"\$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"notificationsNotificationShown\",\"description\":\"Fired whenever an in-app notifications is shown to the user.\",\"type\":\"object\",\"properties\":{\"eventSource\":{\"description\":\"Did this event come from the \\\"sdk\\\" or the \\\"app\\\"?\",\"type\":\"string\",\"pattern\":\"(^sdk$)|(^app$)\"},\"gameKey\":{\"description\":\"\",\"type\":\"string\"},\"inAppNotificationId\":{\"description\":\"ID associated to each in-app notification that increases over time. First notification will get ID = 0, second ID = 1...\\\\n\\\\nThis is not tied to the push notification ID at all, as in-app notifications aren't always driven by push notifications.\",\"type\":\"string\"},\"notificationName\":{\"description\":\"Human readable name of the notification.\",\"type\":\"string\",\"minLength\":0},\"pushNotificationId\":{\"description\":\"In case the in-app notification was triggered by a push notification, this should be set. \\\\n  \\\\n for SDK this is null\",\"type\":\"string\"},\"trackingSource\":{\"description\":\"Is this a \\\"client\\\" event or a \\\"server\\\" event?\",\"type\":\"string\",\"pattern\":\"(^client$)|(^server$)\"}},\"additionalProperties\":false,\"required\":[\"eventSource\",\"gameKey\",\"inAppNotificationId\",\"notificationName\",\"trackingSource\"]}",
    "onboardingAccountCreated" to "{\"\$id\":\"https://data.amplitude.com/00000000-0000-0000-0000-000000000000/event/onboardingAccountCreated/version/1.0.0\",\"\$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"onboardingAccountCreated\",\"description\":\"User creates an account in the PlayHub app or SDK\",\"type\":\"object\",\"properties\":{\"accountType\":{\"description\":\"Type of account Registered | Guest\",\"type\":\"string\"},\"authType\":{\"description\":\"google | snapchat | apple | sms | email | facebook | guest | etc.\",\"type\":\"string\"},\"eventSource\":{\"description\":\"Did this event come from the \\\"sdk\\\" or the \\\"app\\\"?\",\"type\":\"string\",\"pattern\":\"(^sdk$)|(^app$)\"},\"gameKey\":{\"description\":\"If the account was created from a game (SDK) provide the gameKey\",\"type\":\"string\"},\"trackingSource\":{\"description\":\"Is this a \\\"client\\\" event or a \\\"server\\\" event?\",\"type\":\"string\",\"pattern\":\"(^client$)|(^server$)\"}},\"additionalProperties\":false,\"required\":[\"accountType\",\"authType\",\"eventSource\",\"gameKey\",\"trackingSource\"]}",
    "overlayOverlayInitialized" to "{\"\$id\":\"https://data.amplitude.com/00000000-0000-0000-0000-000000000000/event/overlayOverlayInitialized/version/8.0.0\",\"\$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"overlayOverlayInitialized\",\"description\":\"User initialized the overlay\",\"type\":\"object\",\"properties\":{\"darkModeOn\":{\"description\":\"\",\"type\":\"boolean\"},\"eventSource\":{\"description\":\"Did this event come from the \\\"sdk\\\" or the \\\"app\\\"?\",\"type\":\"string\",\"pattern\":\"(^sdk$)|(^app$)\"},\"gameKey\":{\"description\":\"\",\"type\":\"string\"},\"trackingSource\":{\"description\":\"Is this a \\\"client\\\" event or a \\\"server\\\" event?\",\"type\":\"string\",\"pattern\":\"(^client$)|(^server$)\"}},\"additionalProperties\":false,\"required\":[\"darkModeOn\",\"eventSource\",\"gameKey\",\"trackingSource\"]}",
    "overlayPositionChanged" to "{\"\$id\":\"https://data.amplitude.com/00000000-0000-0000-0000-000000000000/event/overlayPositionChanged/version/6.0.0\",\"\$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"overlayPositionChanged\",\"description\":\"Overlay was moved physically on the screen\",\"type\":\"object\",\"properties\":{\"eventSource\":{\"description\":\"Did this event come from the \\\"sdk\\\" or the \\\"app\\\"?\",\"type\":\"string\",\"pattern\":\"(^sdk$)|(^app$)\"},\"gameKey\":{\"description\":\"\",\"type\":\"string\"},\"initiatedBy\":{\"description\":\"Can be initiated by \\\"user\\\" or \\\"developer\\\". \\\"developer\\\" is only an option in SDK overlay, should always be \\\"user\\\" for Android overlay.\",\"enum\":[\"user\",\"developer\"]},\"newPosition\":{\"description\":\"new position in the form (x,y) (2d array with absolute coordinates)\\\\n\\\\nScreen size is automatically sent by segment.\",\"type\":\"array\",\"items\":{\"type\":\"number\"},\"maxItems\":2,\"minItems\":2},\"newScreenRegion\":{\"description\":\"Which general region of the screen the overlay is now at.\",\"enum\":[\"topleft\",\"topright\",\"bottomright\",\"bottomleft\"]},\"pinned\":{\"description\":\"Whether the overlay is now pinned due to developer decision.\",\"type\":\"boolean\"},\"previousPosition\":{\"description\":\"New position in the form (x,y) (2d array with absolute coordinates)\\\\n\\\\nScreen size is automatically sent by segment.\",\"type\":\"array\",\"items\":{\"type\":\"number\"},\"maxItems\":2,\"minItems\":2},\"previousScreenRegion\":{\"description\":\"Which general region of the screen the overlay was at before moving.\",\"enum\":[\"topleft\",\"topright\",\"bottomleft\",\"bottomright\"]},\"trackingSource\":{\"description\":\"Is this a \\\"client\\\" event or a \\\"server\\\" event?\",\"type\":\"string\",\"pattern\":\"(^client$)|(^server$)\"}},\"additionalProperties\":false,\"required\":[\"eventSource\",\"gameKey\",\"initiatedBy\",\"newPosition\",\"newScreenRegion\",\"pinned\",\"previousPosition\",\"previousScreenRegion\",\"trackingSource\"]}",
    "overlayStateChanged" to "{\"\$id\":\"https://data.amplitude.com/00000000-0000-0000-0000-000000000000/event/overlayStateChanged/version/8.0.0\",\"\$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"overlayStateChanged\",\"description\":\"Overlay state was changed (i.e. expanded, minimized, hidden, pinned, unpinned)\\\\n\\\\nFired even at app/SDK launch.\",\"type\":\"object\",\"properties\":{\"eventSource\":{\"description\":\"Did this event come from the \\\"sdk\\\" or the \\\"app\\\"?\",\"type\":\"string\",\"pattern\":\"(^sdk$)|(^app$)\"},\"gameKey\":{\"description\":\"\",\"type\":\"string\"},\"initiatedBy\":{\"description\":\"Can be initiated by \\\"user\\\" or \\\"developer\\\". \\\"developer\\\" is only an option in SDK overlay, should always be \\\"user\\\" for Android overlay.\",\"enum\":[\"user\",\"developer\"]},\"newState\":{\"description\":\"i.e. minimized, expandedVideo, expandedModal, bookmark\",\"enum\":[\"minimized\",\"bookmark\",\"expandedVideo\",\"expandedModal\"]},\"overlayPosition\":{\"description\":\"\",\"type\":\"array\",\"items\":{\"type\":\"number\"},\"maxItems\":2,\"minItems\":2},\"overlayScreenRegion\":{\"description\":\"\",\"enum\":[\"topleft\",\"topright\",\"bottomleft\",\"bottomright\"]},\"pinned\":{\"description\":\"Whether the overlay is now pinned due to developer decision.\",\"type\":\"boolean\"},\"previousState\":{\"description\":\"minimized, expandedVideo, expandedModal, bookmark\",\"enum\":[\"minimized\",\"bookmark\",\"expandedVideo\",\"expandedModal\"]},\"timeSinceLastStateChangeMs\":{\"description\":\"\",\"type\":\"integer\",\"minimum\":0},\"trackingSource\":{\"description\":\"Is this a \\\"client\\\" event or a \\\"server\\\" event?\",\"type\":\"string\",\"pattern\":\"(^client$)|(^server$)\"}},\"additionalProperties\":false,\"required\":[\"eventSource\",\"gameKey\",\"initiatedBy\",\"newState\",\"overlayPosition\",\"overlayScreenRegion\",\"pinned\",\"trackingSource\"]}",
    "partiesGameEntered" to "{\"\$id\":\"https://data.amplitude.com/00000000-0000-0000-0000-000000000000/event/partiesGameEntered/version/10.0.0\",\"\$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"partiesGameEntered\",\"description\":\"User enters a game session (SDK-only event since only the SDK has this sort of visibility)\",\"type\":\"object\",\"properties\":{\"cameraPermissionGranted\":{\"description\":\"\",\"type\":\"boolean\"},\"eventSource\":{\"description\":\"Did this event come from the \\\"sdk\\\" or the \\\"app\\\"?\",\"type\":\"string\",\"pattern\":\"(^sdk$)|(^app$)\"},\"gameKey\":{\"description\":\"Game key of game being played\",\"type\":\"string\"},\"microphonePermissionGranted\":{\"description\":\"\",\"type\":\"boolean\"},\"numPlayers\":{\"description\":\"Number of players currently (including this user)\",\"type\":\"integer\"},\"partyId\":{\"description\":\"\",\"type\":\"string\"},\"subGameKey\":{\"description\":\"String describing the sub-game (i.e. name of the Roblox mini-game)\",\"type\":\"string\",\"minLength\":0},\"trackingSource\":{\"description\":\"Is this a \\\"client\\\" event or a \\\"server\\\" event?\",\"type\":\"string\",\"pattern\":\"(^client$)|(^server$)\"}},\"additionalProperties\":false,\"required\":[\"cameraPermissionGranted\",\"eventSource\",\"gameKey\",\"microphonePermissionGranted\",\"numPlayers\",\"partyId\",\"trackingSource\"]}",
    "partiesGameExited" to "{\"\$id\":\"https://data.amplitude.com/00000000-0000-0000-0000-000000000000/event/partiesGameExited/version/9.0.0\",\"\$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"partiesGameExited\",\"description\":\"User exits a game session (SDK-only event since only the SDK has this sort of visibility)\",\"type\":\"object\",\"properties\":{\"cameraPermissionGranted\":{\"description\":\"\",\"type\":\"boolean\"},\"eventSource\":{\"description\":\"Did this event come from the \\\"sdk\\\" or the \\\"app\\\"?\",\"type\":\"string\",\"pattern\":\"(^sdk$)|(^app$)\"},\"gameKey\":{\"description\":\"Game key of game being played\",\"type\":\"string\"},\"microphonePermissionGranted\":{\"description\":\"\",\"type\":\"boolean\"},\"numPlayers\":{\"description\":\"Number of players currently (including this user)\",\"type\":\"integer\"},\"partyId\":{\"description\":\"\",\"type\":\"string\"},\"subGameKey\":{\"description\":\"String describing the sub-game (i.e. name of the Roblox mini-game)\",\"type\":\"string\",\"minLength\":0},\"trackingSource\":{\"description\":\"Is this a \\\"client\\\" event or a \\\"server\\\" event?\",\"type\":\"string\",\"pattern\":\"(^client$)|(^server$)\"}},\"additionalProperties\":false,\"required\":[\"cameraPermissionGranted\",\"eventSource\",\"gameKey\",\"microphonePermissionGranted\",\"numPlayers\",\"partyId\",\"trackingSource\"]}",
    "partiesPartyEntered" to "{\"\$id\":\"https://data.amplitude.com/00000000-0000-0000-0000-000000000000/event/partiesPartyEntered/version/14.0.0\",\"\$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"partiesPartyEntered\",\"description\":\"User enters a party\",\"type\":\"object\",\"properties\":{\"entrySource\":{\"description\":\"How did the user enter the party? quickplay | partyCode | partyLink | etc.\",\"type\":\"string\"},\"eventSource\":{\"description\":\"Did this event come from the \\\"sdk\\\" or the \\\"app\\\"?\",\"type\":\"string\",\"pattern\":\"(^sdk$)|(^app$)\"},\"gameKey\":{\"description\":\"\",\"type\":\"string\"},\"numMembersInParty\":{\"description\":\"\",\"type\":\"integer\"},\"partyId\":{\"description\":\"\",\"type\":\"string\"},\"startedBy\":{\"description\":\"\",\"enum\":[\"foregrounded\",\"developer\"]},\"trackingSource\":{\"description\":\"Is this a \\\"client\\\" event or a \\\"server\\\" event?\",\"type\":\"string\",\"pattern\":\"(^client$)|(^server$)\"}},\"additionalProperties\":false,\"required\":[\"entrySource\",\"eventSource\",\"gameKey\",\"numMembersInParty\",\"partyId\",\"startedBy\",\"trackingSource\"]}",
    "partiesPartyExited" to "{\"\$id\":\"https://data.amplitude.com/00000000-0000-0000-0000-000000000000/event/partiesPartyExited/version/11.0.0\",\"\$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"partiesPartyExited\",\"description\":\"User exits a party\",\"type\":\"object\",\"properties\":{\"durationOfParty\":{\"description\":\"millisecond\",\"type\":\"number\"},\"endedBy\":{\"description\":\"\",\"enum\":[\"null\",\"developer\",\"userLeave\",\"userDrag\",\"backgrounded\"]},\"eventSource\":{\"description\":\"Did this event come from the \\\"sdk\\\" or the \\\"app\\\"?\",\"type\":\"string\",\"pattern\":\"(^sdk$)|(^app$)\"},\"finalLockedStatus\":{\"description\":\"\",\"enum\":[\"Locked\",\"Unlocked\"]},\"gameKey\":{\"description\":\"\",\"type\":\"string\"},\"gamesPlayed\":{\"description\":\"comma separated list of games played\",\"type\":\"string\"},\"hasToggledCamera\":{\"description\":\"video toggled at least once\",\"type\":\"boolean\"},\"hasToggledMic\":{\"description\":\"mic toggled at least once\",\"type\":\"boolean\"},\"initialLockStatus\":{\"description\":\"\",\"enum\":[\"Locked\",\"Unlocked\"]},\"numDistinctMembers\":{\"description\":\"\",\"type\":\"integer\"},\"numGamesPlayed\":{\"description\":\"\",\"type\":\"number\"},\"numMaxMembersInParty\":{\"description\":\"\",\"type\":\"integer\"},\"partyId\":{\"description\":\"\",\"type\":\"string\"},\"trackingSource\":{\"description\":\"Is this a \\\"client\\\" event or a \\\"server\\\" event?\",\"type\":\"string\",\"pattern\":\"(^client$)|(^server$)\"}},\"additionalProperties\":false,\"required\":[\"durationOfParty\",\"endedBy\",\"eventSource\",\"finalLockedStatus\",\"gameKey\",\"gamesPlayed\",\"hasToggledCamera\",\"hasToggledMic\",\"initialLockStatus\",\"numDistinctMembers\",\"numGamesPlayed\",\"numMaxMembersInParty\",\"partyId\",\"trackingSource\"]}",
    "SystemSDKInitialized" to "{\"\$id\":\"https://data.amplitude.com/00000000-0000-0000-0000-000000000000/event/SystemSDKInitialized/version/2.0.0\",\"\$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"SystemSDKInitialized\",\"description\":\"Owner: Jordan Sample\",\"type\":\"object\",\"properties\":{\"accountType\":{\"description\":\"\",\"enum\":[\"guest\",\"connected\",\"none\"]},\"eventSource\":{\"description\":\"Did this event come from the \\\"sdk\\\" or the \\\"app\\\"?\",\"type\":\"string\",\"pattern\":\"(^sdk$)|(^app$)\"},\"gameKey\":{\"description\":\"\",\"type\":\"string\"},\"trackingSource\":{\"description\":\"Is this a \\\"client\\\" event or a \\\"server\\\" event?\",\"type\":\"string\",\"pattern\":\"(^client$)|(^server$)\"}},\"additionalProperties\":false,\"required\":[\"accountType\",\"eventSource\",\"gameKey\",\"trackingSource\"]}",
)
