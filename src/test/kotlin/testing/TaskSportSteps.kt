package testing

import android.content.ContentValues
import android.net.Uri
import androidx.fragment.app.Fragment
import calendarprovider.CalendarStandInProvider
import com.zm.common.BaseActivity
import com.zm.common.router.KueRouter
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** Steps of the task and sport tests (issues 9, 10). */
object TaskSportSteps {
    /** Drops the activities an earlier test of this sandbox left, launches the app and waits for its home screen. */
    fun home() {
        AppDriver.activities.clear()
        AppDriver.routes.clear()
        (BaseActivity::class.java.getDeclaredField("alive").apply { isAccessible = true }.get(null) as MutableList<*>).clear()
        BaseActivity.activity = null
        BaseActivity.context = null
        Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext")
            .apply { isAccessible = true }.set(null, RuntimeEnvironment.getApplication())
        AppDriver.launch()
        assertTrue("home", AppDriver.runUntil(60) { AppDriver.route() == "/app/index" })
    }

    /** Pushes [path] with [params] through the router and returns the page it shows. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Fragment> open(path: String, params: Map<String, Any?>? = null): T {
        KueRouter.push(path, params)
        assertTrue(path, AppDriver.runUntil { AppDriver.route() == path && KueRouter.currentFragment!!.isResumed })
        return KueRouter.currentFragment as T
    }

    /** The stand-in system calendar, holding one calendar with an event of each of [titles] (start 1000). */
    fun calendar(vararg titles: String): CalendarStandInProvider {
        val calendar = Robolectric.setupContentProvider(CalendarStandInProvider::class.java, "com.android.calendar")
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        resolver.insert(Uri.parse("content://com.android.calendar/calendars?caller_is_syncadapter=true&account_name=a&account_type=b"),
            ContentValues().apply { put("name", "a") })
        titles.forEach {
            resolver.insert(Uri.parse("content://com.android.calendar/events"), ContentValues().apply {
                put("calendar_id", 1L); put("title", it); put("dtstart", 1000L); put("dtend", 61000L); put("eventTimezone", "UTC")
            })
        }
        return calendar
    }
}
