/*
 * Opens the mine browser page and calls its native JS handlers as the page would, checking each
 * answer and side effect. page() stores the WVJBWebView that call() needs, so page() must run
 * first. call() waits a fixed second and returns whatever the callback delivered, or null. The
 * navigation test covers back handling before and after a page has loaded.
 */
package com.mx.fenvivia.module.mine

import android.Manifest
import android.content.ClipboardManager
import android.view.View
import com.zm.common.*
import component.ExchangeDialog
import configs.*
import livedata.CoinInfoLiveData
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import testing.AppDriver
import testing.mine.*
import wendu.webviewjavascriptbridge.WVJBWebView

/** Job 7: the mine web page (/module_mine/browser) and the JS handlers as the page calls them. */
class MineWebViewTest : MineTest() {
    private lateinit var web: WVJBWebView

    /**
     * no_bar true hides the app bar, and "st" is passed as given.
     */
    private fun page() = open("/module_mine/browser", mapOf("url" to URL, "st" to "7", "no_bar" to true)).also { web = it.v(R.id.webview) }

    /** Calls the native handler [name] as the page does and returns its answer. */
    private fun call(name: String, data: String? = null): Any? {
        var answer: Any? = null
        web.callFromPage(name, data, object : WVJBWebView.WVJBResponseCallback<Any?> {
            override fun onResult(data: Any?) { answer = data }
        })
        // Runs the app for a full second so that an answer delivered later still arrives.
        AppDriver.runUntil(1) { false }
        return answer
    }

    @Test
    fun pageAndHandlers() {
        home()
        val page = page()
        // The page url is loaded with ?goindex=true appended.
        assertEquals("$URL?goindex=true", shadowOf(web).lastLoadedUrl)
        assertEquals(View.GONE, page.v<View>(R.id.app_bar).visibility)
        assertEquals("1", call("setValue", """{"key":"k","value":"v"}"""))
        assertEquals("v", call("getValue", """{"key":"k"}"""))
        // the page's values stay apart from the app's own
        Kue.kue.getSp().edit().putString("n", "app").commit()
        // A key set only in the app's own preferences reads "-1" here. "k" written by the page is
        // absent from the app's own preferences.
        assertEquals("-1", call("getValue", """{"key":"n"}"""))
        assertNull(Kue.kue.getSp().getString("k", null))
        assertEquals("1", call("copyText", """{"text":"abc"}"""))
        assertEquals("abc", (page.requireContext().getSystemService(ClipboardManager::class.java)).primaryClip!!.getItemAt(0).text)
        assertEquals(false, call("checkLogin"))
        // The handler stores the value multiplied by 1000: "100" becomes 100000, under
        // FREE_AD_TICKET_ plus the UID.
        assertEquals("1", call("saveFreeAdTicketTimestamp", """{"ticketTimestamp":"100"}"""))
        assertEquals(100000L, Kue.kue.getSp().getLong("FREE_AD_TICKET_" + Constants.UID, 0))
        val info = JSONObject(call("getEquipmentInformation") as String)
        assertEquals(TokenHelper.getToken(BaseApplication.app), info.getString("token"))
        val coins = CoinInfoLiveData.value
        assertEquals("1", call("updateBalance", """{"balance":5}"""))
        // The balance update must change CoinInfoLiveData.
        until { CoinInfoLiveData.value != coins }
        assertEquals("1", call("requestPermissions"))
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(BaseActivity.activity).lastRequestedPermission.requestedPermissions[0])
        // showDialog answers the Int 1, not the string "1", and shows an ExchangeDialog.
        assertEquals(1, call("showDialog", """{"headerHtml":"<b>5</b>"}"""))
        dialog<ExchangeDialog>()
        assertEquals("1", call("refreshAndClear"))
    }

    /** pushUri opens its route; back on an h5 page asks the page's clickBack ("0": go back); goBack leaves. */
    @Test
    fun navigationHandlers() {
        home()
        page()
        // pushUri opens its route, and one back returns to the browser.
        call("pushUri", """{"url":"/module_mine/index/help"}""")
        shown("/module_mine/index/help")
        BaseActivity.activity.onBackPressed()
        shown("/module_mine/browser")
        BaseActivity.activity.onBackPressed()
        // The second back asks the page's clickBack, and an answer of "0" leaves to /app/index.
        assertEquals(true, web.answerFromPage("clickBack", "0"))
        shown("/app/index")
        page()
        call("goBack")
        shown("/app/index")
        // back before any page has loaded leaves
        open("/module_mine/browser")
        BaseActivity.activity.onBackPressed()
        shown("/app/index")
    }

    companion object {
        const val URL = "https://h5.webapp.example/page"
    }
}
