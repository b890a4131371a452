/*
 * Lets the user build a "Custom Mode" schedule on two ViewFlipper pages. Page 0 lists pickable
 * activities as checkboxes, and page 1 edits the schedule blocks as one inflated row per block.
 * The checkbox listeners keep selectedActivityIds current, ScheduleGenerator fills workingBlocks
 * from those ids and the wake and sleep fields, and renderBlocks redraws the rows from that list.
 * Text typed into a row reaches workingBlocks only through commitRowChanges, so reordering,
 * deleting, adding, saving and state saving all call it first. Saving writes the routine,
 * schedule, mode override, selection and blocks to AppPrefs, then closes the screen.
 */
package com.bratetra.scheduler.ui

import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import android.widget.ViewFlipper

import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.CompoundButtonCompat

import com.bratetra.scheduler.R
import com.bratetra.scheduler.data.AppPrefs
import com.bratetra.scheduler.data.LifeActivities
import com.bratetra.scheduler.data.LifeActivity
import com.bratetra.scheduler.data.ScheduleBlock
import com.bratetra.scheduler.data.formatMinuteOfDay
import com.bratetra.scheduler.data.ScheduleGenerator
import org.json.JSONArray

class CustomModeActivity : AppCompatActivity() {

    private lateinit var flipper: ViewFlipper
    private lateinit var activitiesContainer: LinearLayout
    private lateinit var blocksContainer: LinearLayout
    private lateinit var etWake: EditText
    private lateinit var etSleep: EditText

    private val modeName = "Custom Mode"
    /**
     * An insertion-ordered set: the generator gets ids in the order they were added, and checking
     * the same activity twice cannot duplicate an id.
     */
    private val selectedActivityIds = linkedSetOf<String>()
    /**
     * Block i here belongs to child i of blocksContainer, and commitRowChanges relies on that
     * pairing to write row text back into the right block.
     */
    private val workingBlocks = mutableListOf<ScheduleBlock>()

    /**
     * Numbers the ids of blocks added with onAddBlock (custom_extra_0, custom_extra_1, …) within
     * this activity instance.
     */
    private var idCounter = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeManager.prepare(this)
        setContentView(R.layout.activity_custom_mode)
        UiTheme.apply(this)

        flipper = findViewById(R.id.flipper)
        activitiesContainer = findViewById(R.id.activitiesContainer)
        blocksContainer = findViewById(R.id.blocksContainer)
        etWake = findViewById(R.id.etCustomWake)
        etSleep = findViewById(R.id.etCustomSleep)

        // Runs before the restore below, so the saved instance state overrides whatever was loaded
        // from preferences, including the page choice.
        bootstrapInitialValues()
        // After a rotation, the unsaved selection, block edits and page come back from the state.
        savedInstanceState?.let { state ->
            selectedActivityIds.clear()
            selectedActivityIds.addAll(state.getStringArrayList(STATE_ACTIVITIES).orEmpty())
            workingBlocks.clear()
            // The "[]" default yields an empty block list when the key is absent.
            workingBlocks.addAll(ScheduleBlock.listFromJson(JSONArray(state.getString(STATE_BLOCKS, "[]"))))
            renderBlocks()
            flipper.displayedChild = state.getInt(STATE_PAGE)
        }
        // Built after the restore, so each checkbox's initial state matches the restored
        // selection.
        buildActivityPickers()

        findViewById<Button>(R.id.btnGenerateSchedule).setOnClickListener {
            onGenerate()
        }
        findViewById<Button>(R.id.btnAddBlock).setOnClickListener {
            onAddBlock()
        }
        findViewById<Button>(R.id.btnRegenerate).setOnClickListener {
            collectFormSelections()
            // Replaces every block, manual edits included, and stays on the current page. Unlike
            // onGenerate, it does not check for an empty selection.
            generateBlocksFromSelection()
            renderBlocks()
        }
        findViewById<Button>(R.id.btnBackToPicker).setOnClickListener {
            // Returning to the picker keeps workingBlocks unchanged until Generate or Regenerate
            // is pressed.
            flipper.displayedChild = 0
        }
        findViewById<Button>(R.id.btnSaveCustomMode).setOnClickListener {
            onSave()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Row text is committed first so that typed but unapplied edits are part of the serialized
        // blocks.
        commitRowChanges()
        outState.putStringArrayList(STATE_ACTIVITIES, ArrayList(selectedActivityIds))
        outState.putString(STATE_BLOCKS, ScheduleBlock.listToJson(workingBlocks).toString())
        outState.putInt(STATE_PAGE, flipper.displayedChild)
    }

