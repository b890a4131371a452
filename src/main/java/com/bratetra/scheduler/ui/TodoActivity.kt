package com.bratetra.scheduler.ui

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.bratetra.scheduler.R
import com.bratetra.scheduler.alarm.AlarmScheduler
import com.bratetra.scheduler.data.AlarmItem
import com.bratetra.scheduler.data.AppPrefs
import com.bratetra.scheduler.data.NoteEntry
import com.bratetra.scheduler.data.ShoppingItem
import com.bratetra.scheduler.data.TodoEntry

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.UUID

/**
 * Keeps no list data in memory: every render reads fresh rows from AppPrefs, and the fields below
 * only hold views looked up in onCreate.
 */
class TodoActivity : AppCompatActivity() {

    /**
     * Container for task rows; renderTodos empties and refills it on every call.
     */
    private lateinit var listContainer: LinearLayout
    private lateinit var shoppingContainer: LinearLayout
    private lateinit var notesContainer: LinearLayout
    /**
     * Shown only while the stored notes list is empty; renderNotes toggles it.
     */
    private lateinit var notesEmpty: TextView
    /**
     * Exactly one of these three sections is visible after showSection runs with a known key, and
     * onSaveInstanceState reads their visibility to find out which one is active.
     */
    private lateinit var sectionTasks: View
    private lateinit var sectionShopping: View
    private lateinit var sectionNotes: View
    /**
     * Section tab buttons; showSection dims the inactive ones to half alpha instead of hiding
     * them.
     */
    private lateinit var btnTodoSection: Button
    private lateinit var btnShoppingSection: Button
    private lateinit var btnNotesSection: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeManager.prepare(this)
        setContentView(R.layout.activity_todo)
        UiTheme.apply(this)
        AppMenu.wire(this)

        // These lateinit fields must be assigned before showSection or any render call below,
        // because those methods read them.
        listContainer = findViewById(R.id.todoListContainer)
        shoppingContainer = findViewById(R.id.shoppingListContainer)
        notesContainer = findViewById(R.id.notesListContainer)
        notesEmpty = findViewById(R.id.tvNotesEmpty)
        sectionTasks = findViewById(R.id.sectionTasks)
        sectionShopping = findViewById(R.id.sectionShopping)
        sectionNotes = findViewById(R.id.sectionNotes)
        btnTodoSection = findViewById(R.id.btnTodoSection)
        btnShoppingSection = findViewById(R.id.btnShoppingSection)
        btnNotesSection = findViewById(R.id.btnNotesSection)

        findViewById<Button>(R.id.btnOpenAddTodoDialog).setOnClickListener { openAddTaskDialog() }
        findViewById<Button>(R.id.btnAddShoppingItem).setOnClickListener { openAddShoppingDialog() }
        findViewById<Button>(R.id.btnAddNote).setOnClickListener { openNoteEditor() }
        btnTodoSection.setOnClickListener { showSection("tasks") }
        btnShoppingSection.setOnClickListener { showSection("shopping") }
        btnNotesSection.setOnClickListener { showSection("notes") }

        Navigation.wire(this)
        // Restores the section saved by onSaveInstanceState; on a fresh start there is no bundle,
        // so it falls back to "tasks".
        showSection(savedInstanceState?.getString("active_section") ?: "tasks")

