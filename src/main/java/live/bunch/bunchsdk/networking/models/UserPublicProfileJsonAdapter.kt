/*
 * Converts UserPublicProfile to and from a JSON object with Moshi, using DisplayName and
 * ProfilePicture adapters fetched once at construction. Unlike UserProfile, both fields are
 * required here. fromJson rejects an explicit null immediately and a missing name after the object
 * ends. It skips any extra names, so a full profile object with accountId and username still
 * parses.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UserPublicProfileJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UserPublicProfile>() {
    private val options: JsonReader.Options = JsonReader.Options.of("displayName",
            "profilePicture")

    private val displayNameAdapter: JsonAdapter<DisplayName> =
        moshi.adapter(DisplayName::class.java, emptySet(), "displayName")

    private val profilePictureAdapter: JsonAdapter<ProfilePicture> =
        moshi.adapter(ProfilePicture::class.java, emptySet(), "profilePicture")

    /**
     * Sized 39: the 21-character prefix, 17 for UserPublicProfile and the closing parenthesis.
     */
    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("UserPublicProfile").append(')')
    }

    override fun fromJson(reader: JsonReader): UserPublicProfile {
        var displayName: DisplayName? = null
        var profilePicture: ProfilePicture? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> displayName = displayNameAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("displayName", "displayName", reader)
                // If a name appears twice, the later value overwrites the earlier one.
                1 -> profilePicture = profilePictureAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("profilePicture", "profilePicture", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Each ?: throw here turns an absent name into a missingProperty error naming the field.
        return UserPublicProfile(
            displayName = displayName ?: throw Util.missingProperty("displayName", "displayName",
                    reader),
            profilePicture = profilePicture ?: throw Util.missingProperty("profilePicture",
                    "profilePicture", reader)
        )
    }

    /**
     * Writes displayName, then profilePicture. Each delegate must emit exactly one value after its
     * name to keep the object well formed.
     */
    override fun toJson(writer: JsonWriter, value_: UserPublicProfile?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("displayName")
        displayNameAdapter.toJson(writer, value_.displayName)
        writer.name("profilePicture")
        profilePictureAdapter.toJson(writer, value_.profilePicture)
        writer.endObject()
    }
}
