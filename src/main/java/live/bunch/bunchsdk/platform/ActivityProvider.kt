package live.bunch.bunchsdk.platform

import androidx.appcompat.app.AppCompatActivity
import java.lang.ref.WeakReference

/**
 * Manage an instance of an AppCompatActivity.
 */
class ActivityProvider {

    /**
     * A weak reference, so the provider does not keep an activity alive; it starts empty, so
     * requireActivity throws until an activity is set.
     */
    private var weakActivity: WeakReference<AppCompatActivity?> = WeakReference(null)
    private val watchers = mutableListOf<(AppCompatActivity?) -> Unit>()

    /**
     * Returns an instance of the activity.
     *
     * @throws IllegalStateException if the activity has not yet been set, or has been destroyed.
     */
    fun requireActivity(): AppCompatActivity {
        val activity = weakActivity.get()
            ?: throw IllegalStateException("Required activity was not found")
        // A weak reference may still return an activity after it is destroyed.
        if (activity.isDestroyed) {
            throw IllegalStateException("Required activity was destroyed")
        }
        return activity
    }

    /**
     * Get an instance to the activity.
     * If activity has not been set, will return null.
     */
    fun activity(): AppCompatActivity? {
        // Unlike requireActivity, this does not check isDestroyed.
        return weakActivity.get()
    }

    /**
     * Set an instance of the activity.
     */
    fun setActivity(activity: AppCompatActivity?) {
        weakActivity = WeakReference(activity)

        // Watchers are also told when the activity is cleared with null.
        watchers.forEach {
            it(activity)
        }
    }

    /**
     * Watch for instances of this activity over its lifetime.
     * The watcher is called immediately with the current activity, and again each time it is set.
     */
    fun watchActivity(watcher: (AppCompatActivity?) -> Unit) {
        watchers.add(watcher)
        watcher(weakActivity.get())
    }
}