        renderTodos()
        renderShoppingItems()
        renderNotes()
    }

    /**
     * Rebuilds all three lists each time the screen returns to the foreground, so stored changes
     * made while it was hidden show up; on first launch the lists are built in both onCreate and
     * here.
     */
    override fun onResume() {
        super.onResume()
        UiTheme.apply(this)
        renderTodos()
        renderShoppingItems()
        renderNotes()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Shopping is checked before notes, and if neither is visible the result is "tasks", the
        // same default onCreate uses.
        val section = when {
            sectionShopping.visibility == View.VISIBLE -> "shopping"
            sectionNotes.visibility == View.VISIBLE -> "notes"
            else -> "tasks"
        }
        outState.putString("active_section", section)
        super.onSaveInstanceState(outState)
    }

    /**
     * Accepts "tasks", "shopping" or "notes"; any other string hides all three sections and dims
     * all three buttons.
     */
    private fun showSection(section: String) {
        sectionTasks.visibility = if (section == "tasks") View.VISIBLE else View.GONE
        sectionShopping.visibility = if (section == "shopping") View.VISIBLE else View.GONE
        sectionNotes.visibility = if (section == "notes") View.VISIBLE else View.GONE
        btnTodoSection.alpha = if (section == "tasks") 1f else 0.5f
        btnShoppingSection.alpha = if (section == "shopping") 1f else 0.5f
        btnNotesSection.alpha = if (section == "notes") 1f else 0.5f
    }

    /**
     * Returns true only when a new entry was stored; the add dialog dismisses itself only on true,
     * so on any validation failure the dialog stays open with its input intact.
     */
    private fun addTodo(
        etTitle: EditText,
        etDue: EditText,
        cbReminder: CheckBox,
        spReminderOffset: Spinner,
        etCustomOffset: EditText,
        spReminderPolicy: Spinner
    ): Boolean {
        val title = etTitle.text.toString().trim()
        if (title.isEmpty()) {
            Toast.makeText(this, R.string.todo_title_required, Toast.LENGTH_SHORT).show()
            return false
        }

        // An empty due field gives null, meaning a task with no due date; non-empty text goes
        // through parseDateTime.
        val dueAtMillis = etDue.text.toString().trim().takeIf { it.isNotEmpty() }?.let { parseDateTime(it) }
        // Non-empty due text is rejected if it cannot be parsed or if it is not strictly in the
        // future, so a due time equal to now also fails.
        if (etDue.text.toString().trim().isNotEmpty() && (dueAtMillis == null || dueAtMillis <= System.currentTimeMillis())) {
            Toast.makeText(this, R.string.todo_due_invalid, Toast.LENGTH_SHORT).show()
            return false
        }

        val reminderOffset = selectedReminderOffsetMinutes(spReminderOffset, etCustomOffset)
        // Maps spinner positions to policy keys: 1 is "vibrate", 2 is "push", and position 0 or
        // anything else is "ring".
        val reminderPolicy = when (spReminderPolicy.selectedItemPosition) {
            1 -> "vibrate"
            2 -> "push"
            else -> "ring"
        }
        var reminderAlarmId: Int? = null
        // A reminder needs a due time, so a checked reminder with an empty due field fails here.
        // If scheduling fails, nothing is stored and the dialog stays open.
        if (cbReminder.isChecked) {
            if (dueAtMillis == null) {
                Toast.makeText(this, R.string.todo_due_invalid, Toast.LENGTH_SHORT).show()
                return false
            }
            reminderAlarmId = scheduleTodoReminder(title, dueAtMillis, reminderOffset, reminderPolicy)
            if (reminderAlarmId == null) return false
        }

        // Each call makes a fresh random UUID, so this upsert always adds a new entry. The offset
        // and policy are stored even when the reminder box is unchecked.
        AppPrefs.upsertTodoEntry(
            this,
            TodoEntry(
                id = UUID.randomUUID().toString(),
                title = title,
                dueAtMillis = dueAtMillis,
                completed = false,
                reminderEnabled = cbReminder.isChecked,
                reminderPolicy = reminderPolicy,
                reminderOffsetMinutes = reminderOffset,
                reminderAlarmId = reminderAlarmId
            )
        )

        renderTodos()
        Toast.makeText(this, R.string.todo_saved, Toast.LENGTH_SHORT).show()
        return true
    }

    private fun renderTodos() {
        val rows = AppPrefs.todoEntries(this)
        listContainer.removeAllViews()
        // Formats due times in Slovak as day, abbreviated month and 24-hour time.
        val format = SimpleDateFormat("dd. MMM HH:mm", Locale("sk"))

        rows.forEach { row: TodoEntry ->
            val view = layoutInflater.inflate(R.layout.item_todo_entry, listContainer, false)
            ThemeManager.applyTo(this, view)
            val cb = view.findViewById<CheckBox>(R.id.cbTodoDone)
            cb.text = row.title
            cb.isChecked = row.completed
            // The listener is attached after isChecked is set, so filling in the stored state does
            // not fire it. It captures the row from this render pass. Checking cancels the linked
            // alarm and removes it from the stored alarms. Unchecking only stores completed =
            // false and schedules nothing again, while the copy keeps reminderAlarmId unchanged.
            cb.setOnCheckedChangeListener { _, checked ->
                val reminderAlarmId = row.reminderAlarmId
                if (checked && reminderAlarmId != null) {
                    AlarmScheduler.cancel(this, reminderAlarmId)
                    AppPrefs.saveAlarms(
                        this,
                        AppPrefs.getAlarms(this).filterNot { it.id == reminderAlarmId }
                    )
                }
                AppPrefs.upsertTodoEntry(this, row.copy(completed = checked))
            }
            // Tasks without a due time show the "no due" string instead of a formatted date.
            view.findViewById<TextView>(R.id.tvTodoDue).text =
                row.dueAtMillis?.let { getString(R.string.todo_due_label, format.format(it)) } ?: getString(R.string.todo_no_due)
            view.findViewById<TextView>(R.id.tvTodoReminderMeta).text =
                if (row.reminderEnabled) {
                    // The offset is shown as its raw minute count, for example 15, together with
                    // the stored policy key such as "ring".
                    getString(R.string.todo_reminder_label, row.reminderOffsetMinutes.toString(), row.reminderPolicy)
                } else {
                    getString(R.string.todo_reminder_none)
                }
            // Deleting cancels and removes the linked alarm first, if there is one, then removes
            // the entry and rebuilds the list.
            view.findViewById<Button>(R.id.btnDeleteTodo).setOnClickListener {
                row.reminderAlarmId?.let {
                    AlarmScheduler.cancel(this, it)
                    AppPrefs.saveAlarms(this, AppPrefs.getAlarms(this).filterNot { alarm -> alarm.id == it })
                }
                AppPrefs.deleteTodoEntry(this, row.id)
                renderTodos()
            }
            listContainer.addView(view)
        }
    }

    /**
     * Adds a shopping item through a plain AlertDialog. Its positive button closes the dialog even
     * when the title is empty; in that case only a toast appears and nothing is stored.
     */
    private fun openAddShoppingDialog() {
        val input = EditText(this).apply {
            hint = getString(R.string.shopping_item_hint)
            val palette = ThemeManager.current(this@TodoActivity)
            setTextColor(palette.primaryText)
            setHintTextColor(palette.secondaryText)
        }

        AlertDialog.Builder(this)
            .setTitle(R.string.shopping_add)
            .setView(input)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(R.string.shopping_add) { _, _ ->
                val title = input.text.toString().trim()
                if (title.isEmpty()) {
                    Toast.makeText(this, R.string.shopping_item_required, Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                // New items get a random UUID and start unchecked.
                AppPrefs.upsertShoppingItem(this, ShoppingItem(UUID.randomUUID().toString(), title, false))
                renderShoppingItems()
                Toast.makeText(this, R.string.shopping_saved, Toast.LENGTH_SHORT).show()
            }
            .show()
    }

    /**
     * Checked items are struck through and dimmed to 0.55 alpha, and tapping their title or action
     * button unchecks them. For unchecked items, a title tap checks the item and the action button
     * opens the options menu.
     */
    private fun renderShoppingItems() {
        val rows = AppPrefs.shoppingItems(this)
        shoppingContainer.removeAllViews()

        rows.forEach { row: ShoppingItem ->
            val view = layoutInflater.inflate(R.layout.item_shopping_entry, shoppingContainer, false)
            ThemeManager.applyTo(this, view)
            val title = view.findViewById<TextView>(R.id.tvShoppingTitle)
            val action = view.findViewById<ImageButton>(R.id.btnShoppingAction)
            title.text = row.title
            if (row.checked) {
                title.paintFlags = title.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                title.alpha = 0.55f
                action.setImageResource(android.R.drawable.checkbox_on_background)
                action.contentDescription = getString(R.string.shopping_mark_undone)
                action.setOnClickListener {
                    AppPrefs.upsertShoppingItem(this, row.copy(checked = false))
                    renderShoppingItems()
                }
                title.setOnClickListener {
                    AppPrefs.upsertShoppingItem(this, row.copy(checked = false))
                    renderShoppingItems()
                }
            } else {
                // Clears only the strike-through bit and leaves the other paint flags as they
                // were.
                title.paintFlags = title.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                title.alpha = 1f
                action.setImageResource(android.R.drawable.ic_menu_more)
                action.contentDescription = getString(R.string.shopping_item_options)
                action.setOnClickListener { anchor ->
                    openShoppingItemMenu(anchor, row)
                }
                title.setOnClickListener {
                    AppPrefs.upsertShoppingItem(this, row.copy(checked = true))
                    renderShoppingItems()
                }
            }
            shoppingContainer.addView(view)
        }
    }

    /**
     * Menu item ids 1, 2 and 3 mean mark done, edit and delete; any other id is reported as not
     * handled.
     */
    private fun openShoppingItemMenu(anchor: View, item: ShoppingItem) {
        PopupMenu(this, anchor).apply {
            menu.add(0, 1, 0, getString(R.string.shopping_mark_done))
            menu.add(0, 2, 1, getString(R.string.alarm_edit))
            menu.add(0, 3, 2, getString(R.string.todo_delete))
            setOnMenuItemClickListener { menuItem ->
                when (menuItem.itemId) {
                    1 -> {
                        AppPrefs.upsertShoppingItem(this@TodoActivity, item.copy(checked = true))
                        renderShoppingItems()
                        true
                    }
                    2 -> {
                        openEditShoppingDialog(item)
                        true
                    }
                    3 -> {
                        AppPrefs.deleteShoppingItem(this@TodoActivity, item.id)
                        renderShoppingItems()
                        true
                    }
                    else -> false
                }
            }
        }.show()
    }

    /**
     * The copy keeps the item's id and checked state, so the upsert replaces the same item with
     * only its title changed.
     */
    private fun openEditShoppingDialog(item: ShoppingItem) {
        val input = EditText(this).apply {
            setText(item.title)
            val palette = ThemeManager.current(this@TodoActivity)
            setTextColor(palette.primaryText)
            setHintTextColor(palette.secondaryText)
        }
        AlertDialog.Builder(this)
            .setTitle(R.string.shopping_edit_title)
            .setView(input)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(R.string.alarm_edit) { _, _ ->
                val title = input.text.toString().trim()
                if (title.isEmpty()) {
                    Toast.makeText(this, R.string.shopping_item_required, Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                AppPrefs.upsertShoppingItem(this, item.copy(title = title))
                renderShoppingItems()
            }
            .show()
    }

    /**
     * Notes use a longer date format than tasks, with the year included. The empty-state text is
     * toggled before the rows are added.
     */
    private fun renderNotes() {
        val rows = AppPrefs.noteEntries(this)
        notesContainer.removeAllViews()
        notesEmpty.visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
        val format = SimpleDateFormat("dd. MMM yyyy, HH:mm", Locale("sk"))

        rows.forEach { row ->
            val view = layoutInflater.inflate(R.layout.item_note_entry, notesContainer, false)
            ThemeManager.applyTo(this, view)
            view.findViewById<TextView>(R.id.tvNoteTitle).text = row.title
            view.findViewById<TextView>(R.id.tvNotePreview).apply {
                // The preview shows the trimmed body and is hidden when the body is blank.
                text = row.body.trim()
                visibility = if (row.body.isBlank()) View.GONE else View.VISIBLE
            }
            view.findViewById<TextView>(R.id.tvNoteUpdated).text =
                getString(R.string.note_updated, format.format(row.updatedAtMillis))
            view.setOnClickListener { openNoteEditor(row) }
            view.findViewById<ImageButton>(R.id.btnNoteOptions).setOnClickListener { anchor ->
                openNoteMenu(anchor, row)
            }
            notesContainer.addView(view)
        }
    }

    /**
     * Item id 1 opens the editor on this note and id 2 deletes it and re-renders.
     */
    private fun openNoteMenu(anchor: View, note: NoteEntry) {
        PopupMenu(this, anchor).apply {
            menu.add(0, 1, 0, getString(R.string.note_edit))
            menu.add(0, 2, 1, getString(R.string.todo_delete))
            setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    1 -> {
                        openNoteEditor(note)
                        true
                    }
                    2 -> {
                        AppPrefs.deleteNoteEntry(this@TodoActivity, note.id)
                        renderNotes()
                        true
                    }
                    else -> false
                }
            }
        }.show()
    }

    /**
     * With a null note, the editor creates a new entry with a new UUID. With an existing note, it
     * reuses that note's id, so the upsert overwrites it, and updatedAtMillis is always reset to
     * the save time.
     */
    private fun openNoteEditor(note: NoteEntry? = null) {
        val view = layoutInflater.inflate(R.layout.dialog_note_editor, null, false)
        ThemeManager.applyTo(this, view)
        val etTitle = view.findViewById<EditText>(R.id.etNoteTitle)
        val etBody = view.findViewById<EditText>(R.id.etNoteBody)
        etTitle.setText(note?.title.orEmpty())
        etBody.setText(note?.body.orEmpty())

        val dialog = AlertDialog.Builder(this)
            .setTitle(if (note == null) R.string.note_add else R.string.note_edit)
            .setView(view)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(R.string.note_save, null)
            .create()

        // getButton returns the button only once the dialog is shown, so the click handler is
        // replaced here. Replacing it stops the automatic dismiss, which lets an empty title keep
        // the dialog open with a field error.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                val title = etTitle.text.toString().trim()
                if (title.isEmpty()) {
                    etTitle.error = getString(R.string.note_title_required)
                    return@setOnClickListener
                }
                AppPrefs.upsertNoteEntry(
                    this,
                    NoteEntry(
                        id = note?.id ?: UUID.randomUUID().toString(),
                        title = title,
                        body = etBody.text.toString().trim(),
                        updatedAtMillis = System.currentTimeMillis()
                    )
                )
                renderNotes()
                Toast.makeText(this, R.string.note_saved, Toast.LENGTH_SHORT).show()
                dialog.dismiss()
            }
        }
        dialog.show()
    }

    /**
     * Positions follow the offsets list in openAddTaskDialog: 0 means at the due time and 1–4 mean
     * 5, 15, 30 or 60 minutes before. Position 5 reads the custom field and clamps it to 0..720,
     * so "1000" gives 720 and "-5" gives 0. Text that is not a whole number, such as "abc", falls
     * back to 15.
     */
    private fun selectedReminderOffsetMinutes(
        spReminderOffset: Spinner,
        etCustomOffset: EditText
    ): Int = when (spReminderOffset.selectedItemPosition) {
        1 -> 5
        2 -> 15
        3 -> 30
        4 -> 60
        5 -> etCustomOffset.text.toString().trim().toIntOrNull()?.coerceIn(0, 720) ?: 15
        else -> 0
    }

    private fun openAddTaskDialog() {
        val view = layoutInflater.inflate(R.layout.dialog_add_todo, null)
        ThemeManager.applyTo(this, view)
        val etTitle = view.findViewById<EditText>(R.id.etTodoTitle)
        val etDue = view.findViewById<EditText>(R.id.etTodoDue)
        val cbReminder = view.findViewById<CheckBox>(R.id.cbTodoReminder)
        val spReminderOffset = view.findViewById<Spinner>(R.id.spTodoReminderOffset)
        val etCustomOffset = view.findViewById<EditText>(R.id.etTodoCustomOffset)
        val spReminderPolicy = view.findViewById<Spinner>(R.id.spTodoReminderPolicy)

        // The order of these labels must match the positions handled in
        // selectedReminderOffsetMinutes.
        val offsets = listOf(
            "V čase termínu",
            "5 min vopred",
            "15 min vopred",
            "30 min vopred",
            "60 min vopred",
            "Vlastné"
        )
        val policies = resources.getStringArray(R.array.alert_policy_basic_entries).toList()
        spReminderOffset.adapter = themedSpinnerAdapter(offsets)
        spReminderPolicy.adapter = themedSpinnerAdapter(policies)
        // Reminder controls start hidden and appear only while the box is checked.
        cbReminder.isChecked = false
        spReminderOffset.visibility = View.GONE
        etCustomOffset.visibility = View.GONE
        spReminderPolicy.visibility = View.GONE
        cbReminder.setOnCheckedChangeListener { _, checked ->
            spReminderOffset.visibility = if (checked) View.VISIBLE else View.GONE
            spReminderPolicy.visibility = if (checked) View.VISIBLE else View.GONE
            // The custom-minutes field is shown only when the reminder is on and position 5 is
            // selected. Both this listener and the spinner listener check both conditions, so
            // changing either control keeps the field correct.
            etCustomOffset.visibility =
                if (checked && spReminderOffset.selectedItemPosition == 5) View.VISIBLE else View.GONE
        }
        spReminderOffset.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                etCustomOffset.visibility = if (cbReminder.isChecked && position == 5) View.VISIBLE else View.GONE
            }
            override fun onNothingSelected(parent: AdapterView<*>?) = Unit
        }

        // The default due time is two hours from now, written with the same yyyy-MM-dd date
        // pattern that parseDateTime reads back.
        val defaultCalendar = Calendar.getInstance().apply {
            add(Calendar.HOUR_OF_DAY, 2)
        }
        etDue.setText(SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(defaultCalendar.time))

        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.todo_add)
            .setView(view)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(R.string.todo_add, null)
            .create()

        // Same show-listener pattern as the note editor: addTodo's result decides whether the
        // dialog closes.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                if (addTodo(etTitle, etDue, cbReminder, spReminderOffset, etCustomOffset, spReminderPolicy)) {
                    dialog.dismiss()
                }
            }
        }
        dialog.show()
    }

    /**
     * Reads the palette once, when the adapter is built, and applies its primary text color to
     * both the closed spinner and its dropdown rows, which also get the card background.
     */
    private fun themedSpinnerAdapter(items: List<String>): ArrayAdapter<String> =
        object : ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items) {
            private val palette = ThemeManager.current(this@TodoActivity)
            init {
                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            }
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent)
                (view as? TextView)?.setTextColor(palette.primaryText)
                return view
            }
            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getDropDownView(position, convertView, parent)
                (view as? TextView)?.setTextColor(palette.primaryText)
                view.setBackgroundColor(palette.card)
                return view
            }
        }

    /**
     * Returns the new alarm's id, or null when it cannot schedule. Without the exact-alarm
     * permission, it tries to open the system settings screen; runCatching absorbs a failed start,
     * and the method returns null.
     */
    private fun scheduleTodoReminder(
        title: String,
        dueAtMillis: Long,
        reminderOffsetMinutes: Int,
        reminderPolicy: String
    ): Int? {
        if (!AlarmScheduler.canScheduleExactAlarms(this)) {
            runCatching { startActivity(Intent(android.provider.Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM)) }
            Toast.makeText(this, R.string.permissions_open_exact_alarm, Toast.LENGTH_SHORT).show()
            return null
        }

        // The offset is multiplied as a Long, so large minute counts cannot overflow Int. For
        // example, a task due at 14:30 with a 15-minute offset triggers at 14:15.
        val triggerAtMillis = dueAtMillis - reminderOffsetMinutes * 60_000L
        // The due time itself is already known to be in the future, but subtracting the offset can
        // move the trigger into the past, and then nothing is stored.
        if (triggerAtMillis <= System.currentTimeMillis()) {
            Toast.makeText(this, R.string.todo_due_invalid, Toast.LENGTH_SHORT).show()
            return null
        }

        val item = AlarmItem(
            id = AppPrefs.nextAlarmId(this),
            minuteOfDay = minuteOfDay(triggerAtMillis),
            label = "Todo:$title",
            soundUri = AppPrefs.defaultAlarmSoundUri(this),
            repeatDaysMask = AlarmItem.NO_REPEAT_MASK,
            enabled = true,
            alertPolicy = reminderPolicy,
            triggerAtMillis = triggerAtMillis
        )
        // The alarm is appended to the stored list before it is scheduled, so the list already
        // holds it when AlarmScheduler runs.
        AppPrefs.saveAlarms(this, AppPrefs.getAlarms(this) + item)
        AlarmScheduler.schedule(this, item)
        return item.id
    }

    /**
     * Expects exactly two whitespace-separated tokens, a date and a time; any other token count
     * returns null. The time token is read by AppPrefs.parseMinuteOfDayFlexible.
     */
    private fun parseDateTime(raw: String): Long? {
        val parts = raw.trim().split(Regex("\\s+"))
        if (parts.size != 2) return null
        val datePart = parts[0]
        val timePart = parts[1]
        val minutes = AppPrefs.parseMinuteOfDayFlexible(timePart) ?: return null
        // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling them
        // over, and any parse error becomes null.
        val date = runCatching {
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).apply {
                isLenient = false
            }.parse(datePart)
        }.getOrNull() ?: return null
        // The parsed date is set to the parsed hour and minute, with seconds and milliseconds
        // zeroed, in the device's default time zone.
        return Calendar.getInstance().apply {
            time = date
            set(Calendar.HOUR_OF_DAY, minutes / 60)
            set(Calendar.MINUTE, minutes % 60)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
    }

    /**
     * Converts an instant to minutes since local midnight: 14:15 gives 14 * 60 + 15 = 855.
     */
    private fun minuteOfDay(timeMillis: Long): Int {
        val calendar = Calendar.getInstance().apply {
            timeInMillis = timeMillis
        }
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val minute = calendar.get(Calendar.MINUTE)
        return hour * 60 + minute
    }
}
