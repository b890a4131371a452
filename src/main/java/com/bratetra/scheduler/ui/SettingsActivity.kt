/*
 * Runs the settings screen for the app theme, background style, default wake and day alert
 * policies, default alarm sound and tutorial switch, plus a set of test buttons and navigation to
 * other screens. The theme and background spinners write their choice to AppPrefs at once: a theme
 * change recreates the activity, while a background change only refreshes the dynamic background.
 * The other choices stay pending until Save, compared against `initial*` fields loaded from
 * AppPrefs in onCreate. Leaving through the menu or the navigation buttons goes through
 * confirmBeforeLeaving, which offers to save or discard any pending change. The chosen sound URI
 * is carried across recreation in the saved instance state.
 */
package com.bratetra.scheduler.ui

import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.PopupMenu
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.bratetra.scheduler.R
import com.bratetra.scheduler.data.AppPrefs
import com.bratetra.scheduler.data.DailyLifeLessons

class SettingsActivity : AppCompatActivity() {
    private lateinit var spTheme: Spinner
    private lateinit var spBackground: Spinner
    private lateinit var spWake: Spinner
    private lateinit var spDay: Spinner
    private lateinit var swTutorial: Switch
    /**
     * Stored sound URI when the screen opened or was last saved; null and a null selection count
     * as equal, so both mean no change.
     */
    private var initialDefaultSoundUri: String? = null
    /**
     * Pending sound choice, changed only by the picker result and the clear button, and written to
     * AppPrefs only by saveSettings.
     */
    private var selectedDefaultSoundUri: String? = null
    private var initialTheme = "svitanie"
    private var initialWakePolicy = "ring"
    private var initialDayPolicy = "push"
    private var initialTutorialEnabled = false
    private var isApplyingThemePreview = false

