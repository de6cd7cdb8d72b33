/*
 * Stores SDK feature flags in private shared preferences behind one file-level instance that the
 * companion object reads and writes. initialize or initializeWithMock must run before any
 * companion property is used, or the lateinit instance throws.
 */
package live.bunch.bunchsdk.internal

import android.content.Context
import android.content.SharedPreferences

private lateinit var instance: FeatureFlags

internal open class FeatureFlags {
    private var context: Context? = null
    /**
     * Each access fetches the preferences again and throws IllegalStateException if no context was
     * set.
     */
    private val sharedPrefs: SharedPreferences
        get() = context?.getSharedPreferences("live.bunch.sdk.storage", Context.MODE_PRIVATE) ?: throw IllegalStateException("Context must not be null")
    open var sdkStandaloneUi: Boolean
        get() = sharedPrefs.getBoolean(SDK_STANDALONE_UI_KEY, true)
        set(newValue) {
            val editor = sharedPrefs.edit()
            editor.putBoolean(SDK_STANDALONE_UI_KEY, newValue)
            editor.apply()
        }

    companion object {
        private const val SDK_STANDALONE_UI_KEY = "SDK_STANDALONE_UI"

        var sdkStandaloneUi: Boolean
            get() = instance.sdkStandaloneUi
            set(value) { instance.sdkStandaloneUi = value }

        internal fun initialize(context: Context) {
            instance = FeatureFlags()
            instance.context = context
        }

        internal fun initializeWithMock(mock: FeatureFlags) {
            instance = mock
        }
    }
}
