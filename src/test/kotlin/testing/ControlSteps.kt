package testing

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zm.common.router.KueRouter
import com.zm.module.walk.core.InfraredDeviceHelper as IR
import com.zm.module.walk.data.InfraredDeviceInfo
import org.junit.After
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowToast

/** Steps of the tele-control tests (walk module), which extend this class. */
abstract class ControlSteps {
    /** Destroys the test's activities, so their pages stop answering the app's events in later tests. */
    @After
    fun leaveActivities() {
        AppDriver.leave()
        runUntil(1) { false }
    }

    /** The home screen, with the IR devices an earlier test kept in memory forgotten. */
    fun home() {
        AppDriver.launch()
        assertTrue(runUntil(60) { AppDriver.route() == "/app/index" })
        IR.getInfraredDeviceList().toList().forEach { IR.removeDevice(it) {} }
        runUntil(1) { current() == null }
    }

    /** Saves a device as the edit screen does (it becomes current). */
    fun addDevice(code: Int, model: String, alias: String, type: String) {
        IR.saveDeviceInfo(false, InfraredDeviceInfo.generateInfo(null, code, model, alias, type, "默认")) {}
        runUntil(2) { current()?.alias == alias }
    }

    fun current() = IR.mCurrentDeviceInfo.value
    fun runUntil(seconds: Int = 10, done: () -> Boolean) = AppDriver.runUntil(seconds, done)
    fun waitRoute(path: String) = runUntil { AppDriver.route() == path }
    fun toast() = ShadowToast.getTextOfLatestToast()?.toString()
    fun waitToast(text: String) = runUntil { toast() == text }

    fun open(path: String, params: Map<String, Any?>? = null) {
        KueRouter.push(path, params)
        assertTrue(waitRoute(path))
    }

    /** The view [id] of the page on top. */
    fun <T : View> view(id: Int): T = KueRouter.currentFragment!!.requireView().findViewById(id)

    fun tap(id: Int) = click(view(id))

    /** Clicks row [position] of the list [id] of the page on top, once it is laid out. */
    fun tapRow(id: Int, position: Int) {
        val list = view<RecyclerView>(id)
        assertTrue(runUntil { list.findViewHolderForAdapterPosition(position) != null })
        click(list.findViewHolderForAdapterPosition(position)!!.itemView)
    }

    private fun click(v: View) {
        v.performClick()
        runUntil(1) { false }
    }
}
