/*
 * Keeps every placed city widget showing Constants.CITY_NAME. The system's update broadcast and
 * the app's own updateCity calls both end in show, which remembers the last pushed name in
 * shownCity so that updateCity can skip a repeat.
 */
package com.mx.fenvivia.component

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.widget.RemoteViews
import com.mx.fenvivia.R
import configs.Constants

/** The home-screen widget; it shows the city the app located. */
class WidgetProvider : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        show(context, appWidgetManager, appWidgetIds)
    }

    companion object {
        /**
         * Last name pushed to the widgets, held for the process only. It starts as null, so the
         * first updateCity pushes unless CITY_NAME is null too.
         */
        private var shownCity: String? = null

        /** Shows Constants.CITY_NAME on every placed widget; without [forceUpdate] only when it changed. */
        fun updateCity(context: Context, forceUpdate: Boolean = false) {
            if (!forceUpdate && shownCity == Constants.CITY_NAME) return
            val manager = AppWidgetManager.getInstance(context) ?: return
            show(context, manager, manager.getAppWidgetIds(ComponentName(context, WidgetProvider::class.java)))
        }

        private fun show(context: Context, manager: AppWidgetManager, ids: IntArray) {
            // This is recorded before the empty check. With no widget placed, the name still
            // counts as shown, so later updateCity calls without forceUpdate skip until the city
            // changes.
            shownCity = Constants.CITY_NAME
            if (ids.isEmpty()) return
            val views = RemoteViews(context.packageName, R.layout.a_widget_city)
            views.setTextViewText(R.id.tv_widget_city, Constants.CITY_NAME)
            manager.updateAppWidget(ids, views)
        }
    }
}
