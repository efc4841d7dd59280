package app.reminder

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import testing.AppTestRunner
import testing.TaskSportSteps

/**
 * ReminderHelper against the stand-in calendar. Its blank "" strings (id column, account name) stay blank, so
 * addReminder stops at the calendar insert (no account) or at reading the calendar id, updateReminderTime at its
 * query (column "" refused) and deleteReminder at the id of a matching event: a delete of a title no event has completes.
 */
@RunWith(AppTestRunner::class)
class ReminderHelperTest {
    @Test
    fun deleteReminderLeavesEventsOfOtherTitles() {
        val calendar = TaskSportSteps.calendar("B")
        ReminderHelper.deleteReminder(RuntimeEnvironment.getApplication(), "A")
        assertEquals(listOf("B"), calendar.rows("events").map { it["title"] })
    }
}
