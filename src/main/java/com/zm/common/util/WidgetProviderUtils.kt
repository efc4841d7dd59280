package com.zm.common.util

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.os.Build

/** The app's desktop widgets: whether one is on the home screen, and the launcher's "add widget" prompt. */
object WidgetProviderUtils {
    private fun providers(ctx: Context): List<ComponentName> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            AppWidgetManager.getInstance(ctx).getInstalledProvidersForPackage(ctx.packageName, null).map { it.provider }
        else emptyList()

    /** Asks the launcher to pin the app's first widget (API 26+, when the launcher supports it). */
    @JvmStatic
    fun setWidgetToHome(ctx: Context) {
        val manager = AppWidgetManager.getInstance(ctx) ?: return
        val provider = providers(ctx).firstOrNull() ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.isRequestPinAppWidgetSupported) {
            manager.requestPinAppWidget(provider, null, null)
        }
    }

    /** True when at least one of the app's widgets is placed on the home screen. */
    @JvmStatic
    fun checkHasWidgetProvider(ctx: Context?): Boolean {
        ctx ?: return false
        val manager = AppWidgetManager.getInstance(ctx) ?: return false
        return providers(ctx).any { manager.getAppWidgetIds(it).isNotEmpty() }
    }
}
