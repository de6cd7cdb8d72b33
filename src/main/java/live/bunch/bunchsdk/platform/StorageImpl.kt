/*
 * Persists SDK state in a private SharedPreferences file: a permission-prompt flag, plus a guest
 * account id and a game token, each stored with an expiry under a derived key. Getters read
 * straight from the preferences on every access, so there is no cached copy to keep in sync, and
 * setters write through an editor. StorableString lets other properties be delegated to the same
 * file under a prefixed key.
 */
package live.bunch.bunchsdk.platform

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import live.bunch.bunchsdk.models.AccountId
import live.bunch.bunchsdk.models.BunchGameToken
import live.bunch.bunchsdk.repository.ExpirableData
import live.bunch.bunchsdk.repository.Storage

class StorageImpl(context: Context) : Storage {

    private val prefs: SharedPreferences = context.getSharedPreferences("live.bunch.sdk.storage", Context.MODE_PRIVATE)

    /**
     * Property delegate keyed by the property's name, so a property called token is stored under
     * live.bunch.sdk.storage.token. Setting null passes null to putString, which SharedPreferences
     * treats as removing the key.
     */
    inner class StorableString : ReadWriteProperty<Storage, String?> {
        override fun getValue(thisRef: Storage, property: KProperty<*>): String? =
            prefs.getString(keyify(property.name), null)

        override fun setValue(thisRef: Storage, property: KProperty<*>, value: String?) =
            prefs.edit().putString(keyify(property.name), value).apply()
    }

    override var wasPermissionsPromptShown: Boolean
        get() = prefs.getBoolean(KEY_WAS_PERMISSIONS_PROMPT_SHOWN, false)
        set(value) {
            prefs.edit {
                putBoolean(KEY_WAS_PERMISSIONS_PROMPT_SHOWN, value)
            }
        }

    override var guestAccountId: ExpirableData<AccountId>?
        get() {
            val guestAccountId = prefs.getString(KEY_CURRENT_GUEST_ACCOUNT_ID, null)
            // A missing expiry reads as 0, but it only reaches the result when an id is also
            // stored.
            val expiry = prefs.getLong(keyWithExpiryTime(KEY_CURRENT_GUEST_ACCOUNT_ID), 0)

            if (guestAccountId != null) {
                return ExpirableData(AccountId(guestAccountId), expiry)
            }
            return null
        }
        set(value) {
            // let yields the non-null editor returned by putLong, so remove runs only when value
            // is null. Clearing drops the id key, and the getter then returns null.
            prefs.edit {
                value?.let {
                    putString(KEY_CURRENT_GUEST_ACCOUNT_ID, it.data.value)
                    putLong(keyWithExpiryTime(KEY_CURRENT_GUEST_ACCOUNT_ID), it.expiry)
                } ?: remove(KEY_CURRENT_GUEST_ACCOUNT_ID)
            }
        }

    override var bunchGameToken: ExpirableData<BunchGameToken>?
        get() {
            val bunchGameToken = prefs.getString(KEY_CURRENT_BUNCH_GAME_TOKEN, null)
            val expiry = prefs.getLong(keyWithExpiryTime(KEY_CURRENT_BUNCH_GAME_TOKEN), 0)

            if (bunchGameToken != null) {
                return ExpirableData(
                    BunchGameToken(bunchGameToken), expiry
                )
            }
            return null
        }
        set(value) {
            prefs.edit {
                value?.let {
                    putString(KEY_CURRENT_BUNCH_GAME_TOKEN, it.data.value)
                    putLong(keyWithExpiryTime(KEY_CURRENT_BUNCH_GAME_TOKEN), it.expiry)
                } ?: remove(KEY_CURRENT_BUNCH_GAME_TOKEN)
            }
        }

    /**
     * For example, KEY_CURRENT_BUNCH_GAME_TOKEN becomes KEY_CURRENT_BUNCH_GAME_TOKEN_EXPIRY.
     */
    private fun keyWithExpiryTime(key: String) = "${key}_EXPIRY"

    private fun keyify(name: String) = "live.bunch.sdk.storage.$name"

    companion object {
        const val KEY_WAS_PERMISSIONS_PROMPT_SHOWN = "KEY_WAS_PERMISSIONS_PROMPT_SHOWN"
        const val KEY_CURRENT_GUEST_ACCOUNT_ID = "KEY_CURRENT_GUEST_ACCOUNT_ID"
        const val KEY_CURRENT_BUNCH_GAME_TOKEN = "KEY_CURRENT_BUNCH_GAME_TOKEN"
    }
}
