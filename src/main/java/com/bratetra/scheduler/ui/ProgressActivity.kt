package com.bratetra.scheduler.ui

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bratetra.scheduler.R
import com.bratetra.scheduler.data.AchievementEngine
import com.bratetra.scheduler.data.AppPrefs

class ProgressActivity : AppCompatActivity() {
    private lateinit var piDaily: ProgressBar
    private lateinit var piWeekly: ProgressBar
    private lateinit var piMomentum: ProgressBar
    private lateinit var tvDailyPct: TextView
    private lateinit var tvWeeklyPct: TextView
    private lateinit var tvMomentumPct: TextView
    private lateinit var swVisualTest: Switch
    private lateinit var sbTestDaily: SeekBar
    private lateinit var sbTestWeekly: SeekBar
    private lateinit var sbTestMomentum: SeekBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeManager.prepare(this)
        setContentView(R.layout.activity_progress)
        UiTheme.apply(this)
        AppMenu.wire(this)

        piDaily = findViewById(R.id.piDaily)
        piWeekly = findViewById(R.id.piWeekly)
        piMomentum = findViewById(R.id.piMomentum)
        tvDailyPct = findViewById(R.id.tvDailyPct)
        tvWeeklyPct = findViewById(R.id.tvWeeklyPct)
        tvMomentumPct = findViewById(R.id.tvMomentumPct)
        swVisualTest = findViewById(R.id.swVisualTest)
        sbTestDaily = findViewById(R.id.sbTestDaily)
        sbTestWeekly = findViewById(R.id.sbTestWeekly)
        sbTestMomentum = findViewById(R.id.sbTestMomentum)
        setupVisualTest()
        Navigation.wire(this)
    }

    override fun onResume() {
        super.onResume()
        UiTheme.apply(this)
        // While the test panel is on, the indicators keep its preview values.
        if (!swVisualTest.isChecked) renderProgress()
    }

    private fun renderProgress() {
        showIndicators(
            AppPrefs.dailyCompletionPercent(this),
            AppPrefs.weeklyCompletionPercent(this),
            AppPrefs.momentumScore(this)
        )
        findViewById<TextView>(R.id.tvMomentum).text = getString(R.string.momentum_full, AppPrefs.momentumLabel(this))
        findViewById<TextView>(R.id.tvConsistency).text = getString(R.string.consistency_weekly, AppPrefs.weeklyConsistency(this))
        findViewById<TextView>(R.id.tvCompletionStreak).text = getString(
            R.string.progress_completion_streak,
            AppPrefs.currentCompletionStreak(this),
            AppPrefs.bestCompletionStreak(this)
        )
        // One line per badge, in AchievementEngine's order.
        findViewById<TextView>(R.id.tvBadges).text = AchievementEngine.evaluate(AppPrefs.dailyStats(this))
            .joinToString("\n") { "${it.title}: ${it.level} (${it.value})" }
    }

    private fun showIndicators(daily: Int, weekly: Int, momentum: Int) {
        piDaily.progress = daily
        piWeekly.progress = weekly
        piMomentum.progress = momentum
        tvDailyPct.text = getString(R.string.progress_daily_completion, daily)
        tvWeeklyPct.text = getString(R.string.progress_weekly_completion, weekly)
        tvMomentumPct.text = getString(R.string.momentum_score, momentum)
    }

    /** The panel's SeekBars only move the indicators for a preview; nothing is saved. */
    private fun setupVisualTest() {
        val panel = findViewById<View>(R.id.panelVisualTest)
        val listener = object : SeekBar.OnSeekBarChangeListener {
            // Fires for programmatic changes too, so seeding the bars below also shows the preview.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) = showVisualTest()
            override fun onStartTrackingTouch(seekBar: SeekBar) = Unit
            override fun onStopTrackingTouch(seekBar: SeekBar) = Unit
        }
        listOf(sbTestDaily, sbTestWeekly, sbTestMomentum).forEach { it.setOnSeekBarChangeListener(listener) }
        swVisualTest.setOnCheckedChangeListener { _, checked ->
            panel.visibility = if (checked) View.VISIBLE else View.GONE
            if (checked) {
                // The preview starts from the real values. They are read first, because each bar
                // moved below already redraws all three indicators.
                val real = listOf(piDaily.progress, piWeekly.progress, piMomentum.progress)
                sbTestDaily.progress = real[0]
                sbTestWeekly.progress = real[1]
                sbTestMomentum.progress = real[2]
                showVisualTest()
            } else {
                renderProgress()
            }
        }
    }

    private fun showVisualTest() {
        if (!swVisualTest.isChecked) return
        val daily = sbTestDaily.progress
        val weekly = sbTestWeekly.progress
        val momentum = sbTestMomentum.progress
        showIndicators(daily, weekly, momentum)
        findViewById<TextView>(R.id.tvTestDailyLabel).text = getString(R.string.progress_visual_daily, daily)
        findViewById<TextView>(R.id.tvTestWeeklyLabel).text = getString(R.string.progress_visual_weekly, weekly)
        findViewById<TextView>(R.id.tvTestMomentumLabel).text = getString(R.string.progress_visual_momentum, momentum)
        findViewById<TextView>(R.id.tvVisualTestInfo).text = getString(R.string.progress_visual_test_active, daily, weekly, momentum)
    }
}
