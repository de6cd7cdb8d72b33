package com.velsavio.ludo

import android.graphics.Bitmap
import android.graphics.Canvas
import com.velsavio.bunch.Bunch
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): starts the server stand-in, launches the game under Robolectric, waits for
 * didInitialize, saves a screenshot of the window under target/ and prints the engine's log. The calls in
 * -Dgame.calls ("subscribe S1; join S1 Ada; link S2; getOverlayState; setOverlayState EXPANDED; leave;
 * unsubscribe"), separated by ';', are made into com.velsavio.bunch.Bunch on the game's main-loop thread,
 * each followed by the callbacks it brings. When the SDK asks a new player for a name, the player
 * continues as a guest. Not a test: run by name only.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class StartGame {
    private val game = GameHarness()
    private var printed = 0

    private fun printEngineLog() {
        game.engineLog().drop(printed).forEach { println("engine: $it") }
        printed = game.engineLog().size
    }

    private fun screenshot(name: String) {
        val window = game.activity.window.decorView
        val bitmap = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        // nothing draws frames here: a first drawing starts what fades in as it is drawn (the tiles' pictures)
        window.draw(Canvas(bitmap))
        game.settle(500)
        window.draw(Canvas(bitmap))
        val file = File(System.getProperty("basedir", "."), "target/$name.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: $file")
    }

    private fun call(words: List<String>) {
        println("game: " + words.joinToString(" "))
        when (words[0]) {
            "subscribe" -> game.game { Bunch.subscribeToParty(words[1]) }
            "unsubscribe" -> game.game { Bunch.unsubscribeFromParty() }
            "join" -> game.game { Bunch.join(words[1], words[2]) }
            "link" -> game.game { Bunch.link(words[1]) }
            "leave" -> game.game { Bunch.leave() }
            "getOverlayState" -> game.game { println("game: getOverlayState() = " + Bunch.getOverlayState()) }
            "setOverlayState" -> game.game { Bunch.setOverlayState(Bunch.BunchOverlayState.valueOf(words[1])) }
            else -> println("game: unknown call ${words[0]}")
        }
        // Callbacks come until the game has been quiet for 3 s; a new player asked for a name continues as a guest.
        val end = System.currentTimeMillis() + 30_000
        var quietSince = System.currentTimeMillis()
        while (System.currentTimeMillis() - quietSince < 3_000 && System.currentTimeMillis() < end) {
            game.settle(200)
            if (game.dialog("guest-start")?.dialog?.isShowing == true && game.continueAsGuest()) {
                println("player: continues as a guest")
                quietSince = System.currentTimeMillis()
            }
            if (game.engineLog().size != printed) {
                printEngineLog()
                quietSince = System.currentTimeMillis()
            }
        }
    }

    @Test
    fun start() {
        try {
            game.launch()
            val ready = game.awaitEngine("didInitialize()")
            printEngineLog()
            println(if (ready) "Bunch is ready" else "Bunch did not initialize")
            screenshot("start-screen")
            val calls = System.getProperty("game.calls").orEmpty().split(';').map { it.trim().split(Regex("\\s+")) }
                .filter { it[0].isNotEmpty() }
            calls.forEach(::call)
            if (calls.isNotEmpty()) screenshot("after-calls")
        } finally {
            game.stop()
        }
    }
}
