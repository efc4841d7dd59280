package com.zm.common.router

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.launcher.ARouter
import com.zm.common.BaseActivity
import com.zm.common.BaseApplication
import configs.APP_MAIN
import service.OnBottomNavigationSelected
import java.io.Serializable
import java.lang.ref.WeakReference

/**
 * The app's router over ARouter's tables. A FRAGMENT route is shown in the current [BaseActivity] on
 * its stack, with its params as the fragment's arguments; an ACTIVITY route starts that activity with
 * its params as extras; a PROVIDER route is reached through [service]. A path nothing registers is
 * logged, never thrown.
 */
object KueRouter {
    private const val TAG = "KueRouter"

    private var hostRef: WeakReference<AppCompatActivity>? = null

    /** The paths [getFragment] made a page for: the home screen's tabs (MainFragment builds each tab through it). */
    private val tabPaths = mutableSetOf<String>()

    /** The activity the router works in; the application when no activity is open. */
    val context: Context?
        get() = hostRef?.get()?.takeUnless { it.isFinishing } ?: BaseActivity.activity ?: BaseApplication.app

    /** Makes [activity] the one the router works in. */
    fun setContext(activity: AppCompatActivity) {
        hostRef = WeakReference(activity)
    }

    private val host: BaseActivity?
        get() = (hostRef?.get() as? BaseActivity)?.takeUnless { it.isFinishing } ?: BaseActivity.activity as? BaseActivity

    /** The page on top of the current activity's stack. */
    val currentFragment: Fragment?
        get() = host?.topFragment()

    /** The route path of the page on top. */
    fun getCurrentLocation(): String? = host?.topPath()

    /** Whether the page on top is a [clazz]. */
    fun hasLastFragment(clazz: Class<*>): Boolean = clazz.isInstance(currentFragment)

    /** Creates (and initialises) the provider of [path] ahead of its first use. */
    fun init(path: String) {
        service(path)
    }

    /** The provider registered under [path], or null. */
    fun service(path: String): KueRouterService? =
        try {
            ARouter.getInstance().build(path).navigation() as? KueRouterService
        } catch (e: Exception) {
            Log.w(TAG, "no service at $path: $e")
            null
        }

    /**
     * Opens [path] with [params]; [extras] are added to them. [enterAnim]/[exitAnim]: whether the new
     * page fades in and the old one fades out.
     */
    fun push(path: String, params: Map<String, Any?>? = null, extras: Bundle? = null, enterAnim: Boolean = true, exitAnim: Boolean = true) {
        open(path, toBundle(params).apply { extras?.let { putAll(it) } }, false, enterAnim, exitAnim)
    }

    /** Opens the route of [uri] ("/group/page?k=v"), its query becoming the params. */
    fun pushUri(uri: String) {
        val path = parse(uri).path
        if (path.isNullOrEmpty()) {
            Log.w(TAG, "no route in $uri")
            return
        }
        push(if (path.startsWith("/")) path else "/$path", getMapByUri(uri))
    }

    /** Opens [path] in place of the page on top. */
    fun replace(path: String, params: Map<String, Any?>? = null) {
        open(path, toBundle(params), true, true, true)
    }

    /**
     * Goes back to [path] when it is on the stack (the pages above it leave); for a tab of the home screen,
     * goes back to the home screen and selects that tab; else pushes [path].
     */
    fun forward(path: String, params: Map<String, Any?>? = null) {
        if (host?.popTo(path) == true) return
        if (path in tabPaths && host?.popTo(APP_MAIN) == true) {
            (service("/main/service") as? OnBottomNavigationSelected)?.switchFragment(path)
            return
        }
        push(path, params)
    }

    /** Leaves the page on top. */
    fun back() {
        val h = host
        if (h == null) Log.w(TAG, "back: no activity") else h.popFragment()
    }

    /** A new fragment of the FRAGMENT route [path] with [params] as its arguments, or null. */
    fun getFragment(path: String, params: Map<String, Any?>?): Fragment? {
        val postcard = find(path) ?: return null
        if (postcard.type != RouteType.FRAGMENT) {
            Log.w(TAG, "$path is no fragment route")
            return null
        }
        return newFragment(postcard, toBundle(params))?.also { tabPaths += path }
    }

    /** The query of [uri] as params. */
    fun getMapByUri(uri: String): Map<String, String> {
        val u = parse(uri)
        if (u.isOpaque) return emptyMap()
        return u.queryParameterNames.associateWith { u.getQueryParameter(it) ?: "" }
    }

    /** [uri] with all that follows its first '?' as the query: Uri.parse takes a ':' in a query value for a scheme's end. */
    private fun parse(uri: String): Uri =
        Uri.parse(uri.substringBefore('?')).buildUpon().encodedQuery(uri.substringAfter('?', "")).build()

    private fun find(path: String): Postcard? =
        try {
            ARouter.getInstance().build(path).also { LogisticsCenter.completion(it) }
        } catch (e: Exception) {
            Log.w(TAG, "no route for $path: $e")
            null
        }

    private fun newFragment(postcard: Postcard, args: Bundle): Fragment? =
        try {
            (postcard.destination.getConstructor().newInstance() as Fragment).apply { arguments = args }
        } catch (e: Exception) {
            Log.w(TAG, "cannot create ${postcard.path}: $e")
            null
        }

    private fun open(path: String, args: Bundle, replace: Boolean, enterAnim: Boolean, exitAnim: Boolean) {
        val postcard = find(path) ?: return
        when (postcard.type) {
            RouteType.ACTIVITY -> {
                val ctx = context ?: return
                val intent = Intent(ctx, postcard.destination).putExtras(args)
                if (ctx !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                ctx.startActivity(intent)
            }
            RouteType.FRAGMENT -> {
                val h = host
                if (h == null) {
                    Log.w(TAG, "no activity to show $path")
                    return
                }
                val fragment = newFragment(postcard, args) ?: return
                if (replace) h.replaceFragment(path, fragment) else h.pushFragment(path, fragment, enterAnim, exitAnim)
            }
            else -> Log.w(TAG, "$path is no page (${postcard.type})")
        }
    }

    private fun toBundle(params: Map<String, Any?>?): Bundle = Bundle().apply {
        params?.forEach { (key, value) ->
            when (value) {
                null -> putString(key, null)
                is String -> putString(key, value)
                is Int -> putInt(key, value)
                is Boolean -> putBoolean(key, value)
                is Long -> putLong(key, value)
                is Double -> putDouble(key, value)
                is Float -> putFloat(key, value)
                is Parcelable -> putParcelable(key, value)
                is Serializable -> putSerializable(key, value)
                else -> putString(key, value.toString())
            }
        }
    }
}
