package testing

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.test.platform.app.InstrumentationRegistry
import com.mx.fenvivia.StartActivity
import com.zm.common.BaseActivity
import com.zm.common.router.KueRouter
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** Drives the app as Android would: starts the activities it asks for and runs its main looper. */
object AppDriver {
    /** The activities started so far, newest last. */
    val activities = ArrayList<Activity>()

    /** The path of each routed page created so far (BaseActivity tags its pages with their path), in order. */
    val routes = ArrayList<String>()

    /** Runs the main looper (and the app's clock) in small steps until [done] or [seconds] of real time pass. */
    fun runUntil(seconds: Int = 20, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
            startPending()
            if (done()) return true
            Thread.sleep(20)
        }
        return done()
    }

    /** Starts each activity the app has asked Android to start. */
    fun startPending() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            val intent = app.nextStartedActivity ?: return
            @Suppress("UNCHECKED_CAST")
            start(Class.forName(intent.component?.className ?: return) as Class<Activity>, intent)
        }
    }

    /** Starts [cls] with [intent], keeping the routes of the pages it shows. */
    fun <T : Activity> start(cls: Class<T>, intent: Intent): T {
        val controller = Robolectric.buildActivity(cls, intent)
        (controller.get() as? FragmentActivity)?.supportFragmentManager?.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) {
                f.tag?.takeIf { it.startsWith("/") }?.let { routes += it }
            }
        }, false)
        return controller.setup().get().also { activities += it }
    }

    /**
     * Destroys the activities an earlier test left: the app's statics (LiveEventBus, the router) outlive a
     * test in the same sandbox, and pages left alive would still answer the next test's events.
     */
    fun leave() {
        val ins = InstrumentationRegistry.getInstrumentation()
        activities.asReversed().filter { !it.isDestroyed }.forEach { a ->
            a.finish()
            runCatching { ins.callActivityOnPause(a); ins.callActivityOnStop(a); ins.callActivityOnDestroy(a) }
        }
        activities.clear()
        routes.clear()
    }

    /** Launches StartActivity as a tap on the launcher icon does (after leaving an earlier test's activities). */
    fun launch(): StartActivity {
        leave()
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        intent.sourceBounds = Rect(0, 0, 100, 100)
        return start(StartActivity::class.java, intent)
    }

    /** The route shown on top of the current activity. */
    fun route(): String? = if (BaseActivity.activity == null) null else KueRouter.getCurrentLocation()
}
