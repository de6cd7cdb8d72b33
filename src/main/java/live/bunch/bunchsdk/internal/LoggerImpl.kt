/*
 * Writes messages to Android logcat only when the build type is Dev, and silently drops them for
 * every other build type.
 */
package live.bunch.bunchsdk.internal

import android.util.Log

class LoggerImpl(private val buildType: BuildType) : Logger {
    override fun log(text: String) {
        if (this.buildType == BuildType.Dev) {
            Log.i("live.bunch.bunchsdk", text)
        }
    }

    override fun logE(tag: String, text: String) {
        if (this.buildType == BuildType.Dev) {
            Log.e(tag, text)
        }
    }
}
