/*
 * Checks the visible effects of appearance settings: the theme chosen in settings changes how Home
 * renders, the background style changes what the dynamic background draws, tutorial toasts follow
 * the tutorial switch, and Home's bottom bar opens the other screens. Comparisons are made on
 * rendered pixels, which depends on native graphics mode. Theme and background take effect once a
 * spinner is selected and the looper is drained, whereas the tutorial switch only counts after
 * save.
 */
package com.bratetra.scheduler.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.widget.Button
import android.widget.Spinner
import android.widget.Switch
import com.bratetra.scheduler.R
import com.bratetra.scheduler.data.AppPrefs
import com.bratetra.scheduler.screenshot
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** Issue 3: themes, animated backgrounds, tutorial hints and the bottom bar. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ThemesTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Each call builds a new Home, so it renders with the theme stored at that moment.
     */
    private fun home() = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

    @Test
    fun themeChosenInSettingsRecolorsHome() {
        // screenshot returns the image file it wrote, which is read back below.
        val light = screenshot(home(), "home_svitanie")

        // Selecting the theme is enough to store it; no save button is pressed.
        Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
            .findViewById<Spinner>(R.id.spAppTheme).setSelection(ThemeManager.orderedKeys.indexOf("obsidian"))
        idle()

        val dark = screenshot(home(), "home_obsidian")
        // Reads the same pixel from both screenshots so that only the theme differs.
        val pixel = { f: java.io.File -> javax.imageio.ImageIO.read(f).getRGB(540, 2000) }
        // The default theme must be bright at that pixel, above 0.5, and obsidian dark, below 0.2.
        assertTrue(Color.luminance(pixel(light)) > 0.5f)
        assertTrue(Color.luminance(pixel(dark)) < 0.2f)
    }

    @Test
    fun backgroundStyleChoiceRedrawsTheBackground() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // The !! fails the test if this screen has no dynamic background.
        val background = ThemeManager.dynamicBackground(activity)!!
        // Renders the background's current state into a new ARGB bitmap of its own size each time
        // it is called.
        val drawn = {
            Bitmap.createBitmap(background.width, background.height, Bitmap.Config.ARGB_8888)
                .also { background.draw(Canvas(it)) }
        }
        val orbs = drawn()

        // The spinner index is taken from BACKGROUND_STYLES, so the spinner's order must match
        // that list.
        activity.findViewById<Spinner>(R.id.spBackgroundStyle).setSelection(AppPrefs.BACKGROUND_STYLES.indexOf("space"))
        idle()

        assertEquals("space", AppPrefs.appBackgroundStyle(app))
        // Sums alpha over every 20th pixel in both directions; on a 100 × 100 bitmap, x and y each
        // take 0, 20, 40, 60 and 80, so 25 pixels are summed.
        val alpha = { b: Bitmap -> (0 until b.height step 20).sumOf { y -> (0 until b.width step 20).sumOf { x -> Color.alpha(b.getPixel(x, y)) } } }
        // Orbs cover most of the screen; space draws faint nebulae and small stars.
        assertTrue(alpha(drawn()) * 2 < alpha(orbs))
    }

    @Test
    fun tutorialHintsShowOnlyWhileTheTutorialIsOn() {
        // Home is built while the tutorial is off, and the same button is clicked again later.
        val showRoutine = home().findViewById<Button>(R.id.btnShowRoutine)
        showRoutine.performClick()
        // With the tutorial off, the click shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast())

        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.findViewById<Switch>(R.id.swTutorial).performClick()
        // Unlike the theme, the tutorial switch is stored only on save.
        settings.findViewById<Button>(R.id.btnSaveSettings).performClick()
        // The same Home instance now shows the hint, so the setting is read when the button is
        // clicked rather than when the screen was created.
        showRoutine.performClick()
        assertEquals(app.getString(R.string.tutorial_home_schedule), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun homeBottomBarOpensEachScreenButHome() {
        val home = home()
        mapOf(
            R.id.navModes to ModesActivity::class.java, R.id.navCalendar to CalendarActivity::class.java, R.id.navTodo to TodoActivity::class.java,
            R.id.navProgress to ProgressActivity::class.java, R.id.navAlarm to AlarmHubActivity::class.java,
        ).forEach { (id, target) ->
            home.findViewById<Button>(id).performClick()
            // Each click's start is popped in turn, so a button that starts nothing fails on the
            // !!.
            assertEquals(target.name, shadowOf(home).nextStartedActivity.component!!.className)
        }
        home.findViewById<Button>(R.id.navHome).performClick()
        // On Home, the Home button starts nothing.
        assertNull(shadowOf(home).nextStartedActivity)
    }
}
