/*
 * Tests CustomModeActivity, a two-page flipper. Page 0 picks activities by ticking check boxes,
 * and Generate fills page 1 with editable block rows. The tests edit, move, delete and add rows,
 * then save them as the Custom Mode schedule in AppPrefs, and they check the refusals when nothing
 * is picked. Expected titles come from calling ScheduleGenerator.generate directly, so the check
 * follows the generator rather than a fixed list.
 */
package com.bratetra.scheduler.ui

import android.app.Activity
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ViewFlipper
import com.bratetra.scheduler.R
import com.bratetra.scheduler.data.AppPrefs
import com.bratetra.scheduler.data.ScheduleGenerator
import com.bratetra.scheduler.screenshot
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CustomModeActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun open() = Robolectric.buildActivity(CustomModeActivity::class.java).setup().get()

    private fun Activity.click(id: Int) = findViewById<Button>(id).performClick()

    /**
     * Block rows in screen order.
     */
    private fun Activity.rows() = findViewById<LinearLayout>(R.id.blocksContainer).let { c -> (0 until c.childCount).map(c::getChildAt) }

    private fun Activity.titles() = rows().map { it.findViewById<EditText>(R.id.etBlockTitle).text.toString() }

    /** Ticks the picker's check box of each activity title. */
    private fun Activity.tick(vararg titles: String) {
        val picker = findViewById<LinearLayout>(R.id.activitiesContainer)
        // startsWith lets the label carry extra text after the title. first throws if no box
        // matches.
        for (title in titles) {
            (0 until picker.childCount).map { picker.getChildAt(it) as CheckBox }
                .first { it.text.startsWith(title) }.isChecked = true
        }
    }

    @Test
    fun generatedBlocksCanBeEditedMovedDeletedAddedAndSaved() {
        val activity = open()
        activity.tick("Práca", "Tréning", "Čítanie")
        screenshot(activity, "custom_mode_picker")
        activity.click(R.id.btnGenerateSchedule)
        // Generate switches the flipper to page 1, the block editor.
        assertEquals(1, activity.findViewById<ViewFlipper>(R.id.flipper).displayedChild)
        // The generator gets the arguments the screen is expected to pass for these three picks,
        // so the titles must match one for one.
        val generated = ScheduleGenerator.generate(listOf("work", "exercise", "reading"), 390, 1350, "Custom Mode")
        assertEquals(generated.map { it.title }, activity.titles())
        screenshot(activity, "custom_mode_editor")

        // Row 1 is renamed and moved up, so it leads and the first generated block comes second.
        activity.rows()[1].findViewById<EditText>(R.id.etBlockTitle).setText("Môj blok")
        activity.rows()[1].findViewById<Button>(R.id.btnMoveUp).performClick()
        assertEquals(listOf("Môj blok", generated[0].title), activity.titles().take(2))
        activity.rows()[0].findViewById<Button>(R.id.btnDeleteBlock).performClick()
        // Deleting the renamed row and adding one restores the generated count, with Nový blok
        // appended last.
        activity.click(R.id.btnAddBlock)
        val shown = activity.titles()
        assertEquals(generated.size, shown.size)
        assertEquals(generated[0].title, shown[0])
        assertEquals("Nový blok", shown.last())

        // Save stores the edited titles rather than the generated ones, selects Custom Mode and
        // closes the screen.
        activity.click(R.id.btnSaveCustomMode)
        assertEquals(app.getString(R.string.custom_saved_toast), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
        assertEquals("Custom Mode", AppPrefs.selectedMode(app))
        assertEquals(shown, AppPrefs.activeScheduleBlocks(app).map { it.title })
    }

    @Test
    fun blocksPastAShortDaysSleepTimeGetNoEveningBlockAcrossTheDay() {
        val activity = open()
        activity.findViewById<EditText>(R.id.etCustomWake).setText("06:00")
        activity.findViewById<EditText>(R.id.etCustomSleep).setText("07:30")
        activity.tick("Práca", "Tréning", "Čítanie")
        // With wake at 06:00 and sleep at 07:30, the list must still end in Spánok with no evening
        // block.
        activity.click(R.id.btnGenerateSchedule)
        // The 15-minute floors run the blocks to 07:46, past sleep at 07:30.
        assertEquals(listOf("Ranná rutina", "Tréning", "Práca", "Čítanie", "Spánok"), activity.titles())
    }

    @Test
    fun nothingPickedWarnsOnGenerateAndOnSave() {
        val activity = open()
        // With nothing ticked, Generate stays on page 0. Save is refused as well: the screen stays
        // open and no Custom Mode blocks are stored.
        activity.click(R.id.btnGenerateSchedule)
        assertEquals(app.getString(R.string.custom_no_activities), ShadowToast.getTextOfLatestToast())
        assertEquals(0, activity.findViewById<ViewFlipper>(R.id.flipper).displayedChild)

        ShadowToast.reset()
        activity.click(R.id.btnSaveCustomMode)
        assertEquals(app.getString(R.string.custom_no_activities), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        assertTrue(AppPrefs.scheduleBlocks(app, "Custom Mode").isEmpty())
    }
}
