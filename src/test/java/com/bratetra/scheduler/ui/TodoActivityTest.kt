package com.bratetra.scheduler.ui

import android.app.AlarmManager
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.*
import androidx.appcompat.app.AlertDialog
import com.bratetra.scheduler.R
import com.bratetra.scheduler.data.AppPrefs
import com.bratetra.scheduler.screenshot
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TodoActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    // A getter, so every read reflects the alarms scheduled at that moment.
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
    private val activity = Robolectric.buildActivity(TodoActivity::class.java).setup().get()

    // Searches the whole window by default; pass a row view to click a control inside that row.
    private fun click(id: Int, root: View = activity.window.decorView) = root.findViewById<View>(id).performClick()
    // Dialogs show, and their buttons answer, through posted messages: idle() runs them.
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    // Draining after the fetch lets the posted show finish before the dialog's views are looked
    // up.
    private fun dialog() = (ShadowDialog.getLatestDialog() as AlertDialog).also { idle() }
    private fun field(id: Int) = dialog().findViewById<EditText>(id)!!
    private fun ok() = dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick().also { idle() }
    // The shopping dialogs hold a bare EditText as their view.
    private fun input() = dialog().findViewById<ViewGroup>(androidx.appcompat.R.id.custom)!!.getChildAt(0) as EditText
    // Item ids are those the activity gives its popup: for a shopping item, id 2 opens the rename
    // dialog and 3 removes it, while for a note, id 2 deletes it.
    private fun menu(itemId: Int) = ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(itemId, 0)
    // Returns a snapshot, so rows must be called again after any change.
    private fun rows(id: Int) = activity.findViewById<LinearLayout>(id).let { c -> (0 until c.childCount).map { c.getChildAt(it) } }
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun addTaskWithReminderTickDoneAndDelete() {
        // Exact alarms are allowed only in this test, the one that schedules a reminder.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        click(R.id.btnOpenAddTodoDialog)
        field(R.id.etTodoTitle).setText("Zaplatiť nájom")
        dialog().findViewById<CheckBox>(R.id.cbTodoReminder)!!.isChecked = true
        dialog().findViewById<Spinner>(R.id.spTodoReminderOffset)!!.setSelection(2) // 15 min vopred
        ok()

        val entry = AppPrefs.todoEntries(app).single()
        // A single alarm fires 15 × 60,000 = 900,000 ms before the due time.
        assertEquals(listOf(entry.dueAtMillis!! - 15 * 60_000L), alarms.map { it.triggerAtMs })
        val row = rows(R.id.todoListContainer).single()
        assertEquals("Zaplatiť nájom", row.text(R.id.cbTodoDone))
        assertTrue(row.text(R.id.tvTodoReminderMeta).startsWith("Pripomienka 15 min"))
        screenshot(activity, "todo")

        // Ticking the task done marks it completed and cancels its reminder.
        click(R.id.cbTodoDone, row)
        assertTrue(AppPrefs.todoEntries(app).single().completed)
        assertEquals(0, alarms.size)
        click(R.id.btnDeleteTodo, row)
        // A sum of 0 means both the store and the list are empty.
        assertEquals(0, AppPrefs.todoEntries(app).size + rows(R.id.todoListContainer).size)
    }

    @Test
    fun taskWithoutTitleWarnsAndDialogStays() {
        click(R.id.btnOpenAddTodoDialog)
        // Confirms with the title left empty.
        ok()
        assertEquals(app.getString(R.string.todo_title_required), ShadowToast.getTextOfLatestToast())
        // The positive button must not close the dialog when the title is missing, and nothing is
        // stored.
        assertTrue(dialog().isShowing)
        assertEquals(0, AppPrefs.todoEntries(app).size)
    }

    @Test
    fun shoppingAddMarkDoneEditDelete() {
        // Switches to the shopping section before adding items.
        click(R.id.btnShoppingSection)
        for (item in listOf("Mlieko", "Chlieb")) {
            click(R.id.btnAddShoppingItem); input().setText(item); ok()
        }
        // single with a predicate fails if no row or more than one row has that title.
        fun row(title: String) = rows(R.id.shoppingListContainer).single { it.text(R.id.tvShoppingTitle) == title }
        // Tapping an item's title toggles its checked state.
        click(R.id.tvShoppingTitle, row("Mlieko"))
        assertEquals(listOf("Mlieko"), AppPrefs.shoppingItems(app).filter { it.checked }.map { it.title })

        // Renames "Chlieb" to "Rožky" through the menu's rename dialog.
        click(R.id.btnShoppingAction, row("Chlieb")); menu(2); input().setText("Rožky"); ok()
        assertEquals(setOf("Mlieko", "Rožky"), AppPrefs.shoppingItems(app).map { it.title }.toSet())
        click(R.id.btnShoppingAction, row("Rožky")); menu(3)
        // After removal, only the first item is listed.
        assertEquals(listOf("Mlieko"), rows(R.id.shoppingListContainer).map { it.text(R.id.tvShoppingTitle) })
    }

    @Test
    fun notesAddEditDelete() {
        click(R.id.btnNotesSection)
        // The empty-state view is captured before any note exists.
        val empty = activity.findViewById<TextView>(R.id.tvNotesEmpty)
        click(R.id.btnAddNote)
        field(R.id.etNoteTitle).setText("Nápady")
        field(R.id.etNoteBody).setText("Výlet do Tatier")
        ok()
        // Adding the first note hides the empty state.
        assertEquals(View.GONE, empty.visibility)
        assertEquals("Výlet do Tatier", rows(R.id.notesListContainer).single().text(R.id.tvNotePreview))

        // Tapping the row opens the edit dialog, and only the title is changed.
        rows(R.id.notesListContainer).single().performClick()
        field(R.id.etNoteTitle).setText("Výlety")
        ok()
        val row = rows(R.id.notesListContainer).single()
        assertEquals("Výlety", row.text(R.id.tvNoteTitle))

        click(R.id.btnNoteOptions, row); menu(2)
        // Deleting the only note empties both the store and the list, and the empty state shows
        // again.
        assertEquals(0, AppPrefs.noteEntries(app).size + rows(R.id.notesListContainer).size)
        assertEquals(View.VISIBLE, empty.visibility)
    }
}
