/*
 * Checks that the package's launch intent points at WelcomeActivity. It then runs that activity
 * through Robolectric's full setup and requires the shared screenshot helper to produce a
 * non-empty file.
 */
package com.bratetra.scheduler

import com.bratetra.scheduler.ui.WelcomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/** The README's start command: launches the manifest's launcher activity and writes target/screens/start.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartAppTest {
    @Test
    fun launcherOpensWelcomeScreen() {
        val app = RuntimeEnvironment.getApplication()
        // The double-bang fails the test at once if no launcher entry exists. The same intent is
        // handed to the activity, so it starts with whatever the launcher would give it.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(WelcomeActivity::class.java.name, launch.component!!.className)
        val activity = Robolectric.buildActivity(WelcomeActivity::class.java, launch).setup().get()
        assertTrue(screenshot(activity, "start").length() > 0)
    }
}
