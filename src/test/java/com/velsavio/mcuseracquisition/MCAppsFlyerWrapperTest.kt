/*
 * Drives MCAppsFlyerWrapper's static calls the way the game makes them and checks two logs
 * captured by ShadowLog: "engine" lines for callbacks into native code and "AppsFlyer" lines for
 * calls into the SDK. setUp resets the wrapper's static fields and opens an activity. Tests that
 * need a launch link open another activity, which runs init again on it. settle() pumps the game's
 * main loop and the UI looper so queued callbacks land before assertions. The numeric arguments to
 * initializeAppsFlyerWithDevKey choose the id each result is reported under, and the last one
 * travels with every callback.
 */
package com.velsavio.mcuseracquisition

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.appsflyer.api.PurchaseClient
import com.velsavio.framework.Velsavio
import com.velsavio.ludo.BuildConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers
import java.security.KeyPairGenerator
import java.security.Signature
import java.util.Base64

/** Attribution as the game calls it; the engine stand-in logs each native callback under "engine". */
@RunWith(RobolectricTestRunner::class)
class MCAppsFlyerWrapperTest {
    /**
     * The activity opened in setUp; the store test reads the activities it starts.
     */
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        // Loads the native library named by the build config before any wrapper call can reach
        // native code.
        System.loadLibrary(BuildConfig.NATIVE_LIBRARY_NAME)
        // The wrapper is initialized once per process, as in the game; each test starts it afresh.
        for ((field, value) in listOf("initialized" to false, "_sandbox" to false, "_usePurchaseConnector" to false,
                "onelinkId" to "", "publicKey" to "")) {
            // Puts each private static back to its starting value by reflection, so one test's
            // init, sandbox mode, connector use, OneLink id or public key does not carry into the
            // next.
            ReflectionHelpers.setStaticField(MCAppsFlyerWrapper::class.java, field, value)
        }
        activity = openActivity(null)
    }

    private fun openActivity(link: String?): Activity {
        // A null link gives a VIEW intent with no data; a link becomes the intent data that the
        // wrapper's init reads for attribution.
        val intent = Intent(Intent.ACTION_VIEW, link?.let { Uri.parse(it) })
        val activity = Robolectric.buildActivity(Activity::class.java, intent).setup().get()
        MCAppsFlyerWrapper.init(activity)
        return activity
    }

    /** Runs the game's main loop and the UI thread until neither has work left. */
    private fun settle() = repeat(10) {
        // Ten rounds of idling both loopers let work posted from one thread to the other, and back
        // again, drain; a single pass could leave a reply still queued.
        shadowOf(Velsavio.mainLoopLooper()).idle()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Messages under the "engine" tag in order, one per callback into native code.
     */
    private fun engine() = ShadowLog.getLogsForTag("engine").map { it.msg }

    private fun appsFlyer() = ShadowLog.getLogsForTag("AppsFlyer").map { it.msg }

    @Test
    fun initWithCallbacksReportsConversionAndAppOpenAttribution() {
        openActivity("https://ludo.onelink.me/invite?pid=friends&c=summer")
        // As the assertions show, the ids map by position: 11 to app-open attribution, 13 to
        // conversion success, 14 to conversion failure and 15 to purchase-verification failure,
        // with 99 passed along on every callback.
        MCAppsFlyerWrapper.initializeAppsFlyerWithDevKey("dev-key", "production", 11, 12, 13, 14, 15, 99)
        settle()
        val calls = engine()
        // A link carrying pid and c yields exactly two callbacks: Non-organic conversion data with
        // media_source taken from pid, then app-open attribution carrying c.
        assertEquals(2, calls.size)
        assertTrue(calls[0], calls[0].startsWith("onConversionDataSuccessNative(13, 99, {"))
        assertTrue(calls[0], calls[0].contains("\"af_status\":\"Non-organic\"") && calls[0].contains("\"media_source\":\"friends\""))
        assertTrue(calls[1], calls[1].startsWith("onAppOpenAttributionNative(11, 99, {"))
        assertTrue(calls[1], calls[1].contains("\"c\":\"summer\""))
        assertEquals(listOf("start dev-key"), appsFlyer())
    }

    @Test
    fun initWithModeUsesTheRegisteredCallbacksAndSandboxOnce() {
        openActivity("ludo://open")
        // Registers callback ids ahead of init; the asserts tie 22 to attribution failure and 23
        // to conversion success, with 7 as the value passed along.
        MCAppsFlyerWrapper.setAttributionChangedCallback(21, 22, 23, 24, 7)
        MCAppsFlyerWrapper.usePurchaseConnector()
        // The mode "sandbox" turns on debug logging and sandbox purchase observing. The second
        // init with another key is ignored, since only one start line appears.
        MCAppsFlyerWrapper.initializeAppsFlyerWithDevKey("dev-key", "sandbox")
        MCAppsFlyerWrapper.initializeAppsFlyerWithDevKey("other-key", "production")
        settle()
        val calls = engine()
        assertEquals(2, calls.size)
        // A link without attribution parameters gives Organic conversion data, then an attribution
        // failure naming the link.
        assertTrue(calls[0], calls[0].startsWith("onConversionDataSuccessNative(23, 7, {") && calls[0].contains("\"af_status\":\"Organic\""))
        assertEquals("onAttributionFailureNative(22, 7, no attribution parameters in ludo://open)", calls[1])
        // Debug logging is set before start. Purchase observing starts after it because the
        // connector was requested before init.
        assertEquals(listOf("setLogLevel DEBUG", "setDebugLog true", "start dev-key", "startObservingTransactions sandbox true"), appsFlyer())
    }

    @Test
    fun initWithoutDevKeyReportsConversionFailure() {
        // An empty dev key never starts the SDK and reports a conversion failure under id 14
        // instead.
        MCAppsFlyerWrapper.initializeAppsFlyerWithDevKey("", "production", 11, 12, 13, 14, 15, 99)
        settle()
        assertEquals(listOf("onConversionDataFailNative(14, 99, no dev key)"), engine())
    }

    @Test
    fun simpleEventIsLoggedWithoutValues() {
        MCAppsFlyerWrapper.trackSimpleEvent("level_up")
        // An event with no values is logged with an empty map.
        assertEquals(listOf("logEvent level_up {}"), appsFlyer())
    }

    @Test
    fun revenueEventIsLoggedAsPurchase() {
        MCAppsFlyerWrapper.trackRevenueEvent("gems_pack", "1.99", "EUR")
        // Revenue is logged under af_purchase with the currency and the revenue string; the event
        // name passed in does not appear.
        assertEquals(listOf("logEvent af_purchase {af_currency=EUR, af_revenue=1.99}"), appsFlyer())
    }

    @Test
    fun adRevenueImpressionsAreLoggedSyncAndAsync() {
        MCAppsFlyerWrapper.initializeAppsFlyerWithDevKey("dev-key", "production")
        // The sync call logs at once. The async call runs on another thread, so its line is polled
        // for up to 50 × 100 ms = 5 s.
        MCAppsFlyerWrapper.trackAdRevenueImpression("ironsource", "0.02", "USD", "menu", "unity")
        MCAppsFlyerWrapper.trackAdRevenueImpressionAsync("another_sdk", "0.5", "EUR", "game_end", "admob")
        // The last argument leads each logAdRevenue line, then the network, currency, revenue and
        // a map holding only the placement; for the async call the network word is not the first
        // argument.
        val async = "logAdRevenue admob appodeal EUR 0.5 {placement=game_end}"
        for (i in 1..50) if (async !in appsFlyer()) Thread.sleep(100)
        assertEquals(listOf("start dev-key", "logAdRevenue unity ironsource USD 0.02 {placement=menu}", async), appsFlyer())

        // a revenue that does not parse skips the event and ends no thread with an exception
        val uncaught = java.util.Collections.synchronizedList(mutableListOf<Throwable>())
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        // Collects exceptions escaping any thread, so a crash on the async worker fails the
        // assertion instead of passing unseen; the previous handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> uncaught += e }
        try {
            MCAppsFlyerWrapper.trackAdRevenueImpressionAsync("another_sdk", "n/a", "EUR", "game_end", "admob")
            // Waits up to 5 s, until either an uncaught exception arrives or the wrapper logs the
            // unparsable "n/a" under its own tag.
            for (i in 1..50) if (uncaught.isEmpty() && ShadowLog.getLogsForTag("MCUserAcquisition").none { "n/a" in it.msg }) Thread.sleep(100)
            assertEquals(emptyList<Throwable>(), uncaught.toList())
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous)
        }
        // Still three lines, so the unparsable revenue added no event.
        assertEquals(3, appsFlyer().size)
    }

    @Test
    fun crossPromotionLogsStringFieldsAndOpensTheStore() {
        // Only the string fields of the JSON reach the SDK, so level 3 is dropped; the invalid
        // JSON in the click call gives an empty map.
        MCAppsFlyerWrapper.logCrossPromoteImpression("com.other.game", "spring", "{\"pid\":\"ludo\",\"level\":3}")
        MCAppsFlyerWrapper.logAndOpenStore("com.other.game", "spring", "not json")
        assertEquals(listOf("crossPromoteImpression com.other.game spring {pid=ludo}", "crossPromoteClick com.other.game spring {}"), appsFlyer())
        // Opening the store starts a market details URI for the package from the activity opened
        // in setUp.
        assertEquals(Uri.parse("market://details?id=com.other.game"), shadowOf(activity).nextStartedActivity.data)
    }

    @Test
    fun customerUserIdAndOneLinkReachTheSdk() {
        MCAppsFlyerWrapper.setAppInviteOneLink("abc")
        MCAppsFlyerWrapper.setCustomerUserId("player-7")
        MCAppsFlyerWrapper.initializeAppsFlyerWithDevKey("dev-key", "production")
        MCAppsFlyerWrapper.setAppInviteOneLink("def")
        // A customer id and a OneLink id set before start are applied at start, customer id first;
        // a OneLink id set after start goes straight through.
        assertEquals(listOf("setCustomerUserId player-7", "setAppInviteOneLink abc", "start dev-key", "setAppInviteOneLink def"), appsFlyer())
    }

    @Test
    fun purchasesAreVerifiedOneAtATimeInOrderWithThePublicKey() {
        // A fresh RSA pair: the public half goes to the wrapper as Base64 encoded key bytes, and
        // the private half signs each payload with SHA1withRSA.
        val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.generateKeyPair()
        fun sign(data: String) = Base64.getEncoder().encodeToString(
            Signature.getInstance("SHA1withRSA").apply { initSign(keys.private); update(data.toByteArray()) }.sign())
        MCAppsFlyerWrapper.setGooglePlayPublicKey(Base64.getEncoder().encodeToString(keys.public.encoded))
        MCAppsFlyerWrapper.initializeAppsFlyerWithDevKey("dev-key", "production", 11, 12, 13, 14, 15, 99)
        settle()
        // Drops the init callbacks so that engine() holds only the verification results.
        ShadowLog.clear()
        MCAppsFlyerWrapper.verifyPurchase("gems", "token-1", "payload-1", sign("payload-1"), 4.99, "EUR", 31, 1)
        // Signing "other" instead of the payload makes the signature not match, so this purchase
        // is reported failed with -1 and logs no purchase event.
        MCAppsFlyerWrapper.verifyPurchase("coins", "token-2", "payload-2", sign("other"), 0.99, "EUR", 32, 2)
        MCAppsFlyerWrapper.verifyPurchase("vip", "token-3", "payload-3", sign("payload-3"), 5.0, "USD", 33, 3)
        settle()
        // Results come in call order and echo each purchase's ids, such as 31 and 1 for the first.
        assertEquals(listOf("purchaseVerified(gems, token-1, payload-1, 31, 1, passed, 0, )",
                "purchaseVerified(coins, token-2, payload-2, 32, 2, failed, -1, )",
                "purchaseVerified(vip, token-3, payload-3, 33, 3, passed, 0, )"), engine())
        assertEquals(listOf("logEvent af_purchase {af_currency=EUR, af_revenue=4.99}",
                "logEvent af_purchase {af_currency=USD, af_revenue=5.0}"), appsFlyer())
    }

    @Test
    fun purchaseConnectorStartedAfterInitReportsFailuresToItsCallback() {
        MCAppsFlyerWrapper.initializeAppsFlyerWithDevKey("dev-key", "production", 11, 12, 13, 14, 15, 99)
        MCAppsFlyerWrapper.usePurchaseConnector()
        // The second call adds no second observer: only one startObservingTransactions line
        // appears.
        MCAppsFlyerWrapper.usePurchaseConnector()
        // Of three store updates, only the first is logged to the SDK, the second yields the
        // test-purchase-on-production message, and the third, with an empty token, reaches failure
        // id 15.
        PurchaseClient.purchaseUpdated("vip", "token-1", true, false)
        PurchaseClient.purchaseUpdated("gems", "token-2", false, true)
        PurchaseClient.purchaseUpdated("gems", "", false, false)
        assertEquals(listOf("start dev-key", "startObservingTransactions sandbox false", "purchase vip token-1 {}"), appsFlyer())
        val results = ShadowLog.getLogsForTag("MCUserAcquisition").map { it.msg }
        assertTrue(results.toString(), results.containsAll(listOf("[PurchaseConnector]: Subscription with ID vip was validated successfully",
                "test purchase on a production client")))
        assertEquals("automaticVerificationForAppsFlyerFailed(15, 99, no purchase token for gems)", engine().last())
    }
}
