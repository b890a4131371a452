/*
 * Tests the mode rows of ModesActivity. Apply selects a preset in AppPrefs, and HomeActivity
 * reflects it. Adjust opens ScheduleActivity with the mode's name, wake and sleep times and, for
 * presets only, a defaults flag. Expected names come from ModePresets and ModeNames with the
 * custom rhythm appended last. HomeActivity's routine is checked against a block the test
 * generates itself from the same preset.
 */
package com.bratetra.scheduler.ui

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.bratetra.scheduler.R
import com.bratetra.scheduler.data.AppPrefs
import com.bratetra.scheduler.data.ModeNames
import com.bratetra.scheduler.data.ModePresets
import com.bratetra.scheduler.data.ScheduleGenerator
import com.bratetra.scheduler.data.formatMinuteOfDay
import com.bratetra.scheduler.screenshot
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ModesActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Rows in screen order: the presets first, the custom row at index 10.
     */
    private fun rows(activity: ModesActivity): List<View> =
        activity.findViewById<ViewGroup>(R.id.modesContainer).let { c -> (0 until c.childCount).map { c.getChildAt(it) } }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun listsPresetsAndApplyMakesAthleteTheSelectedMode() {
        val activity = Robolectric.buildActivity(ModesActivity::class.java).setup().get()
        val on = app.getString(R.string.mode_state_on)
        // Ten presets, then the custom rhythm, which is the selected mode of a fresh install.
        var shown = rows(activity)
        assertEquals(ModePresets.all.map { ModeNames.display(it.name) } + "Vlastný rytmus", shown.map { it.text(R.id.tvModeName) })
        // Filtering all indices checks that exactly one row is marked, not merely that row 10 is.
        assertEquals(listOf(10), shown.indices.filter { shown[it].text(R.id.tvModeApplied) == on })

        // Row 1 is ModePresets.all[1]. The rows are read again afterwards, so a rebuilt list is
        // checked as well as an updated one.
        shown[1].findViewById<Button>(R.id.btnApplyMode).performClick()

        assertEquals(app.getString(R.string.mode_applied_toast, "Rytmus športovca"), ShadowToast.getTextOfLatestToast())
        shown = rows(activity)
        assertEquals(listOf(1), shown.indices.filter { shown[it].text(R.id.tvModeApplied) == on })
        screenshot(activity, "modes")

        // Home's badge follows; its routine shows the preset's block at the time on its clock.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get().window.decorView
        home.findViewById<Button>(R.id.btnShowRoutine).performClick()
        assertEquals("Režim: Rytmus športovca", home.text(R.id.tvCurrentMode))
        // Minute of day from the HH:mm:ss text: 14:37:05 gives 14 * 60 + 37 = 877.
        val now = home.text(R.id.tvNow).let { it.take(2).toInt() * 60 + it.substring(3, 5).toInt() }
        // The block containing that minute is generated from the preset itself. The subtitle must
        // end with its start and end joined by an en dash.
        val block = ModePresets.all[1].let { ScheduleGenerator.generate(it.selectedActivities, 360, 1320, it.name) }.first { it.contains(now) }
        assertTrue(home.text(R.id.tvBlockSubtitle).endsWith(formatMinuteOfDay(block.startMinute) + " – " + formatMinuteOfDay(block.endMinute)))
    }

    @Test
    fun adjustOpensScheduleFilledWithThePresetAndCustomOpensCustomMode() {
        val activity = Robolectric.buildActivity(ModesActivity::class.java).setup().get()
        val shown = rows(activity)

        // Row 2's Adjust passes the preset's name, 07:00 and 23:00 as extras and shows a toast.
        shown[2].findViewById<Button>(R.id.btnAdjustMode).performClick()
        val adjust = shadowOf(activity).nextStartedActivity
        assertEquals(ScheduleActivity::class.java.name, adjust.component!!.className)
        assertEquals("Študentský režim", adjust.getStringExtra("extra_mode_name"))
        assertEquals("07:00", adjust.getStringExtra("extra_wake_time"))
        assertEquals("23:00", adjust.getStringExtra("extra_sleep_time"))
        // The defaults are what make Schedule show Reset to defaults.
        assertTrue(adjust.getBooleanExtra("extra_has_defaults", false))
        assertEquals(app.getString(R.string.mode_adjust_toast), ShadowToast.getTextOfLatestToast())

        // The custom row has no Apply button, and its Adjust opens ScheduleActivity for Custom
        // Mode without the defaults extra.
        assertEquals(View.GONE, shown[10].findViewById<Button>(R.id.btnApplyMode).visibility)
        shown[10].findViewById<Button>(R.id.btnAdjustMode).performClick()
        val custom = shadowOf(activity).nextStartedActivity
        assertEquals(ScheduleActivity::class.java.name, custom.component!!.className)
        assertEquals("Custom Mode", custom.getStringExtra("extra_mode_name"))
        assertFalse(custom.hasExtra("extra_has_defaults"))
    }
}
