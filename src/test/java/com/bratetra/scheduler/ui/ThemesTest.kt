package com.bratetra.scheduler.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.widget.Button
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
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

    @Test
    fun choosingAnotherThemeInSettingsRecolorsTheScreen() {
        val controller = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        val light = screenshot(controller.get(), "settings_svitanie")
        val textColor = { controller.get().findViewById<TextView>(R.id.swTutorial).currentTextColor }
        assertEquals(ThemeManager.palette("svitanie").primaryText, textColor())

        controller.get().findViewById<Spinner>(R.id.spAppTheme).setSelection(ThemeManager.orderedKeys.indexOf("obsidian"))
        idle()

        assertEquals("obsidian", AppPrefs.appTheme(app))
        assertEquals(ThemeManager.palette("obsidian").primaryText, textColor())
        val dark = screenshot(controller.get(), "settings_obsidian")
        val pixel = { f: java.io.File -> javax.imageio.ImageIO.read(f).getRGB(540, 2000) }
        assertTrue(Color.luminance(pixel(light)) > 0.5f)
        assertTrue(Color.luminance(pixel(dark)) < 0.2f)
    }

    @Test
    fun backgroundStyleChoiceRedrawsTheBackground() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val background = ThemeManager.dynamicBackground(activity)!!
        val drawn = {
            Bitmap.createBitmap(background.width, background.height, Bitmap.Config.ARGB_8888)
                .also { background.draw(Canvas(it)) }
        }
        val orbs = drawn()

        activity.findViewById<Spinner>(R.id.spBackgroundStyle).setSelection(AppPrefs.BACKGROUND_STYLES.indexOf("space"))
        idle()

        assertEquals("space", AppPrefs.appBackgroundStyle(app))
        val alpha = { b: Bitmap -> (0 until b.height step 20).sumOf { y -> (0 until b.width step 20).sumOf { x -> Color.alpha(b.getPixel(x, y)) } } }
        // Orbs cover most of the screen; space draws faint nebulae and small stars.
        assertTrue(alpha(drawn()) * 2 < alpha(orbs))
    }

    @Test
    fun tutorialHintsShowOnlyWhileTheTutorialIsOn() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        TutorialCoach.bubble(settings, "Rada")
        assertNull(ShadowToast.getTextOfLatestToast())

        settings.findViewById<Switch>(R.id.swTutorial).performClick()
        settings.findViewById<Button>(R.id.btnSaveSettings).performClick()
        TutorialCoach.bubble(settings, "Rada")
        assertEquals("Rada", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun bottomBarOpensEachScreenButTheCurrentOne() {
        val modes = Robolectric.buildActivity(ModesActivity::class.java).setup().get()
        modes.setContentView(R.layout.view_bottom_nav)
        Navigation.wire(modes)
        val targets = mapOf(
            R.id.navHome to HomeActivity::class.java,
            R.id.navCalendar to CalendarActivity::class.java,
            R.id.navTodo to TodoActivity::class.java,
            R.id.navProgress to ProgressActivity::class.java,
            R.id.navAlarm to AlarmHubActivity::class.java,
        )
        targets.forEach { (id, target) ->
            modes.findViewById<Button>(id).performClick()
            assertEquals(target.name, shadowOf(modes).nextStartedActivity.component!!.className)
        }
        modes.findViewById<Button>(R.id.navModes).performClick()
        assertNull(shadowOf(modes).nextStartedActivity)
    }
}
