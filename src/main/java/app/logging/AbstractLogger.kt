/*
 * Holds shared logging settings and sends each message to Android logcat at the matching priority
 * and to an optional callback. Every log overload passes into writeLog, using either the default
 * tag and stored callback or ones the caller supplies. In writeLog, the enabled flag and level
 * threshold decide only whether logcat output is written. The callback still receives every level
 * except NONE. reset puts back the values the field initialisers set.
 */
package app.logging

import com.velsavio.oneringandroid.logger.LogLevel

abstract class AbstractLogger {

    @JvmField
    var onLogCallback: ((level: LogLevel, message: String) -> Unit)? = null

    @JvmField
    var logLevel: LogLevel = LogLevel.ERROR
    @JvmField
    var defaultTag: String = "ONE_RING"
    @JvmField
    var enabled = true;

    open fun isLogEnabled(level: LogLevel): Boolean {
        // A message reaches logcat only when logging is enabled and its level's numeric value is
        // at least the threshold's; the threshold starts at ERROR.
        return enabled && level.level >= logLevel.level;
    }

    fun writeLog(level: LogLevel, message: String, tag: String, onLog: ((level: LogLevel, message: String) -> Unit)?) {

        if (isLogEnabled(level)) {
            when (level) {
                LogLevel.ERROR -> android.util.Log.e(tag, message)
                LogLevel.WARN -> android.util.Log.w(tag, message)
                LogLevel.INFO -> android.util.Log.i(tag, message)
                LogLevel.DEBUG -> android.util.Log.d(tag, message)
                LogLevel.VERBOSE -> android.util.Log.v(tag, message)
                else -> {}
            }
        }

        // The callback is notified even when logcat output is disabled
        if (level != LogLevel.NONE) {
            onLog?.let { it(level, message) }
        }
    }

        fun log(level: LogLevel, message: String) {
            writeLog(level, message, defaultTag, onLogCallback)
        }

        fun log(level: LogLevel, message: String, tag: String) {
            writeLog(level, message, tag, onLogCallback)
        }

        /**
         * The callback passed here is used instead of onLogCallback for this call only, so the
         * stored callback is not invoked.
         */
        fun log(level: LogLevel, message: String, tag: String, onLog: ((level: LogLevel, message: String) -> Unit)) {
            writeLog(level, message, tag, onLog)
        }

        fun log(level: LogLevel, message: String, onLog: ((level: LogLevel, message: String) -> Unit)) {
            writeLog(level, message, defaultTag, onLog)
        }


        /**
         * Puts back the same values the field initialisers set, including clearing the stored
         * callback.
         */
        fun reset() {
            logLevel = LogLevel.ERROR;
            defaultTag = "ONE_RING"
            enabled = true;
            onLogCallback = null
        }

        fun setDefaultTag(tag: String) {
            defaultTag = tag
        }

        fun setIsLogEnabled(enabled: Boolean) {
            this.enabled = enabled
        }

        fun setLogLevel(level: LogLevel) {
            logLevel = level
        }

        fun setOnLog(onLog: (level: LogLevel, message: String) -> Unit) {
            onLogCallback = onLog
        }
    }
