/*
 * Calls PayJs.doPay on the VIP page through the page's JavaScript bridge and follows the payment.
 * The PayDialog tagged "pay" appears, common/order/submit creates an order, the pay kit gets a
 * request carrying the order number, and common/order/query follows about five seconds later.
 * Server state is set through PayRoutes and MineRoutes; the tests check the dialog's shown group,
 * VIP status and the success notifications.
 */
package selviria.pay.core

import android.view.View
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Observer
import app.MyApplication
import com.zm.common.Kue
import com.zm.module.walk.vip.VipFragment
import configs.TokenHelper
import configs.getSp
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import pay.sdk.internal.PaySuccessEvent
import paykit.api.core.PayClient
import paykit.api.core.alipay.AliPayParams
import server.*
import testing.AppDriver.route
import testing.AppDriver.runUntil
import testing.AppTestRunner
import testing.PaySteps

/** PayJs.doPay from the VIP page: PayDialog, common/order/submit, the pay kit, common/order/query 5 s later. */
@RunWith(AppTestRunner::class)
class PayTest {
    private lateinit var page: VipFragment

    @Before
    fun openPage() {
        // The routes' orders and users and the pay kit's recorded requests live in statics shared
        // across tests, so each test starts them empty; btn2 opens the VIP page.
        CommonRoutes.reset(); MineRoutes.reset(); PayRoutes.reset(); PayClient.requests.clear()
        page = PaySteps.openVip { it.findViewById<View>(com.zm.module.walk.R.id.btn2).performClick() }
    }

    @After
    fun close() = PaySteps.close()

    /** The page pays [price] by [payWay] (on the main thread, as the bridge call must run). */
    private fun pay(payWay: Int, price: Double = 12.0): PayDialog {
        // Order type 1, id 2, at the given price; the runUntil below waits up to 20 s for the
        // dialog to have a view.
        PaySteps.call(page, "doPay", JSONObject().put("order_type", 1).put("order_type_id", 2)
            .put("title_body", "会员月卡").put("from", "vip").put("price", price).put("pay_way", payWay))
        var dialog: PayDialog? = null
        assertTrue(runUntil { dialog = page.childFragmentManager.findFragmentByTag("pay") as? PayDialog; dialog?.view != null })
        return dialog!!
    }

    private fun shown(dialog: PayDialog, id: Int) = dialog.requireView().findViewById<Group>(id).visibility == View.VISIBLE

    /**
     * Either flag counts, so a negative check needs both the stored is_vip and the in-memory flag
     * to be false.
     */
    private fun vipGranted() = getSp(Kue.kue).getBoolean("is_vip", false) || MyApplication.isVip

    private fun paySuccessUpdates() = page.webView!!.handlerCalls.count { it[0] == "paySuccessUpdate" }

    @Test
    fun unpaidOrderEndsInFailGroupWithNothingGranted() {
        val dialog = pay(3)
        assertTrue(runUntil { PayClient.requests.size == 1 })
        val order = PayRoutes.lastOrder!!
        assertTrue((PayClient.requests[0] as AliPayParams).orderInfo.contains(order.orderNo))
        assertTrue(shown(dialog, R.id.pay_ing_group))
        val queries = { AppServer.requests("common/order/query").count { it.param("order_no") == order.orderNo } }
        // The order is never marked paid, so the delayed query ends in the fail group.
        assertEquals(0, queries()) // asked 5 s later
        assertTrue(runUntil { queries() == 1 && shown(dialog, R.id.pay_fail_group) })
        // Runs two more seconds so that a late success update or VIP grant would still be seen.
        runUntil(2) { false }
        assertEquals(0, paySuccessUpdates())
        assertFalse(vipGranted())
    }

    @Test
    fun paidOrderEndsInSuccessAndVip() {
        val prices = mutableListOf<Float>()
        val observer = Observer<Float> { prices += it }
        PaySuccessEvent.observeForever(observer)
        val dialog = pay(3)
        assertTrue(runUntil { PayClient.requests.size == 1 })
        // With the order paid and the user VIP on the server, the delayed query succeeds.
        PayRoutes.markPaid(PayRoutes.lastOrder!!.orderNo)
        MineRoutes.markVip(TokenHelper.getTokenWithoutBearer(RuntimeEnvironment.getApplication()))
        assertTrue(runUntil { shown(dialog, R.id.pay_success_group) && paySuccessUpdates() == 1 })
        PaySuccessEvent.removeObserver(observer)
        assertEquals(listOf(12f), prices)
        assertTrue(runUntil { getSp(Kue.kue).getBoolean("is_vip", false) && MyApplication.isVip })
        dialog.requireView().findViewById<View>(R.id.pay_dialog_success_close).performClick()
        assertTrue(runUntil { route() == "/module_walk/index" })
    }

    @Test
    fun closingTheDialogBeforeTheQueryCancelsIt() {
        val dialog = pay(3)
        assertTrue(runUntil { PayClient.requests.size == 1 })
        dialog.dismiss()
        // Seven seconds pass the five-second delay, so a query still scheduled after dismiss would
        // have been logged.
        runUntil(7) { false }
        assertEquals(0, AppServer.requests("common/order/query").count { it.param("order_no") == PayRoutes.lastOrder!!.orderNo })
    }

    @Test
    fun orderSubmitErrorShowsFailGroup() {
        // The server rejects a zero price at submit, so no order is kept and the pay kit is never
        // called.
        val dialog = pay(3, price = 0.0)
        assertTrue(runUntil { shown(dialog, R.id.pay_fail_group) })
        assertEquals("订单金额错误", ShadowToast.getTextOfLatestToast())
        assertTrue(PayClient.requests.isEmpty() && PayRoutes.orders.isEmpty())
    }

    @Test
    fun wechatAbsentShowsFailGroupWithoutOrder() {
        // pay_way 1 needs WeChat, which the test device lacks, so the dialog fails at once with no
        // order.
        val dialog = pay(1)
        assertTrue(shown(dialog, R.id.pay_fail_group))
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast())
        assertNull(PayRoutes.lastOrder)
    }
}
