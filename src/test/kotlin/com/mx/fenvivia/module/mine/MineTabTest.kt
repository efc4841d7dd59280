package com.mx.fenvivia.module.mine

import android.view.View
import android.widget.TextView
import configs.*
import org.junit.Assert.*
import org.junit.Test
import server.*
import testing.mine.*

/** Job 1: the Mine tab of a tourist and of a member. */
class MineTabTest : MineTest() {
    /** Tourist: login button; the upsell opens the VIP page (comefrom 3); the rows 我的客服 and 设置. */
    @Test
    fun touristTab() {
        home()
        val tab = open("/module_mine/index")
        until { tab.v<View>(R.id.btn_login).visibility == View.VISIBLE }
        assertEquals(View.GONE, tab.v<View>(R.id.txt_username).visibility)
        assertEquals("恭喜您", tab.v<TextView>(R.id.tv_title1).text)
        tap(R.id.iv_vip_status, tab)
        assertEquals(3, shown("/module_walk/vip").requireArguments().getInt("comefrom"))
        tap(R.id.recycler_mine, tab, 0)
        assertEquals(H5.SERVICE_URL, shown("/module_task/index").requireArguments().getString("url"))
        tap(R.id.recycler_mine, tab, 1)
        shown("/module_mine/index/setting")
    }

    /** Member: the name instead of the login button, the VIP card from fetchVipInfo. */
    @Test
    fun memberTab() {
        home()
        member()
        MineRoutes.markVip(Constants.UID)
        val tab = open("/module_mine/index")
        until { tab.v<TextView>(R.id.tv_title1).text == "会员有效期：2099-12-31" }
        assertEquals(View.GONE, tab.v<View>(R.id.btn_login).visibility)
        assertEquals(CommonRoutes.users.values.first { it.member == 1 }.user_name, tab.v<TextView>(R.id.txt_username).text)
    }
}
