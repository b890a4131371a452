/*
 * Drives the onboarding flow and the permissions screen under Robolectric, checking which intents
 * each screen starts and what AppPrefs records. The first test follows the launcher intent from
 * WelcomeActivity to PermissionsActivity to HomeActivity, then launches again to see the welcome
 * screen forward straight to home once onboarding is marked complete. The second opens
 * PermissionsActivity on its own, checks the intent behind each settings button, and checks that
 * Done there only closes the screen. The third grants a runtime permission on the shadow
 * application and cycles the activity through pause and resume so the status text is read again.
 */
package com.bratetra.scheduler.ui

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import com.bratetra.scheduler.R
import com.bratetra.scheduler.data.AppPrefs
import com.bratetra.scheduler.screenshot
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PermissionsActivityTest {
    /**
     * Robolectric gives each test a fresh application, so the onboarding flag starts unset in
     * every test.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun onboardingRunsOnceThenHomeOpensDirectly() {
        // The !! fails the test at once if the manifest declares no launcher activity; the same
        // intent is reused for the second launch at the end.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java, launch).setup().get()
        // On a first run the welcome screen must stay open rather than forward to home.
        assertFalse(welcome.isFinishing)
        screenshot(welcome, "welcome")
        val eula = welcome.findViewById<TextView>(R.id.tvWelcomeEula)
        // single() requires exactly one clickable span in the EULA text; none or several fail the
        // test.
        val link = (eula.text as Spanned).getSpans(0, eula.text.length, ClickableSpan::class.java).single()
        assertEquals("EULA", eula.text.substring((eula.text as Spanned).getSpanStart(link), (eula.text as Spanned).getSpanEnd(link)))
        link.onClick(eula)
        // nextStartedActivity pops the oldest recorded start, so the EULA link's VIEW intent has
        // to be taken here before the Get started click is read.
        assertEquals(Intent.ACTION_VIEW, shadowOf(welcome).nextStartedActivity.action)
        welcome.findViewById<TextView>(R.id.btnGetStarted).performClick()
        val toPermissions = shadowOf(welcome).nextStartedActivity
        assertEquals(PermissionsActivity::class.java.name, toPermissions.component!!.className)

        // Building the screen from the intent the welcome screen sent keeps whatever that intent
        // carries; the second test builds it with no intent, and there Done behaves differently.
        val permissions = Robolectric.buildActivity(PermissionsActivity::class.java, toPermissions).setup().get()
        screenshot(permissions, "permissions")
        permissions.findViewById<TextView>(R.id.btnPermDone).performClick()
        assertEquals(HomeActivity::class.java.name, shadowOf(permissions).nextStartedActivity.component!!.className)
        assertTrue(permissions.isFinishing)
        // Completing the permissions step inside onboarding is what sets the flag the next launch
        // checks.
        assertTrue(AppPrefs.onboardingCompleted(app))

        // Same launch intent as before, but with the flag now set the welcome screen starts home
        // and finishes immediately.
        val again = Robolectric.buildActivity(WelcomeActivity::class.java, launch).setup().get()
        assertEquals(HomeActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
        assertTrue(again.isFinishing)
    }

    @Test
    fun eachButtonOpensItsSettingsScreenAndDoneOutsideOnboardingOnlyCloses() {
        // No intent is passed, so the screen runs outside onboarding.
        val activity = Robolectric.buildActivity(PermissionsActivity::class.java).setup().get()
        // Every button in the list below expects this package URI as its data; the notifications
        // button is checked separately.
        val packageUri = Uri.parse("package:${app.packageName}")
        listOf(
            R.id.btnPermExactAlarm to Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
            R.id.btnPermFullScreenIntent to Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT,
            R.id.btnPermOverlay to Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
            R.id.btnPermBattery to Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
            R.id.btnPermAppDetails to Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
        ).forEach { (button, action) ->
            activity.findViewById<TextView>(button).performClick()
            // Each click's intent is popped in turn, so a button that starts nothing or starts two
            // screens shows up as a mismatch.
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(action, started.action)
            assertEquals(packageUri, started.data)
        }
        // Notification settings identify the app through the EXTRA_APP_PACKAGE extra, not a data
        // URI.
        activity.findViewById<TextView>(R.id.btnPermNotifications).performClick()
        val notifications = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notifications.action)
        assertEquals(app.packageName, notifications.getStringExtra(Settings.EXTRA_APP_PACKAGE))

        // Outside onboarding, Done finishes without starting home and leaves the onboarding flag
        // unset.
        activity.findViewById<TextView>(R.id.btnPermDone).performClick()
        assertTrue(activity.isFinishing)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(AppPrefs.onboardingCompleted(app))
    }

    @Test
    fun statusShowsAGrantedPermissionAfterReturning() {
        // The controller is kept, not just the activity, so the lifecycle can be driven later in
        // the test.
        val controller = Robolectric.buildActivity(PermissionsActivity::class.java).setup()
        val status = controller.get().findViewById<TextView>(R.id.tvPermStatus)
        val denied = app.getString(R.string.permissions_status_fix)
        val granted = app.getString(R.string.permissions_status_ok)
        // The notification permission starts ungranted, so the status line opens with its label
        // followed by the "fix" text.
        assertTrue(status.text.startsWith("Upozornenia: $denied"))
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The test expects the pause and resume cycle to rebuild the status text; the view is read
        // again from the same reference.
        controller.pause().resume()
        assertTrue(status.text.startsWith("Upozornenia: $granted"))
    }
}
