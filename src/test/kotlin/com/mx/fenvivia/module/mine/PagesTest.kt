/*
 * Checks the Mine module's static pages: about, secrets as a page and as an activity, help and
 * agreement. Each test opens home, pushes a route, then reads the title text or the url the
 * WebView last loaded. aboutAndSecrets also follows back navigation and the UserAgreementLiveData
 * it posts.
 */
package com.mx.fenvivia.module.mine

import android.webkit.WebView
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.children
import com.mx.fenvivia.module.mine.component.SecretsActivity
import com.zm.common.BaseActivity
import com.zm.common.router.KueRouter
import configs.*
import livedata.UserAgreementLiveData
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import testing.AppDriver
import testing.mine.*

/** Job 5: about, secrets (page and activity), help and agreement pages. */
class PagesTest : MineTest() {
    /** About shows the version; its privacy link opens the secrets page on that url; back posts UserAgreementLiveData; about's back arrow leaves it. */
    @Test
    fun aboutAndSecrets() {
        home()
        val about = open("/module_mine/index/about")
        assertEquals(Constants.VERSION, about.v<TextView>(R.id.text_version).text)
        tap(R.id.text_privacy_policy, about)
        val web = shown("/module_mine/index/secrets").v<WebView>(R.id.contentView)
        assertEquals(H5.PRIVACE_POLICY, shadowOf(web).lastLoadedUrl)
        // Reset to false, so only a post made by going back can make the wait below succeed.
        UserAgreementLiveData.pageClosed.value = false
        BaseActivity.activity.onBackPressed()
        until { AppDriver.route() == "/module_mine/index/about" && UserAgreementLiveData.pageClosed.value == true }
        // single() needs the toolbar to hold exactly one ImageButton, the back arrow, and tapping
        // it leaves about for home.
        about.v<Toolbar>(R.id.toolbar).children.filterIsInstance<ImageButton>().single().performClick()
        until { AppDriver.route() == "/app/index" }
    }

    @Test
    fun secretsActivity() {
        home()
        // secrets_hw opens SecretsActivity instead of a fragment. It takes its title and url from
        // the pushed arguments.
        KueRouter.push("/module_mine/index/secrets_hw", mapOf("title" to "用户协议", "url" to H5.USER_AGREEMENT))
        until { AppDriver.activities.last() is SecretsActivity }
        val page = AppDriver.activities.last()
        assertEquals("用户协议", page.findViewById<TextView>(R.id.name_toolbar).text)
        assertEquals(H5.USER_AGREEMENT, shadowOf(page.findViewById<WebView>(R.id.contentView)).lastLoadedUrl)
    }

    @Test
    fun helpAndAgreementTitles() {
        home()
        assertEquals("帮助", open("/module_mine/index/help").v<TextView>(R.id.name_toolbar).text)
        assertEquals("用户协议", open("/module_mine/index/agreement").v<TextView>(R.id.name_toolbar).text)
    }
}
