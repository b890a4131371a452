package com.bratetra.scheduler.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.bratetra.scheduler.R
import com.bratetra.scheduler.data.AppPrefs
import com.bratetra.scheduler.data.ModeNames
import com.bratetra.scheduler.data.ModePresets

class ModesActivity : AppCompatActivity() {
    private lateinit var modesContainer: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeManager.prepare(this)
        setContentView(R.layout.activity_modes)
        UiTheme.apply(this)
        AppMenu.wire(this)
        modesContainer = findViewById(R.id.modesContainer)
        Navigation.wire(this)
        renderModes()
    }

    override fun onResume() {
        super.onResume()
        UiTheme.apply(this)
    }

    /** One row per preset, in ModePresets order, then the custom rhythm; the selected mode's row is marked. */
    private fun renderModes() {
        // Called again after Apply, so the old rows are cleared first.
        modesContainer.removeAllViews()
        val selected = AppPrefs.selectedMode(this)
        ModePresets.all.forEach { preset ->
            // A saved override (from Adjust + Save) is what Apply uses, so the row shows it too.
            val config = AppPrefs.effectiveModeConfig(this, preset)
            val row = addModeRow(config, selected)
            row.findViewById<Button>(R.id.btnApplyMode).setOnClickListener { applyMode(config) }
            row.findViewById<Button>(R.id.btnAdjustMode).setOnClickListener {
                openSchedule(ScheduleActivity.adjustModeIntent(this, preset.name))
            }
        }
        // The custom rhythm has no preset to apply: it is made and saved in Schedule, which starts
        // from the current config, so its row shows that config and has Adjust only.
        val customRow = addModeRow(AppPrefs.selectedModeConfig(this).copy(modeName = "Custom Mode"), selected)
        customRow.findViewById<Button>(R.id.btnApplyMode).visibility = View.GONE
        customRow.findViewById<Button>(R.id.btnAdjustMode).setOnClickListener {
            openSchedule(ScheduleActivity.customModeIntent(this))
        }
    }

    private fun addModeRow(config: AppPrefs.ModeConfig, selected: String): View {
        val row = layoutInflater.inflate(R.layout.item_mode_preset, modesContainer, false)
        ThemeManager.applyTo(this, row)
        row.findViewById<TextView>(R.id.tvModeName).text = ModeNames.display(config.modeName)
        row.findViewById<TextView>(R.id.tvModeMeta).text =
            getString(R.string.mode_details, config.wakeTime, config.sleepTime, config.sleepGoal)
        row.findViewById<TextView>(R.id.tvModeRoutine).text = config.routine.joinToString(" • ")
        row.findViewById<TextView>(R.id.tvModeApplied).text =
            getString(if (config.modeName == selected) R.string.mode_state_on else R.string.mode_state_off)
        modesContainer.addView(row)
        return row
    }

    /** Stores the preset as the selected mode with its schedule, the same keys Schedule's save writes. */
    private fun applyMode(config: AppPrefs.ModeConfig) {
        TutorialCoach.bubble(this, getString(R.string.tutorial_modes_apply))
        AppPrefs.saveMode(this, config.modeName, config.routine, config.notifications)
        AppPrefs.saveSchedule(
            this,
            config.wakeTime,
            config.sleepTime,
            config.sleepGoal,
            config.workdayEnabled,
            config.weekendEnabled,
            config.routine.joinToString(" • ")
        )
        Toast.makeText(this, getString(R.string.mode_applied_toast, ModeNames.display(config.modeName)), Toast.LENGTH_SHORT).show()
        renderModes()
    }

    private fun openSchedule(intent: Intent) {
        TutorialCoach.bubble(this, getString(R.string.tutorial_modes_adjust))
        Toast.makeText(this, R.string.mode_adjust_toast, Toast.LENGTH_SHORT).show()
        startActivity(intent)
    }
}
