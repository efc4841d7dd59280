package testing

import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import app.MyApplication
import app.device.DeviceUtils
import com.mx.fenvivia.module.mine.viewmodel.UserInfoViewModel
import com.zm.common.router.KueRouter
import com.zm.module.walk.MainActivity
import com.zm.module.walk.R
import com.zm.module.walk.vip.VipFragment
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Steps of the VIP page and payment tests: the walk module's screen, its pages, and the page's bridge calls. */
object PaySteps {
    private var controller: ActivityController<MainActivity>? = null

    /** Closes the walk module's screen as Android does, so its pages leave the app-wide event buses. */
    fun close() {
        controller?.pause()?.stop()?.destroy()
        controller = null
    }

    /**
     * As the app starts: init (pay SDK) and a tourist user, then the walk module's screen with its remote
     * control page (which follows the VIP status). [open] then opens the VIP page; returns it.
     */
    fun openVip(open: (MainActivity) -> Unit): VipFragment {
        val app = RuntimeEnvironment.getApplication() as MyApplication
        app.init()
        assertTrue(UserInfoViewModel.getRepository().initUserTemp())
        assertTrue(AppDriver.runUntil { DeviceUtils.getQid().isNotEmpty() }) // the init's registration done
        val c = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup()
        controller = c
        val activity = c.get()
        activity.findViewById<View>(R.id.btn1).performClick()
        assertTrue(AppDriver.runUntil { AppDriver.route() == "/module_walk/index" })
        open(activity)
        assertTrue(AppDriver.runUntil { AppDriver.route() == "/module_walk/vip" && (KueRouter.currentFragment as Fragment).isResumed })
        return KueRouter.currentFragment as VipFragment
    }

    /** What the page's dsBridge.call(method, arg) gets back: {"code":0,"data":result}. */
    fun call(page: VipFragment, method: String, arg: Any? = null): JSONObject {
        val bridge = shadowOf(page.webView).getJavascriptInterface("_dsbridge")
        val m = bridge.javaClass.getMethod("call", String::class.java, String::class.java).apply { isAccessible = true }
        return JSONObject(m.invoke(bridge, method, JSONObject().put("data", arg ?: "").toString()) as String)
    }
}
