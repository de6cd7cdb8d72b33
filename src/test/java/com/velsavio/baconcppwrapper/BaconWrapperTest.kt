/*
 * Drives BaconWrapper's consent calls against a scripted user-messaging platform. Each test
 * changes one platform switch, calls loadConsent, requestConsent or manageConsent, then checks the
 * lines the engine logged and the consent string left in the preferences.
 */
package com.velsavio.baconcppwrapper

import android.app.Activity
import android.os.Looper
import androidx.preference.PreferenceManager
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import com.velsavio.baconandroidsdk.BaconSDK
import com.velsavio.ludo.BuildConfig
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** Consent as the game calls it; the answers are read from the engine stand-in's log. */
@RunWith(RobolectricTestRunner::class)
class BaconWrapperTest {
    private lateinit var activity: Activity

    companion object {
        /**
         * The native library is loaded once for the class, before setUp runs any wrapper code.
         */
        @BeforeClass
        @JvmStatic
        fun loadEngine() {
            System.loadLibrary(BuildConfig.NATIVE_LIBRARY_NAME)
        }
    }

    @Before
    fun setUp() {
        // Every test starts from these values: consent required, a form available, no update error
        // and a fixed user choice. Each test changes at most one of them.
        UserMessagingPlatform.consentRequired = true
        UserMessagingPlatform.formAvailable = true
        UserMessagingPlatform.updateError = null
        UserMessagingPlatform.userChoice = "11111111111"
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        BaconSDK.resetApi(activity)
        BaconWrapper.setup(false)
    }

    private fun engineLog(): List<String> {
        // Callbacks reach the log through the main looper, so the looper is drained first. The log
        // keeps growing during a test, so later reads still hold earlier lines.
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowLog.getLogsForTag("engine").map { it.msg }
    }

    /**
     * Null when no consent string was written to the default preferences.
     */
    private fun recordedConsent() =
        PreferenceManager.getDefaultSharedPreferences(activity).getString("IABTCF_PurposeConsents", null)

    @Test
    fun loadConsentReportsLoadedAndKeepsTheFormForTheRequest() {
        BaconWrapper.loadConsent(activity)
        assertEquals(listOf("onConsentDialogLoaded()"), engineLog())
        // only the form kept by loadConsent can be shown now
        UserMessagingPlatform.formAvailable = false
        BaconWrapper.requestConsent(activity)
        assertEquals(listOf("onConsentDialogLoaded()", "onRequestConsentFinished(true)"), engineLog())
    }

    @Test
    fun loadConsentReportsFailureWhenNoFormLoads() {
        UserMessagingPlatform.formAvailable = false
        BaconWrapper.loadConsent(activity)
        // A missing form reaches the engine as code 2 with the form error's message.
        assertEquals(listOf("onConsentDialogFailed(2, No consent form is available.)"), engineLog())
    }

    @Test
    fun requestConsentShowsFormWhenRequiredAndReportsRecordedConsent() {
        BaconWrapper.requestConsent(activity)
        assertEquals(listOf("onRequestConsentFinished(true)"), engineLog())
        // The stored string is the user choice set in setUp.
        assertEquals("11111111111", recordedConsent())
    }

    @Test
    fun requestConsentFinishesAtOnceWhenNotRequired() {
        UserMessagingPlatform.consentRequired = false
        BaconWrapper.requestConsent(activity)
        assertEquals(listOf("onRequestConsentFinished(false)"), engineLog())
        // No form is shown, so nothing is written and the preference stays null.
        assertEquals(null, recordedConsent())
    }

    @Test
    fun requestConsentReportsFailedUpdateWithCodeAndMessage() {
        UserMessagingPlatform.updateError = FormError(5, "Consent service unreachable.")
        BaconWrapper.requestConsent(activity)
        // The engine gets code 1, not the form error's 5, with the error's message as is.
        assertEquals(listOf("onRequestConsentFailed(1, Consent service unreachable.)"), engineLog())
    }

    @Test
    fun manageConsentShowsFormAgainAndReportsTheNewChoice() {
        BaconWrapper.requestConsent(activity)
        // Draining here lets the first request finish with the old choice before the choice
        // changes.
        engineLog()
        UserMessagingPlatform.userChoice = "11111111101"
        BaconWrapper.manageConsent(activity)
        // The earlier line is still in the log. The manage call reports false while the new choice
        // is stored.
        assertEquals(listOf("onRequestConsentFinished(true)", "onManageConsentFinished(false)"), engineLog())
        assertEquals("11111111101", recordedConsent())
    }

    @Test
    fun manageConsentReportsFailureWhenNoFormLoads() {
        UserMessagingPlatform.formAvailable = false
        BaconWrapper.manageConsent(activity)
        assertEquals(listOf("onManageConsentFailed(2, No consent form is available.)"), engineLog())
    }
}
