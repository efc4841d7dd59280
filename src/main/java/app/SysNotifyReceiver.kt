package app

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.gson.Gson
import com.mx.fenvivia.MainActivity
import com.zm.common.Kue
import configs.getSp
import data.SysNotifyEntity

/**
 * Receives the start and end alarms of a system notification (SysNotifyWorkerManager). At the start
 * it shows the notification and keeps its url as the pending url, which the splash and the home
 * screen read when the app opens; at the end it takes the notification down and drops the url.
 */
class SysNotifyReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val entity = runCatching { Gson().fromJson(intent.getStringExtra("entity"), SysNotifyEntity::class.java) }
            .getOrNull() ?: return
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val id = NOTIFY_ID_BASE + entity.show_id
        if (intent.getBooleanExtra("isStart", false)) {
            setPendingUrl(entity.url)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(NotificationChannel(CHANNEL, "通知", NotificationManager.IMPORTANCE_DEFAULT))
            }
            val open = Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val flags = PendingIntent.FLAG_UPDATE_CURRENT or
                (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0)
            val notification = NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(entity.title)
                .setContentText(entity.content)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, open, flags))
                .build()
            manager.notify(id, notification)
        } else {
            manager.cancel(id)
            if (getPendingUrl() == entity.url) setPendingUrl("")
        }
    }

    companion object {
        private const val CHANNEL = "sys_notify"
        private const val NOTIFY_ID_BASE = 4000
        private const val KEY = "sys_notify_pending_url"

        /** The url of the notification waiting to be opened, "" when none. */
        @JvmStatic
        fun getPendingUrl(): String? = getSp(Kue.kue).getString(KEY, "")

        @JvmStatic
        fun setPendingUrl(url: String) {
            getSp(Kue.kue).edit().putString(KEY, url).apply()
        }

        /** The route of the pending url (without its query), "" when none. */
        @JvmStatic
        fun getPendingPath(): String = getPendingUrl().orEmpty().substringBefore('?')
    }
}