    private fun bootstrapInitialValues() {
        // A stored override for this mode supplies the wake and sleep text. Without one, the
        // global wake and sleep times are used.
        val existingOverride = AppPrefs.modeOverride(this, modeName)
        etWake.setText(existingOverride?.wakeTime ?: AppPrefs.wakeTime(this))
        etSleep.setText(existingOverride?.sleepTime ?: AppPrefs.sleepTime(this))
        selectedActivityIds.clear()
        val savedActivities = AppPrefs.selectedActivities(this, modeName)
        if (savedActivities.isNotEmpty()) {
            selectedActivityIds.addAll(savedActivities)
        }
        workingBlocks.clear()
        val existingBlocks = AppPrefs.scheduleBlocks(this, modeName)
        if (existingBlocks.isNotEmpty()) {
            workingBlocks.addAll(existingBlocks)
            // Saved blocks open in the editor, so earlier edits can be adjusted without
            // generating them anew.
            renderBlocks()
            flipper.displayedChild = 1
        }
    }

    private fun buildActivityPickers() {
        activitiesContainer.removeAllViews()
        // Sleep and the short break are not offered as choices.
        val pickable = LifeActivities.all.filter { it.id != "sleep" && it.id != "break_short" }
        for (activity in pickable) {
            val checkBox = CheckBox(this).apply {
                text = activityDisplayLabel(activity)
                setTextColor(ThemeManager.current(this@CustomModeActivity).primaryText)
                CompoundButtonCompat.setButtonTintList(
                    this,
                    ThemeManager.controlColors(ThemeManager.current(this@CustomModeActivity))
                )
                // The check state is set before the listener is attached, so restoring it does not
                // fire the listener.
                isChecked = activity.id in selectedActivityIds
                setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) selectedActivityIds.add(activity.id) else selectedActivityIds.remove(activity.id)
                }
            }
            activitiesContainer.addView(checkBox)
        }
    }

    private fun activityDisplayLabel(activity: LifeActivity): String {
        // For 90 minutes this gives 1 hour and 30 minutes, shown as "1h 30m". For 120 minutes it
        // shows "2h", and for 45 it shows "45m". A duration of 0 shows "0m".
        val hours = activity.defaultDurationMinutes / 60
        val minutes = activity.defaultDurationMinutes % 60
        val durationText = when {
            hours > 0 && minutes > 0 -> "${hours}h ${minutes}m"
            hours > 0 -> "${hours}h"
            else -> "${minutes}m"
        }
        return "${activity.title}  ·  $durationText"
    }

    private fun onGenerate() {
        collectFormSelections()
        // With nothing checked, a toast explains the problem and the picker page stays open.
        if (selectedActivityIds.isEmpty()) {
            Toast.makeText(this, R.string.custom_no_activities, Toast.LENGTH_SHORT).show()
            return
        }
        generateBlocksFromSelection()
        renderBlocks()
        flipper.displayedChild = 1
    }

    private fun generateBlocksFromSelection() {
        // Blank fields fall back to 06:30 and 22:30 before being parsed into minutes of the day.
        val wakeMinute = AppPrefs.parseMinuteOfDayPublic(etWake.text.toString().ifBlank { "06:30" })
        val sleepMinute = AppPrefs.parseMinuteOfDayPublic(etSleep.text.toString().ifBlank { "22:30" })
        workingBlocks.clear()
        workingBlocks.addAll(
            ScheduleGenerator.generate(selectedActivityIds.toList(), wakeMinute, sleepMinute, modeName)
        )
    }

    private fun renderBlocks() {
        // Each row is rebuilt from workingBlocks, so any row text not committed beforehand is
        // lost.
        blocksContainer.removeAllViews()
        workingBlocks.forEachIndexed { index, block ->
            addBlockRow(index, block)
        }
    }

    /**
     * The listeners capture index. It stays valid because every list change below is followed by
     * renderBlocks, which rebuilds all rows with fresh indexes.
     */
    private fun addBlockRow(index: Int, block: ScheduleBlock) {
        val row = layoutInflater.inflate(R.layout.item_custom_block, blocksContainer, false)
        // Every row repeats the same view ids, so the rows keep out of the view state; the blocks
        // are saved in onSaveInstanceState instead.
        row.isSaveFromParentEnabled = false
        ThemeManager.applyTo(this, row)

        val etTitle = row.findViewById<EditText>(R.id.etBlockTitle)
        val etStart = row.findViewById<EditText>(R.id.etBlockStart)
        val etEnd = row.findViewById<EditText>(R.id.etBlockEnd)
        val etTasks = row.findViewById<EditText>(R.id.etBlockTasks)

        etTitle.setText(block.title)
        etStart.setText(formatMinuteOfDay(block.startMinute))
        etEnd.setText(formatMinuteOfDay(block.endMinute))
        etTasks.setText(block.taskList.joinToString(", "))

        row.findViewById<Button>(R.id.btnMoveUp).setOnClickListener {
            // Committing before the move keeps each row's typed text with its own block.
            commitRowChanges()
            // On the first row this click only commits the text. The order does not change.
            if (index > 0) {
                val moved = workingBlocks.removeAt(index)
                workingBlocks.add(index - 1, moved)
                renderBlocks()
            }
        }
        row.findViewById<Button>(R.id.btnMoveDown).setOnClickListener {
            commitRowChanges()
            // On the last row this click only commits the text.
            if (index < workingBlocks.size - 1) {
                val moved = workingBlocks.removeAt(index)
                workingBlocks.add(index + 1, moved)
                renderBlocks()
            }
        }
        row.findViewById<Button>(R.id.btnDeleteBlock).setOnClickListener {
            commitRowChanges()
            if (index in workingBlocks.indices) {
                workingBlocks.removeAt(index)
                renderBlocks()
            }
        }
        blocksContainer.addView(row)
    }

    /** Reads current text fields back into [workingBlocks] so user edits survive re-render. */
    private fun commitRowChanges() {
        for (i in 0 until blocksContainer.childCount) {
            val row = blocksContainer.getChildAt(i)
            // Rows with no matching block are skipped.
            val current = workingBlocks.getOrNull(i) ?: continue
            // A blank title, start or end keeps the previous value. For example, clearing the
            // start of a block that begins at minute 420 reuses formatMinuteOfDay(420).
            val title = row.findViewById<EditText>(R.id.etBlockTitle).text.toString().ifBlank { current.title }
            val startText = row.findViewById<EditText>(R.id.etBlockStart).text.toString().ifBlank { formatMinuteOfDay(current.startMinute) }
            val endText = row.findViewById<EditText>(R.id.etBlockEnd).text.toString().ifBlank { formatMinuteOfDay(current.endMinute) }
            val tasksText = row.findViewById<EditText>(R.id.etBlockTasks).text.toString()
            // Tasks are split on commas and bullets, trimmed, and empty pieces are dropped. "Read,
            // • Walk" becomes ["Read", "Walk"]. A blank field gives an empty list rather than the
            // old tasks.
            val tasks = tasksText.split(',', '•').map { it.trim() }.filter { it.isNotEmpty() }

            workingBlocks[i] = current.copy(
                title = title,
                startMinute = AppPrefs.parseMinuteOfDayPublic(startText),
                endMinute = AppPrefs.parseMinuteOfDayPublic(endText),
                taskList = tasks
            )
        }
    }

    private fun onAddBlock() {
        commitRowChanges()
        // A new block starts where the last block ends. With no blocks, it starts at the wake
        // time.
        val lastEnd = workingBlocks.lastOrNull()?.endMinute
            ?: AppPrefs.parseMinuteOfDayPublic(etWake.text.toString().ifBlank { "06:30" })
        // The new block lasts one hour and wraps past midnight. A last end of 1410 (23:30) gives
        // (1410 + 60) % 1440 = 30, which is 00:30.
        val newEnd = (lastEnd + 60) % (24 * 60)
        workingBlocks.add(
            ScheduleBlock(
                id = "custom_extra_${idCounter++}",
                title = "Nový blok",
                activityId = "personal",
                startMinute = lastEnd,
                endMinute = newEnd,
                taskList = listOf("Sústreď sa", "Krok"),
                emptyList()
            )
        )
        renderBlocks()
    }

    private fun onSave() {
        commitRowChanges()
        // Saving is refused when the list is empty, and the no-activities message is reused.
        if (workingBlocks.isEmpty()) {
            Toast.makeText(this, R.string.custom_no_activities, Toast.LENGTH_SHORT).show()
            return
        }

        val wakeText = etWake.text.toString().ifBlank { "06:30" }
        val sleepText = etSleep.text.toString().ifBlank { "22:30" }
        // When normalizeTimeText returns null the defaults are used. The normalized text is then
        // written back into the fields.
        val normalizedWake = AppPrefs.normalizeTimeText(wakeText) ?: "06:30"
        val normalizedSleep = AppPrefs.normalizeTimeText(sleepText) ?: "22:30"
        etWake.setText(normalizedWake)
        etSleep.setText(normalizedSleep)

        // The routine keeps the first six distinct tasks in block order. If there are no tasks at
        // all, it falls back to a single default task.
        val uniqueTasks = workingBlocks.flatMap { it.taskList }.distinct().take(6)
        val routineTasks = uniqueTasks.ifEmpty { listOf("Naplánuj deň") }

        // Progress is reset before the new mode and schedule are written.
        AppPrefs.resetProgress(this)
        // The current notification intensity is kept for this mode.
        AppPrefs.saveMode(this, modeName, routineTasks, AppPrefs.modeNotificationIntensity(this))
        AppPrefs.saveSchedule(
            context = this,
            wakeTime = normalizedWake,
            sleepTime = normalizedSleep,
            sleepGoal = AppPrefs.sleepGoal(this),
            workday = AppPrefs.workdaySchedule(this),
            weekend = AppPrefs.weekendSchedule(this),
            routineName = routineTasks.joinToString(" • ")
        )
        // bootstrapInitialValues reads this override the next time the screen opens, to prefill
        // the wake and sleep fields.
        AppPrefs.saveModeOverride(
            this,
            AppPrefs.ModeConfig(
                modeName = modeName,
                wakeTime = normalizedWake,
                sleepTime = normalizedSleep,
                sleepGoal = AppPrefs.sleepGoal(this),
                routine = routineTasks,
                notifications = AppPrefs.modeNotificationIntensity(this),
                workdayEnabled = AppPrefs.workdaySchedule(this),
                weekendEnabled = AppPrefs.weekendSchedule(this),
                soundUri = AppPrefs.defaultAlarmSoundUri(this),
                wakeAlertPolicy = AppPrefs.defaultWakeAlertPolicy(this),
                dayAlertPolicy = AppPrefs.defaultDayAlertPolicy(this),
                hydrationAlertPolicy = AppPrefs.defaultHydrationAlertPolicy(this)
            )
        )
        // The selection and blocks are stored under the mode name. If the stored blocks list is
        // not empty, the next opening starts on the block editor.
        AppPrefs.saveSelectedActivities(this, modeName, selectedActivityIds.toList())
        AppPrefs.saveScheduleBlocks(this, modeName, workingBlocks)

        Toast.makeText(this, R.string.custom_saved_toast, Toast.LENGTH_LONG).show()
        finish()
    }

    private fun collectFormSelections() {
        // Selections are stored live into selectedActivityIds via checkbox listeners.
    }

    companion object {
        /**
         * Bundle keys for the selection, the blocks as JSON, and the displayed page.
         */
        private const val STATE_ACTIVITIES = "custom_selected_activities"
        private const val STATE_BLOCKS = "custom_working_blocks"
        private const val STATE_PAGE = "custom_page"
    }
}
