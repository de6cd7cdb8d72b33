/*
 * Checks what Splashscreen.setup builds in a landscape 1920x1080 dp configuration. It expects a
 * background colour, one square child as wide and as high as the screen height, and five images
 * inside it whose side lengths and vertical offsets are fractions of that height.
 */
package com.velsavio.ludo

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class SplashscreenTest {
    @Test
    @Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
    fun fiveImagesAreSizedAndPlacedFromScreenHeight() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val container = RelativeLayout(activity)
        activity.setContentView(container)

        Splashscreen.setup(activity, container)

        // Every expected size derives from this height; if h is 1080, the first image's side is
        // 1080 / 5 = 216 and its y is 1080 * -0.26 = -280.8.
        val h = activity.resources.displayMetrics.heightPixels.toFloat()
        assertEquals(Color.rgb(0, 37, 76), (container.background as ColorDrawable).color)
        val square = container.getChildAt(0) as RelativeLayout
        assertEquals(h.toInt(), square.layoutParams.width)
        assertEquals(h.toInt(), square.layoutParams.height)

        // Side length and y for each child, in child order; for h = 1080 the fourth image is 270
        // wide at y 297.
        val expected = listOf(h / 5 to h * -0.26f, h / 12 to 0f, h / 8 to 0f, h / 4 to h * 0.275f, h / 6.25f to h * 0.425f)
        assertEquals(expected.size, square.childCount)
        expected.forEachIndexed { i, (side, y) ->
            val image = square.getChildAt(i) as ImageView
            assertNotNull(image.drawable)
            // Sizes are compared after toInt, which truncates, so a side of 1080 / 6.25 = 172.8
            // expects 172.
            assertEquals(side.toInt(), image.layoutParams.width)
            assertEquals(y, image.y, 0.01f)
        }
        // Only the third child, index 2, is expected to carry an animation.
        assertNotNull("the dice effect spins", square.getChildAt(2).animation)
    }
}
