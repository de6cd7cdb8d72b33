/*
 * Launches LudoActivity through GameHarness and checks the splash it builds. Also checks the
 * low-storage dialog that appears when the splash's drawables cannot be found.
 */
package com.velsavio.ludo

import android.content.res.Resources
import android.os.Looper
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** LudoActivity on a device that lacks the splash art: every drawable lookup finds nothing. */
class LudoActivityWithoutSplashArt : LudoActivity() {
    /**
     * True only while onShowDefaultView runs, so only the splash sees the artless resources.
     */
    private var showingSplash = false
    /**
     * Built lazily, once the activity has a base context for super.getResources.
     */
    private val artless by lazy {
        val base = super.getResources()
        object : Resources(base.assets, base.displayMetrics, base.configuration) {
            // An identifier of 0 means not found, so every drawable lookup by name fails while
            // other resource types still resolve.
            override fun getIdentifier(name: String, defType: String, defPackage: String?) =
                if (defType == "drawable") 0 else base.getIdentifier(name, defType, defPackage)
        }
    }

    override fun getResources(): Resources = if (showingSplash) artless else super.getResources()

    override fun onShowDefaultView(theMainContainer: RelativeLayout) {
        showingSplash = true
        super.onShowDefaultView(theMainContainer)
        // Cleared after the splash so that later lookups use the real resources.
        showingSplash = false
    }
}

@RunWith(RobolectricTestRunner::class)
class LudoActivityTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own harness and server.
     */
    private val game = GameHarness()

    @After
    fun tearDown() = game.stop()

    @Test
    fun launchShowsTheSplashAndInitializesBunch() {
        val activity = game.start()
        val splash = (activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as RelativeLayout).getChildAt(0) as RelativeLayout
        assertEquals(5, splash.childCount)
        assertEquals(listOf("didInitialize()"), game.engineLog())
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun missingSplashArtShowsTheLowStorageMessage() {
        // Uses launch, not start, so no didInitialize is awaited here.
        val activity = game.launch(LudoActivityWithoutSplashArt::class.java)
        // Drains the main looper so the dialog is shown before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(activity.getString(R.string.low_storage_message), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }
}
