/*
 * Reads and writes UserProfile as a JSON object through Moshi, with one delegate adapter per field
 * fetched from the Moshi instance at construction. fromJson gathers values into nullable locals
 * while scanning names in any order, then builds UserProfile after endObject. accountId, username
 * and displayName are required. For these three, an explicit JSON null fails at once with
 * unexpectedNull, while an absent name fails afterwards with missingProperty. profilePicture may
 * be null or absent.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UserProfileJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UserProfile>() {
    /**
     * Order matters: selectName yields the index here, for example "displayName" gives 2.
     * Reordering this list means reordering the when branches to match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("accountId", "username",
            "displayName", "profilePicture")

    private val accountIdAdapter: JsonAdapter<AccountId> =
        moshi.adapter(AccountId::class.java, emptySet(), "accountId")

    private val usernameAdapter: JsonAdapter<Username> =
        moshi.adapter(Username::class.java, emptySet(), "username")

    private val displayNameAdapter: JsonAdapter<DisplayName> =
        moshi.adapter(DisplayName::class.java, emptySet(), "displayName")

    private val nullableProfilePictureAdapter: JsonAdapter<ProfilePicture?> =
        moshi.adapter(ProfilePicture::class.java, emptySet(), "profilePicture")

    /**
     * Capacity 33 matches the built string: 21 for the prefix, 11 for UserProfile and 1 for the
     * parenthesis.
     */
    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("UserProfile").append(')')
    }

    override fun fromJson(reader: JsonReader): UserProfile {
        var accountId: AccountId? = null
        var username: Username? = null
        var displayName: DisplayName? = null
        var profilePicture: ProfilePicture? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> accountId = accountIdAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("accountId", "accountId", reader)
                1 -> username = usernameAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("username", "username", reader)
                2 -> displayName = displayNameAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("displayName", "displayName", reader)
                // profilePicture alone has no null check, so a JSON null stays null.
                3 -> profilePicture = nullableProfilePictureAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Required fields are checked only after this, so a missing one is reported once the whole
        // object has been consumed.
        reader.endObject()
        return UserProfile(
            accountId = accountId ?: throw Util.missingProperty("accountId", "accountId", reader),
            username = username ?: throw Util.missingProperty("username", "username", reader),
            displayName = displayName ?: throw Util.missingProperty("displayName", "displayName",
                    reader),
            profilePicture = profilePicture
        )
    }

    /**
     * Writes all four names in declaration order. How a null profilePicture appears is left to its
     * adapter and the writer.
     */
    override fun toJson(writer: JsonWriter, value_: UserProfile?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("accountId")
        accountIdAdapter.toJson(writer, value_.accountId)
        writer.name("username")
        usernameAdapter.toJson(writer, value_.username)
        writer.name("displayName")
        displayNameAdapter.toJson(writer, value_.displayName)
        writer.name("profilePicture")
        nullableProfilePictureAdapter.toJson(writer, value_.profilePicture)
        writer.endObject()
    }
}
