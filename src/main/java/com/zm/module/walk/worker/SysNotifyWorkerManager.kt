/*
 * Schedules two exact wake-up alarms per stored notification entry: a broadcast to
 * SysNotifyReceiver at the entry's start time today and another at its end time, each carrying the
 * entry as JSON and an isStart flag. startWorker loads all entries from SysNotifyRepository in a
 * coroutine and schedules each, ignoring calls within 500 ms of the last one that got through.
 * Request codes are offset by show_id from two bases, so each entry keeps its own start and end
 * PendingIntent, and rescheduling updates that intent's extras instead of adding another.
 */
package com.zm.module.walk.worker

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import app.SysNotifyReceiver

import com.google.gson.Gson
import com.jeremyliao.liveeventbus.utils.AppUtils
import com.zm.common.BaseApplication

import data.SysNotifyEntity

import java.text.SimpleDateFormat
import java.util.Calendar

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import repository.SysNotifyRepository

class SysNotifyWorkerManager(val context: Context) {
    /**
     * Per-instance debounce timestamp, so a fresh instance always runs its first call.
     */
    private var lastRunTime: Long = 0
    /**
     * Start codes are 2000 + show_id and end codes 3000 + show_id, e.g. show_id 5 gives 2005 and
     * 3005; the two ranges stay apart only while show_id is between 0 and 999.
     */
    private val startRequestCodeBase = 2000;
    private val endRequestCodeBase = 3000;
    private fun setAlarm(alarmManager: AlarmManager?, atTime: Long, pendingIntent: PendingIntent) {
        // A null AlarmManager skips scheduling silently; from API 23 on, the alarm may also fire
        // while the device is idle.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            alarmManager?.setExact(AlarmManager.RTC_WAKEUP, atTime, pendingIntent)
        } else {
            alarmManager?.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, atTime, pendingIntent)
        }
    }

    fun startWorker() {
        // Example: calls at 1000 ms and 1300 ms schedule once, because the timestamp only moves
        // when a call gets through.
        if (System.currentTimeMillis() - lastRunTime < 500) {
            return
        }
        lastRunTime = System.currentTimeMillis()
        GlobalScope.launch {
            val entities = SysNotifyRepository.instance.loadAll()
            // A null list from the repository schedules nothing.
            entities?.forEach {
                scheduleNotification(it)
            }
        }
    }

    private fun scheduleNotification(entity: SysNotifyEntity?) {
        val calendar = Calendar.getInstance()
        val day = calendar[Calendar.DAY_OF_MONTH]
        val month = calendar[Calendar.MONTH] + 1
        val year = calendar[Calendar.YEAR]
        // Month is shifted to 1-based and neither part is zero-padded, matching the yyyy-M-d
        // pattern below; March 7 gives month 3 and day 7.
        val timeDate = "$year-$month-$day"
        val startIntent = Intent(context, SysNotifyReceiver::class.java)
        startIntent.putExtra("isStart", true)

        val startGson = Gson()
        startIntent.putExtra("entity", startGson.toJson(entity))
        val startPendingIntent = PendingIntent.getBroadcast(
            AppUtils.getApp(),
            startRequestCodeBase + (entity?.show_id ?: 0),
            startIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val format = SimpleDateFormat("yyyy-M-d HH:mm:ss")
        // The entry's time is appended to today's date, so the window always lies within the
        // current day in the device's time zone.
        val startDate = format.parse("$timeDate ${entity?.show_start_time}")
        val startTime = startDate.time


        val endIntent = Intent(context, SysNotifyReceiver::class.java)
        endIntent.putExtra("isStart", false)
        // The start intent was serialized before this line and keeps the image; only the end
        // broadcast drops it, and the entity object itself is changed too.
        entity?.background_img = ""

        val endGson = Gson()
        endIntent.putExtra("entity", endGson.toJson(entity))
        val endPendingIntent = PendingIntent.getBroadcast(
            BaseApplication.app,
            endRequestCodeBase + (entity?.show_id ?: 0),
            endIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val endDate = format.parse("$timeDate ${entity?.show_end_time}")
        val endTime = endDate.time

        // A window that ends at or before its start, such as 23:00 to 01:00, schedules neither
        // alarm.
        if (startTime >= endTime) {
            return
        }

        // Inside the display window the start alarm fires right away
        val currentTime = System.currentTimeMillis()
        // Example: for a 09:00–18:00 window, a call at 12:00 fires the start now, while a call at
        // 07:00 sets it for 09:00.
        val startAlarmTime = if (startTime <= currentTime && endTime >= currentTime) {
            System.currentTimeMillis()
        } else {
            startTime;
        }


        val alarmManager =
            context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?


        setAlarm(alarmManager, startAlarmTime, startPendingIntent)
        // The end alarm is set at endTime even when that time has already passed.
        setAlarm(alarmManager, endTime, endPendingIntent)
    }
}
