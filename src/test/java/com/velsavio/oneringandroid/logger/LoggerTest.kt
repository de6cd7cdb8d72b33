/*
 * Checks Logger's two outputs: Android log lines, gated by the set level and the enabled flag, and
 * the setOnLog callback. Messages logged without a tag go under "ONE_RING".
 */
package com.velsavio.oneringandroid.logger

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LoggerTest {
    @Test
    fun levelGatesOutputUnderTheDefaultTagWhileTheCallbackHearsAll() {
        val logger = Logger()
        val heard = mutableListOf<Pair<LogLevel, String>>()
        logger.setOnLog { level, message -> heard += level to message }
        logger.setLogLevel(LogLevel.WARN)

        logger.log(LogLevel.ERROR, "lost connection")
        logger.log(LogLevel.INFO, "rolled")
        // At WARN only ERROR prints. INFO reaches only the callback, and NONE as a message level
        // neither prints nor reaches it.
        logger.log(LogLevel.NONE, "nothing")

        assertEquals(listOf("lost connection"), ShadowLog.getLogsForTag("ONE_RING").map { it.msg })
        assertEquals(listOf(LogLevel.ERROR to "lost connection", LogLevel.INFO to "rolled"), heard)
    }

    @Test
    fun noneAndDisabledSilenceEverything() {
        val logger = Logger()
        logger.setLogLevel(LogLevel.NONE)
        logger.log(LogLevel.ERROR, "a", "TAG")
        // reset between the two cases makes the second check the enabled flag on its own, without
        // the NONE level still in force.
        logger.reset()
        logger.setIsLogEnabled(false)
        logger.log(LogLevel.ERROR, "b", "TAG")

        assertTrue(ShadowLog.getLogsForTag("TAG").isEmpty())
    }
}
