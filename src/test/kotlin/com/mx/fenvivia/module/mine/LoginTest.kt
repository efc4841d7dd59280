/*
 * Drives the Mine module's login chooser, WeChat login and binding, phone login and binding, and
 * the my-centre page, using the MineTest helpers. Each test opens home, then sets up as needed
 * with installWeChat, a member, or server users. Results are read from routes, toasts,
 * Constants.IS_TOURIST, LoginEvent and server hit counts.
 */
package com.mx.fenvivia.module.mine

import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import com.mx.fenvivia.module.mine.component.DeleteTipsDialog
import configs.*
import event.login.LoginEvent
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import server.*
import testing.AppDriver
import testing.mine.*

/** Jobs 2-4: the login chooser and WeChat login, phone login and binding, my centre and WeChat binding. */
class LoginTest : MineTest() {
    // Opens the chooser and sets the consent box before any tap, since the unticked case must only
    // toast.
    private fun chooser(consent: Boolean) = open("/module_mine/index/login").also { it.v<CheckBox>(R.id.check_view).isChecked = consent }

    /** Sends a code to [phone] and submits [code] or the one the stand-in issued. */
    private fun phone(phone: String, code: String? = null) {
        type(R.id.et_input_phone, phone)
        tap(R.id.button_send_code)
        // Waits for the server to hold a code and for the send button to show its countdown text.
        // This keeps the code from being typed before it is issued.
        until { MineRoutes.smsCode(phone) != null && top().v<TextView>(R.id.button_send_code).text.startsWith("重发(") }
        // With no code given, the one the server issued for this phone is typed.
        type(R.id.et_input_safe, code ?: MineRoutes.smsCode(phone)!!)
        tap(R.id.button_login)
    }

    @Test
    fun untickedConsentOnlyToasts() {
        home()
        installWeChat()
        chooser(false)
        tap(R.id.login_by_wx)
        tap(R.id.button_login)
        // No activity is started, so nothing is handed to WeChat without consent.
        assertNull(shadowOf(getApplication()).nextStartedActivity)
        toasted("请阅读并同意《用户协议》和《隐私政策》")
        assertEquals("/module_mine/index/login", AppDriver.route())
    }

    @Test
    fun agreementAndPhoneLoginPages() {
        home()
        val login = chooser(true)
        tap(R.id.show_user, login)
        assertEquals(H5.USER_AGREEMENT, shown("/module_mine/index/secrets").requireArguments().getString("url"))
        tap(R.id.button_login, login)
        shown("/module_mine/index/phonelogin")
    }

    /** SendAuth; WeChat's answer through WXEntryActivity; token exchange and common/login/wx; the page goes back. */
    @Test
    fun wechatLogin() {
        home()
        installWeChat()
        open("/module_mine/index")
        chooser(true)
        tap(R.id.login_by_wx)
        // The login request is told apart by this value, while binding yields app_xxykq_bind.
        assertEquals("app_xxykq", answerWeChat("c1"))
        until { AppDriver.route() == "/module_mine/index" && !Constants.IS_TOURIST }
        // Exactly one common/login/wx call, so the answer is exchanged only once.
        assertEquals(1, hits("common/login/wx"))
    }

    @Test
    fun wechatAbsentToasts() {
        home()
        chooser(true)
        tap(R.id.login_by_wx)
        toasted("您还未安装微信客户端")
    }

    @Test
    fun phoneLogin() {
        home()
        open("/module_mine/index")
        open("/module_mine/index/phonelogin")
        phone("13800000002")
        until { AppDriver.route() == "/module_mine/index" && !Constants.IS_TOURIST }
    }

    /** A member binds the phone (common/bind/phone, answered with a message), then the home screen shows. */
    @Test
    fun phoneBinding() {
        // For a member, the phone page is titled for binding. A successful code returns to
        // /app/index and stores the phone on that user.
        home()
        member()
        assertEquals("绑定手机", open("/module_mine/index/phonelogin").v<TextView>(R.id.text_title).text)
        phone("13800000003")
        until { AppDriver.route() == "/app/index" }
        assertEquals("13800000003", CommonRoutes.users.values.first { it.member == 1 }.phone)
    }

    @Test
    fun badPhoneAndBadCode() {
        home()
        // Pre-set to false, so any posted logged-in state would show in the last check.
        LoginEvent.value = false
        open("/module_mine/index/phonelogin")
        // A seven-digit number is refused on the device, before common/send_code_check is ever
        // hit.
        type(R.id.et_input_phone, "1380000")
        tap(R.id.button_send_code)
        toasted("请输入正确的手机号")
        assertEquals(0, hits("common/send_code_check"))
        // The wrong code "0000" keeps the page open and the user a tourist.
        phone("13800000004", "0000")
        toasted("登录失败，验证码错误")
        assertEquals("/module_mine/index/phonelogin", AppDriver.route())
        assertTrue(Constants.IS_TOURIST)
        assertEquals(false, LoginEvent.value) // a failed login posts no logged-in state
    }

    @Test
    fun deletedAccountShowsTips() {
        home()
        // A server user with this phone marked deleted makes the login show DeleteTipsDialog
        // instead of logging in.
        CommonRoutes.newUser("old").also { it.phone = "13800000005"; it.deleted = 1 }
        open("/module_mine/index/phonelogin")
        phone("13800000005")
        dialog<DeleteTipsDialog>()
        assertTrue(Constants.IS_TOURIST)
    }

    /** My centre: common/user mapped to rows; the WeChat row binds through WeChat and common/bind/wx. */
    @Test
    fun myCenterBindsWechat() {
        home()
        member()
        installWeChat()
        val page = open("/module_mine/index/mycenter")
        val rows = page.v<RecyclerView>(R.id.recycler_mine)
        // findViewHolderForAdapterPosition is null until the row is laid out, and the null text
        // keeps until polling.
        fun right(row: Int) = rows.findViewHolderForAdapterPosition(row)?.itemView?.findViewById<TextView>(R.id.tv_right)?.text
        until { right(4) == "未绑定" }
        assertEquals(Constants.UID, right(2))
        // Row 4 is the WeChat row, and row 2 shows the UID.
        tap(R.id.recycler_mine, page, 4)
        assertEquals("app_xxykq_bind", answerWeChat("b1"))
        until { right(4) == "已绑定" }
        assertEquals(1, hits("common/bind/wx"))
    }
}
