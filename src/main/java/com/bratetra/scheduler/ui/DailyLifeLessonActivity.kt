/*
 * Shows one daily-life lesson chosen from the stored lesson state and lets the user mark it as
 * done for today. onCreate binds the views and wires the save button. renderLesson reads the state
 * from AppPrefs again each time it runs: on create, on resume and after a save. It then fills the
 * texts and locks the checkbox and save button once completedToday is true. Saving needs the
 * checkbox ticked first, and it marks the lesson only when it is not already completed today.
 */
package com.bratetra.scheduler.ui

import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.bratetra.scheduler.R
import com.bratetra.scheduler.data.AppPrefs
import com.bratetra.scheduler.data.DailyLifeLessons

class DailyLifeLessonActivity : AppCompatActivity() {
    private lateinit var tvHeader: TextView
    private lateinit var tvCategory: TextView
    private lateinit var tvTitle: TextView
    private lateinit var tvDesc: TextView
    private lateinit var cbLessonDone: CheckBox
    private lateinit var btnSave: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeManager.prepare(this)
        setContentView(R.layout.activity_daily_life_lesson)
        UiTheme.apply(this)
        AppMenu.wire(this)
        Navigation.wire(this)

        tvHeader = findViewById(R.id.tvLessonHeader)
        tvCategory = findViewById(R.id.tvLessonCategory)
        tvTitle = findViewById(R.id.tvLessonTitle)
        tvDesc = findViewById(R.id.tvLessonDesc)
        cbLessonDone = findViewById(R.id.cbLessonDone)
        btnSave = findViewById(R.id.btnLessonSave)

        cbLessonDone.setOnClickListener { TutorialCoach.bubble(this, getString(R.string.tutorial_dll)) }
        btnSave.setOnClickListener {
            // State is read again at click time instead of being reused from renderLesson, so the
            // completedToday check and the index passed to markDailyLifeLessonCompleted match what
            // is stored at that moment.
            val state = AppPrefs.dailyLifeLessonState(this, DailyLifeLessons.all.size)
            if (!cbLessonDone.isChecked) {
                Toast.makeText(this, R.string.dll_tick_first, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // When the lesson is already completed today the mark is skipped, yet the saved toast
            // and renderLesson below still run, which leaves the controls disabled.
            if (!state.completedToday) AppPrefs.markDailyLifeLessonCompleted(this, state.index)
            Toast.makeText(this, R.string.dll_saved, Toast.LENGTH_SHORT).show()
            renderLesson()
        }
        renderLesson()
    }

    override fun onResume() {
        super.onResume()
        UiTheme.apply(this)
        renderLesson()
    }

    private fun renderLesson() {
        val lessons = DailyLifeLessons.all
        val state = AppPrefs.dailyLifeLessonState(this, lessons.size)
        // Indexing requires state.index to lie in 0 until lessons.size; an empty lesson list would
        // throw here.
        val lesson = lessons[state.index]
        tvHeader.text = getString(R.string.dll_header_number, lesson.number)
        tvCategory.text = lesson.category.displayName
        tvTitle.text = lesson.title
        tvDesc.text = lesson.longText
        // Once the lesson is completed today, the box stays ticked and both it and the save button
        // are disabled, so the user cannot untick or save it again from this screen.
        cbLessonDone.isChecked = state.completedToday
        cbLessonDone.isEnabled = !state.completedToday
        btnSave.isEnabled = !state.completedToday
    }
}
