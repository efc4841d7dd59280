package testing.mine

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.mx.fenvivia.module.mine.viewmodel.UserInfoViewModel
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.zm.common.BaseActivity
import com.zm.common.router.KueRouter
import configs.Constants
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.AppServer
import server.CommonRoutes
import server.MineRoutes
import testing.AppDriver
import testing.AppTestRunner

private val app get() = RuntimeEnvironment.getApplication()

/** Base of the mine tests: resets the server objects they use and its request log before each test. */
@RunWith(AppTestRunner::class)
abstract class MineTest {
    @Before
    fun reset() { CommonRoutes.reset(); MineRoutes.reset(); AppServer.received.clear() }
}

fun home() {
    AppDriver.launch()
    until(60) { AppDriver.route() == "/app/index" }
}

fun top(): Fragment = KueRouter.currentFragment!!

fun open(path: String, params: Map<String, Any?> = emptyMap()): Fragment {
    KueRouter.push(path, params)
    return shown(path)
}

fun shown(path: String): Fragment {
    until { AppDriver.route() == path && top().isResumed }
    return top()
}

fun <T : View> Fragment.v(id: Int): T = requireView().findViewById(id)

/** Taps view [id] of [page] (its list's [row] if given); started activities stay pending. */
fun tap(id: Int, page: Fragment = top(), row: Int = -1) {
    AppDriver.runUntil(1) { false }
    val v = page.v<View>(id)
    (if (row < 0) v else (v as RecyclerView).findViewHolderForAdapterPosition(row)!!.itemView).performClick()
}

fun type(id: Int, text: String) = top().v<EditText>(id).setText(text)

fun toasted(text: String) = until { ShadowToast.getTextOfLatestToast()?.contains(text) == true }

fun until(seconds: Int = 20, done: () -> Boolean) {
    if (!AppDriver.runUntil(seconds, done)) throw AssertionError("not reached, at ${AppDriver.route()}")
}

fun hits(path: String) = AppServer.requests(path).size

/** The dialog of class [T] the current activity shows, once its view exists. */
inline fun <reified T : Fragment> dialog(): T {
    val shown = { BaseActivity.activity.supportFragmentManager.fragments.firstOrNull { it is T && it.view != null } as T? }
    until { shown() != null }
    return shown()!!
}

/** Logs [phone] in as a member through the app's phone login. */
fun member(phone: String = "13800000001") {
    val repository = UserInfoViewModel.getRepository()
    repository.sendCode(phone)
    until { MineRoutes.smsCode(phone) != null }
    repository.phoneLogin(phone, MineRoutes.smsCode(phone)!!)
    until { !Constants.IS_TOURIST }
}

/** Installs WeChat (the app's API does not check its signature). */
fun installWeChat() = shadowOf(app.packageManager).installPackage(PackageInfo().apply {
    packageName = "com.tencent.mm"
    applicationInfo = ApplicationInfo().also { it.packageName = packageName }
})

/** WeChat's answer to the SendAuth just sent: [code] and its state to WXEntryActivity through the SDK's channel; returns the state. */
fun answerWeChat(code: String): String {
    val sent = shadowOf(app).nextStartedActivity
    assertEquals("com.tencent.mm", sent?.component?.packageName)
    val resp = SendAuth.Resp().also { it.code = code; it.state = sent.getStringExtra("_wxapi_sendauth_req_state") }
    MMessageActV2.send(app, MMessageActV2.Args().also {
        it.targetPkgName = app.packageName
        it.targetClassName = "com.mx.fenvivia.wxapi.WXEntryActivity"
        it.content = "weixin://sendresp"
        it.bundle = Bundle().also { b -> resp.toBundle(b); b.putString("wx_token_key", "com.tencent.mm.openapi.token") }
    })
    return resp.state
}