    /**
     * Registered as a property initializer so the launcher exists before the activity is started,
     * as the Activity Result API requires.
     */
    private val ringtonePicker: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode != RESULT_OK) return@registerForActivityResult
        // From API 33 the typed getParcelableExtra overload is used, and below it the untyped one,
        // which is deprecated there.
        val uri = if (Build.VERSION.SDK_INT >= 33) {
            result.data?.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri::class.java)
        } else {
            @Suppress("DEPRECATION")
            result.data?.getParcelableExtra<Uri>(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)
        }
        // A missing extra, which the picker returns for its silent entry, sets the selection to
        // null, the same as the clear button.
        selectedDefaultSoundUri = uri?.toString()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeManager.prepare(this)
        setContentView(R.layout.activity_settings)
        UiTheme.apply(this)

        spTheme = findViewById(R.id.spAppTheme)
        spBackground = findViewById(R.id.spBackgroundStyle)
        spWake = findViewById(R.id.spDefaultWakePolicy)
        spDay = findViewById(R.id.spDefaultDayPolicy)
        swTutorial = findViewById(R.id.swTutorial)
        setupLargeSpinners()

        val savedDefaultSoundUri = AppPrefs.savedDefaultAlarmSoundUri(this)
        initialDefaultSoundUri = savedDefaultSoundUri
        // After the theme preview recreates the screen, a sound picked but not yet saved stays
        // chosen.
        selectedDefaultSoundUri =
            if (savedInstanceState != null) savedInstanceState.getString(STATE_SELECTED_SOUND_URI) else savedDefaultSoundUri
        // These values are the baseline that hasUnsavedChanges compares the widgets against.
        initialTheme = AppPrefs.appTheme(this)
        initialWakePolicy = AppPrefs.defaultWakeAlertPolicy(this)
        initialDayPolicy = AppPrefs.defaultDayAlertPolicy(this)
        initialTutorialEnabled = AppPrefs.tutorialEnabled(this)
        // The theme listener is attached only later in wireThemePreview, but spinners report their
        // selection after layout, so it still fires once for this position and relies on its
        // equality check to do nothing.
        spTheme.setSelection(selectionFromTheme(initialTheme))

        // Policies map to spinner positions through selectionFromPolicy, so an unknown stored
        // policy shows the first wake entry or the middle day entry.
        setSpinnerForPolicy(spWake, initialWakePolicy, wake = true)
        setSpinnerForPolicy(spDay, initialDayPolicy, wake = false)
        swTutorial.isChecked = initialTutorialEnabled
        wireThemePreview()
        wireBackgroundPicker()

        // The picker opens on the pending choice, not the saved one, so a second pick starts from
        // the first.
        findViewById<Button>(R.id.btnPickDefaultSound).setOnClickListener {
            openRingtonePicker(selectedDefaultSoundUri)
        }
        findViewById<Button>(R.id.btnClearDefaultSound).setOnClickListener {
            selectedDefaultSoundUri = null
            Toast.makeText(this, R.string.settings_sound_default, Toast.LENGTH_SHORT).show()
        }

        findViewById<Button>(R.id.btnSaveSettings).setOnClickListener {
            saveSettingsAndClose()
        }

        wireTestingTools()

        // Each tap builds a new popup whose item ids are matched against MENU_ABOUT and
        // MENU_PERMISSIONS; any other id starts nothing, and returning true marks the click as
        // handled.
        findViewById<ImageButton>(R.id.btnMenu).setOnClickListener { anchor ->
            val popup = PopupMenu(this, anchor)
            popup.menu.add(0, MENU_ABOUT, 0, getString(R.string.menu_about))
            popup.menu.add(0, MENU_PERMISSIONS, 1, getString(R.string.menu_permissions))
            popup.setOnMenuItemClickListener { item ->
                val intent = when (item.itemId) {
                    MENU_ABOUT -> Intent(this, AboutActivity::class.java)
                    MENU_PERMISSIONS -> Intent(this, PermissionsActivity::class.java)
                    else -> null
                }
                if (intent != null) {
                    confirmBeforeLeaving(intent)
                }
                true
            }
            popup.show()
        }

        wireSettingsNavigation()
    }

    /**
     * Only the sound needs saving here because the theme is already in AppPrefs, and the spinners
     * and switch are restored by the framework or reloaded in onCreate.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(STATE_SELECTED_SOUND_URI, selectedDefaultSoundUri)
    }

    /**
     * The `?.` calls skip any of these buttons the layout does not contain. Each AppPrefs debug
     * call takes effect at once, outside the pending-save model, and the two screens are started
     * directly, without the unsaved-changes prompt.
     */
    private fun wireTestingTools() {
        findViewById<Button>(R.id.btnTestOpenLessons)?.setOnClickListener {
            startActivity(Intent(this, DailyLifeLessonActivity::class.java))
        }

        findViewById<Button>(R.id.btnTestResetLessons)?.setOnClickListener {
            AppPrefs.debugResetDailyLessons(this)
            Toast.makeText(this, "Životné lekcie boli vrátené na lekciu 1.", Toast.LENGTH_SHORT).show()
        }

        findViewById<Button>(R.id.btnTestCompleteLesson)?.setOnClickListener {
            // Passes the number of entries in DailyLifeLessons.all along with the context.
            AppPrefs.debugCompleteCurrentLesson(this, DailyLifeLessons.all.size)
            Toast.makeText(this, "Aktuálna lekcia bola označená ako dokončená.", Toast.LENGTH_SHORT).show()
        }

        findViewById<Button>(R.id.btnTestUnlockLesson)?.setOnClickListener {
            AppPrefs.debugUnlockNextLessonNow(this, DailyLifeLessons.all.size)
            Toast.makeText(this, "Ďalšia lekcia bola odomknutá na okamžité testovanie.", Toast.LENGTH_SHORT).show()
        }

        findViewById<Button>(R.id.btnTestSeedTodos)?.setOnClickListener {
            AppPrefs.debugSeedTodoEntries(this)
            Toast.makeText(this, "Demo úlohy pridané.", Toast.LENGTH_SHORT).show()
        }

        findViewById<Button>(R.id.btnTestClearTodos)?.setOnClickListener {
            AppPrefs.debugClearTodoEntries(this)
            Toast.makeText(this, "Všetky úlohy vymazané.", Toast.LENGTH_SHORT).show()
        }

        findViewById<Button>(R.id.btnTestOpenCustomMode)?.setOnClickListener {
            startActivity(Intent(this, CustomModeActivity::class.java))
        }

        findViewById<Button>(R.id.btnTestSeedCustomMode)?.setOnClickListener {
            AppPrefs.debugSeedCustomMode(this)
            Toast.makeText(this, "Demo bloky vlastného rytmu uložené.", Toast.LENGTH_SHORT).show()
        }

        findViewById<Button>(R.id.btnTestClearCustomMode)?.setOnClickListener {
            AppPrefs.debugClearCustomMode(this)
            Toast.makeText(this, "Testovacie dáta vlastného rytmu vymazané.", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Colours follow the stored theme, which after a preview recreate is already the newly chosen
     * one.
     */
    private fun setupLargeSpinners() {
        setupLargeSpinners(AppPrefs.appTheme(this))
    }

    private fun setupLargeSpinners(themeForPreview: String) {
        setAdapter(spTheme, R.array.app_theme_entries, themeForPreview)
        setAdapter(spBackground, R.array.app_background_entries, themeForPreview)
        setAdapter(spWake, R.array.alert_policy_wake_entries, themeForPreview)
        setAdapter(spDay, R.array.alert_policy_day_entries, themeForPreview)
    }

    private fun setAdapter(spinner: Spinner, entriesRes: Int, themeKey: String) {
        val values = resources.getStringArray(entriesRes)
        val palette = ThemeManager.palette(themeKey)
        val textColor = palette.primaryText
        val dropdownBg = palette.card
        // Colours are set on every getView and getDropDownView call, so a recycled convertView
        // never keeps the colours of an earlier row.
        val adapter = object : ArrayAdapter<String>(this, R.layout.item_settings_spinner, values) {
            override fun getView(position: Int, convertView: android.view.View?, parent: ViewGroup): android.view.View {
                val view = super.getView(position, convertView, parent)
                (view as? TextView)?.setTextColor(textColor)
                // The closed spinner shows no fill of its own, while the open dropdown rows get
                // the palette's card colour.
                view.setBackgroundColor(android.graphics.Color.TRANSPARENT)
                return view
            }

            override fun getDropDownView(position: Int, convertView: android.view.View?, parent: ViewGroup): android.view.View {
                val dropView = super.getDropDownView(position, convertView, parent)
                (dropView as? TextView)?.setTextColor(textColor)
                dropView.setBackgroundColor(dropdownBg)
                return dropView
            }
        }
        adapter.setDropDownViewResource(R.layout.item_settings_spinner)
        spinner.adapter = adapter
    }

    private fun wireThemePreview() {
        spTheme.onItemSelectedListener = object : android.widget.AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: android.widget.AdapterView<*>?, view: android.view.View?, position: Int, id: Long) {
                // isApplyingThemePreview is checked here but not set anywhere in this class, so
                // with the code shown this check never returns.
                if (isApplyingThemePreview) return
                val selectedTheme = themeFromSelection(position)
                // Stops the first callback after each onCreate, which reports the stored theme,
                // from recreating again and looping.
                if (selectedTheme == AppPrefs.appTheme(this@SettingsActivity)) return
                // The theme is stored immediately so `recreate()` applies it. `onCreate` then
                // reloads every `initial*` value from `AppPrefs`, while the pending sound comes
                // from the saved instance state.
                AppPrefs.saveAppTheme(this@SettingsActivity, selectedTheme)
                initialTheme = selectedTheme
                recreate()
            }

            override fun onNothingSelected(parent: android.widget.AdapterView<*>?) = Unit
        }
    }

    private fun wireBackgroundPicker() {
        // indexOf returns -1 for a stored style missing from BACKGROUND_STYLES, and coerceAtLeast
        // turns that into the first entry.
        val selected = AppPrefs.BACKGROUND_STYLES.indexOf(AppPrefs.appBackgroundStyle(this)).coerceAtLeast(0)
        spBackground.setSelection(selected)
        spBackground.onItemSelectedListener = object : android.widget.AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: android.widget.AdapterView<*>?, view: android.view.View?, position: Int, id: Long) {
                // getOrNull ignores any spinner position beyond the BACKGROUND_STYLES list.
                val style = AppPrefs.BACKGROUND_STYLES.getOrNull(position) ?: return
                if (style == AppPrefs.appBackgroundStyle(this@SettingsActivity)) return
                AppPrefs.saveAppBackgroundStyle(this@SettingsActivity, style)
                // The background is saved at once and is not part of hasUnsavedChanges, so there
                // is never a pending background change to confirm.
                ThemeManager.dynamicBackground(this@SettingsActivity)?.refreshTheme()
            }

            override fun onNothingSelected(parent: android.widget.AdapterView<*>?) = Unit
        }
    }

    private fun openRingtonePicker(existingUri: String?) {
        val intent = Intent(RingtoneManager.ACTION_RINGTONE_PICKER).apply {
            putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM)
            putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true)
            putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true)
            // With no pending choice, the picker highlights the system default alarm sound.
            val uri = existingUri?.let { Uri.parse(it) } ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
            putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uri)
        }
        ringtonePicker.launch(intent)
    }

    /**
     * Writes every pending value, then rereads the baseline from AppPrefs, so right after saving
     * hasUnsavedChanges is false and returning to this screen does not prompt again.
     */
    private fun saveSettings() {
        AppPrefs.saveDefaultAlarmSoundUri(this, selectedDefaultSoundUri)
        // The theme is normally already stored by the preview, so this writes the key for the
        // current spinner position, which themeFromSelection replaces with "svitanie" when that
        // position is out of range.
        AppPrefs.saveAppTheme(this, themeFromSelection(spTheme.selectedItemPosition))
        AppPrefs.saveDefaultAlertPolicies(
            this,
            policyFromSelection(spWake.selectedItemPosition, wake = true),
            policyFromSelection(spDay.selectedItemPosition, wake = false),
            // This screen has no hydration choice, so the stored one is kept.
            AppPrefs.defaultHydrationAlertPolicy(this)
        )
        AppPrefs.saveTutorialEnabled(this, swTutorial.isChecked)

        initialDefaultSoundUri = selectedDefaultSoundUri
        initialTheme = AppPrefs.appTheme(this)
        initialWakePolicy = AppPrefs.defaultWakeAlertPolicy(this)
        initialDayPolicy = AppPrefs.defaultDayAlertPolicy(this)
        initialTutorialEnabled = AppPrefs.tutorialEnabled(this)
    }

    private fun saveSettingsAndClose() {
        saveSettings()
        Toast.makeText(this, R.string.settings_saved, Toast.LENGTH_SHORT).show()
        setResult(RESULT_OK)
        finish()
    }

    /**
     * Compares the pending sound and each widget with its baseline; the background spinner and the
     * test tools are not checked.
     */
    private fun hasUnsavedChanges(): Boolean {
        return selectedDefaultSoundUri != initialDefaultSoundUri ||
            themeFromSelection(spTheme.selectedItemPosition) != initialTheme ||
            policyFromSelection(spWake.selectedItemPosition, wake = true) != initialWakePolicy ||
            policyFromSelection(spDay.selectedItemPosition, wake = false) != initialDayPolicy ||
            swTutorial.isChecked != initialTutorialEnabled
    }

    /**
     * The settings activity is not finished here, so the target opens on top of it. Cancel has no
     * listener and only closes the dialog, leaving both the screen and the pending choices as they
     * were.
     */
    private fun confirmBeforeLeaving(target: Intent) {
        if (!hasUnsavedChanges()) {
            startActivity(target)
            return
        }
        AlertDialog.Builder(this)
            .setTitle(R.string.settings_save_prompt_title)
            .setMessage(R.string.settings_save_prompt_message)
            .setPositiveButton(R.string.settings_save) { _, _ ->
                saveSettings()
                // Unlike saveSettingsAndClose, this path sets no result and keeps the activity on
                // the back stack.
                Toast.makeText(this, R.string.settings_saved, Toast.LENGTH_SHORT).show()
                startActivity(target)
            }
            .setNegativeButton(R.string.settings_discard) { _, _ ->
                startActivity(target)
            }
            .setNeutralButton(android.R.string.cancel, null)
            .show()
    }

    /**
     * Every navigation button goes through confirmBeforeLeaving, and a button missing from the
     * layout is skipped.
     */
    private fun wireSettingsNavigation() {
        findViewById<Button?>(R.id.navHome)?.setOnClickListener {
            confirmBeforeLeaving(Intent(this, HomeActivity::class.java))
        }
        findViewById<Button?>(R.id.navModes)?.setOnClickListener {
            confirmBeforeLeaving(Intent(this, ModesActivity::class.java))
        }
        findViewById<Button?>(R.id.navCalendar)?.setOnClickListener {
            confirmBeforeLeaving(Intent(this, CalendarActivity::class.java))
        }
        findViewById<Button?>(R.id.navTodo)?.setOnClickListener {
            confirmBeforeLeaving(Intent(this, TodoActivity::class.java))
        }
        findViewById<Button?>(R.id.navProgress)?.setOnClickListener {
            confirmBeforeLeaving(Intent(this, ProgressActivity::class.java))
        }
        findViewById<Button?>(R.id.navAlarm)?.setOnClickListener {
            confirmBeforeLeaving(Intent(this, AlarmHubActivity::class.java))
        }
    }

    private fun setSpinnerForPolicy(spinner: Spinner, policy: String, wake: Boolean) {
        spinner.setSelection(selectionFromPolicy(policy, wake))
    }

    // Wake spinner order: ring, vibrate, push, silent; day spinner order: vibrate, push, silent.
    private fun selectionFromPolicy(policy: String, wake: Boolean): Int {
        return if (wake) {
            when (policy) {
                "vibrate" -> 1
                "push" -> 2
                "silent" -> 3
                else -> 0
            }
        } else {
            when (policy) {
                "vibrate" -> 0
                "silent" -> 2
                else -> 1
            }
        }
    }

    /**
     * Inverse of selectionFromPolicy: wake index 3 gives "silent", day index 0 gives "vibrate",
     * and any other index falls back to "ring" for wake and "push" for day.
     */
    private fun policyFromSelection(index: Int, wake: Boolean): String {
        return when {
            wake && index == 1 -> "vibrate"
            wake && index == 2 -> "push"
            wake && index == 3 -> "silent"
            wake -> "ring"
            index == 0 -> "vibrate"
            index == 2 -> "silent"
            else -> "push"
        }
    }

    /**
     * The stored key is normalized before the lookup, and a key not found in orderedKeys selects
     * position 0.
     */
    private fun selectionFromTheme(theme: String): Int {
        val keys = ThemeManager.orderedKeys
        val index = keys.indexOf(ThemeManager.normalize(theme))
        return if (index < 0) 0 else index
    }

    /**
     * Any index outside orderedKeys, such as the -1 a spinner reports with nothing selected, gives
     * "svitanie".
     */
    private fun themeFromSelection(index: Int): String {
        val keys = ThemeManager.orderedKeys
        return if (index in keys.indices) keys[index] else "svitanie"
    }

    companion object {
        private const val MENU_ABOUT = 1
        private const val MENU_PERMISSIONS = 2
        /**
         * Bundle key that carries the pending sound URI from onSaveInstanceState into the next
         * onCreate.
         */
        private const val STATE_SELECTED_SOUND_URI = "selected_default_sound_uri"
    }
}
