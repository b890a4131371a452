/*
 * Checks that lowering today's task total below the number of stored completed keys also lowers
 * the completed count.
 */
package com.bratetra.scheduler.data

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppPrefsRulesTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun refreshingTotalsCapsCompletedTasksAtTheNewTotal() {
        // Three keys are marked done in block blk against a total of 3, so refreshing to 2 must
        // cap both figures at 2.
        listOf("a", "b", "c").forEach { AppPrefs.setTaskCompletedToday(app, "blk", it, true, 3) }
        // The schedule now has only two tasks, while three keys stay stored.
        AppPrefs.refreshTaskTotalsForToday(app, 2)
        val today = AppPrefs.dailyStats(app).single()
        assertEquals(2, today.taskTotal)
        assertEquals(2, today.taskCompleted)
    }
}
