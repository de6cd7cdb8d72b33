package com.velsavio.ludo

import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.velsavio.bunch.Bunch
import com.velsavio.bunchserver.BunchServerStandIn
import com.velsavio.framework.Velsavio
import live.bunch.bunchsdk.BunchClient
import live.bunch.bunchsdk.BunchClientConfig
import live.bunch.bunchsdk.BunchClientDelegate
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Runs the game as a player does: the Bunch server stand-in, then LudoApplication and LudoActivity under
 * Robolectric (LudoActivity loads the engine stand-in, BunchHelper the Agora one). The game's answers are
 * the engine stand-in's log lines.
 */
class GameHarness(val server: BunchServerStandIn = BunchServerStandIn()) {
    lateinit var activity: AppCompatActivity

    init {
        server.start()
        System.setProperty("bunch.serviceUrl", server.baseUrl)
        // every device has an id (the SDK samples metrics by it); Robolectric's has none
        val app = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5a3c0e8f2b7d4e61")
        // the launcher icon from the manifest, which Robolectric's package manager does not hand out by itself
        shadowOf(app.packageManager).setApplicationIcon(app.packageName, app.getDrawable(R.drawable.velsavio_logo))
    }

    fun launch(type: Class<out LudoActivity> = LudoActivity::class.java): LudoActivity =
        Robolectric.buildActivity(type).setup().get().also { activity = it }

    /** A game that uses the party SDK itself: its activity initialises BunchClient with [delegate]. */
    fun startClient(delegate: BunchClientDelegate): AppCompatActivity {
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val ready = AtomicBoolean()
        BunchClient.initialize(BunchClientConfig("ludo-local-api-key", "ludo"), activity, delegate) { ready.set(true) }
        check(runUntil { ready.get() }) { "BunchClient not initialised" }
        return activity
    }

    /** Launches the game and waits until the engine is told that Bunch is ready. */
    fun start(): LudoActivity = launch().also { check(awaitEngine("didInitialize()")) { "no didInitialize: ${engineLog()}" } }

    fun engineLog(): List<String> = ShadowLog.getLogsForTag("engine").map { it.msg }

    /** Runs the main looper until [condition] holds; the SDK works on other threads too, so this waits in real time. */
    fun runUntil(timeoutMs: Long = 15_000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return true
            Thread.sleep(10)
        }
        return condition()
    }

    fun awaitEngine(line: String, timeoutMs: Long = 15_000) = runUntil(timeoutMs) { line in engineLog() }

    /** Lets queued work finish for [ms] of real time. */
    fun settle(ms: Long = 1_500) = runUntil(ms) { false }

    /** A call the game makes, made as the game makes it: on its main-loop thread. */
    fun game(call: () -> Unit) {
        Handler(Velsavio.mainLoopLooper()).post(call)
    }

    fun dialog(tag: String): DialogFragment? =
        activity.supportFragmentManager.findFragmentByTag(tag) as? DialogFragment

    /** The player taps a control of a dialog shown by the SDK. */
    fun tap(tag: String, id: Int): Boolean {
        if (!runUntil { dialog(tag)?.view?.findViewById<View>(id)?.isEnabled == true }) return false
        dialog(tag)!!.view!!.findViewById<View>(id)!!.performClick()
        return true
    }

    /** The player taps "continue" in the guest welcome dialog. */
    fun continueAsGuest() = tap("guest-start", live.bunch.bunchsdk.R.id.continue_button)

    /** The game joins [sessionId] for a new player, who continues as a guest in the SDK's dialog. */
    fun joinAsGuest(sessionId: String, name: String) {
        game { Bunch.join(sessionId, name) }
        check(continueAsGuest()) { "no guest dialog" }
        check(awaitEngine("playerDidJoinBunchParty(SUCCESS)")) { "not joined: ${engineLog()}" }
    }

    /** Another player, signed in with the Bunch app, joins the party reserved for [sessionId]. */
    fun anotherPlayerJoins(name: String, sessionId: String) =
        joinOnServer(server.createBunchAccount(name), sessionId)

    /** The player with [token] joins the party reserved for [sessionId] from the Bunch app. */
    fun joinOnServer(token: String, sessionId: String) =
        check(post(token, "party/v1/joinReservedPartyBySessionId", """{"gameSessionId":{"id":"$sessionId"},"partyMode":"PARTY_MODE_VIDEO"}""").contains("RESULT_OK"))

    /** A call to the server as the player with [token]; returns the answer's body. */
    fun post(token: String, path: String, body: String = "{}"): String = OkHttpClient().newCall(
        Request.Builder().url(server.baseUrl + path)
            .header("X-BUNCH-APIKEY", "ludo:ludo-local-api-key")
            .header("Authorization", "Bearer $token")
            .post(body.toRequestBody("application/json".toMediaType())).build()
    ).execute().use { it.body!!.string() }

    fun stop() {
        runCatching { BunchClient.instance.destroy() }
        server.stop()
    }
}
