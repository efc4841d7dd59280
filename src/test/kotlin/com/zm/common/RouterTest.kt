/*
 * Exercises KueRouter against the app's registered route tables with a started host activity. push
 * and pushUri put fragment pages on a stack, and back and forward move through it. A route
 * registered for an Activity starts that Activity, service looks providers up by path, and unknown
 * paths are logged instead of thrown. Each test starts from a fresh host in the before-hook and
 * waits on the looper with top() rather than assuming a page is up at once.
 */
package com.zm.common

import android.content.Intent
import com.mx.fenvivia.component.MainService
import com.mx.fenvivia.module.mine.component.AboutFragment
import com.mx.fenvivia.module.mine.component.HelpFragment
import com.mx.fenvivia.module.mine.component.SecretsActivity
import com.mx.fenvivia.module.mine.component.SecretsFragment
import com.zm.common.router.KueRouter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import service.IMineService
import testing.AppDriver
import testing.AppTestRunner
import com.zm.module.walk.MainActivity as HostActivity

/** KueRouter over the app's own route tables, in a BaseActivity that hosts the routed pages. */
@RunWith(AppTestRunner::class)
class RouterTest {
    /**
     * Fragment routes of the mine module; page is the value passed as the url param and later read
     * back from the fragment.
     */
    private val secrets = "/module_mine/index/secrets"
    private val about = "/module_mine/index/about"
    private val help = "/module_mine/index/help"
    private val page = "https://h5.app-service.example/agreement.html"

    @Before
    fun host() {
        AppDriver.start(HostActivity::class.java, Intent())
        // Clears the record of started activities, so activityRouteStartsItsActivity sees only the
        // intent its own push produces.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
    }

    /**
     * True once, within a runUntil bound of 5, the router reports path as its location and its
     * current fragment is resumed; checking both keeps a location change whose fragment is not yet
     * up from passing.
     */
    private fun top(path: String) = AppDriver.runUntil(5) {
        KueRouter.getCurrentLocation() == path && KueRouter.currentFragment?.isResumed == true
    }

    @Test
    fun pushShowsFragmentWithAutowiredParams() {
        // The url param is expected to land in SecretsFragment.url, which is checked once the page
        // is on top.
        KueRouter.push(secrets, mapOf("url" to page))
        assertTrue(top(secrets))
        val f = KueRouter.currentFragment as SecretsFragment
        assertEquals(page, f.url)
        assertTrue(f.isVisible)
    }

    @Test
    fun backAndForwardMoveThroughTheStack() {
        KueRouter.push(secrets, mapOf("url" to page))
        KueRouter.push(about)
        KueRouter.push(help)
        assertTrue(top(help))
        // Kept so that after back the test can show the popped fragment was removed, not just
        // hidden.
        val helpPage = KueRouter.currentFragment!!
        KueRouter.back()
        assertTrue(top(about))
        assertTrue(KueRouter.currentFragment is AboutFragment && KueRouter.currentFragment!!.isVisible)
        assertFalse(helpPage.isAdded)
        // forward to a path already on the stack brings that entry back: the SecretsFragment shown
        // still holds the url it was first pushed with.
        KueRouter.forward(secrets)
        assertTrue(top(secrets))
        assertTrue((KueRouter.currentFragment as SecretsFragment).let { it.isVisible && it.url == page })
        KueRouter.forward(help) // not on the stack: pushed
        assertTrue(top(help))
        assertTrue(KueRouter.currentFragment is HelpFragment)
        // back from the freshly pushed help page lands on secrets, the entry forward had brought
        // to the top.
        KueRouter.back()
        assertTrue(top(secrets))
    }

    @Test
    fun pushUriCarriesQueryAsParams() {
        // Both the raw url and its Uri.encode form must come out as the same param value, so
        // pushUri is expected to unescape query values.
        for (url in listOf(page, android.net.Uri.encode(page))) { // as it stands, and encoded
            KueRouter.pushUri("$secrets?url=$url")
            assertTrue(top(secrets))
            assertEquals(page, (KueRouter.currentFragment as SecretsFragment).url)
        }
    }

    @Test
    fun activityRouteStartsItsActivity() {
        // This path is registered for an Activity, so push starts SecretsActivity with the params
        // as intent extras, and Robolectric records that intent as the next started activity.
        KueRouter.push("/module_mine/index/secrets_hw", mapOf("url" to page))
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(SecretsActivity::class.java.name, intent.component?.className)
        assertEquals(page, intent.getStringExtra("url"))
    }

    @Test
    fun providersAreFoundByPath() {
        // Providers are looked up by path; the is-checks fail on a null or a provider of another
        // type.
        assertTrue(KueRouter.service("/main/service") is MainService)
        assertTrue(KueRouter.service("/mine/service") is IMineService)
    }

    @Test
    fun unknownPathIsReportedNotThrown() {
        KueRouter.push(secrets, mapOf("url" to page))
        assertTrue(top(secrets))
        // Cleared so that only the log lines written by the unknown-path calls below are searched.
        ShadowLog.clear()
        KueRouter.push("/nowhere/page")
        KueRouter.pushUri("/nowhere/page?x=1")
        assertNull(KueRouter.service("/nowhere/service"))
        // Lets any posted navigation run before checking that the location stayed on secrets.
        AppDriver.runUntil(1) { false }
        assertEquals(secrets, KueRouter.getCurrentLocation())
        // The failed lookups are expected to log under the KueRouter tag with the path in the
        // message.
        assertTrue(ShadowLog.getLogsForTag("KueRouter").any { it.msg.contains("/nowhere/page") })
    }
}
