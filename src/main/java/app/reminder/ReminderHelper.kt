/*
 * Writes reminder events into the device calendar through the CalendarContract content provider
 * and keeps no state between calls. Each public method returns silently when context is null.
 * addReminder first gets a calendar id through getOrCreateCalendarId, which queries and creates a
 * local calendar only if none is found. It then inserts a one-minute event and links an alert
 * reminder row to it. deleteReminder and updateReminderTime find events by exact title match. The
 * first deletes them, and the second spreads them over consecutive days at a given hour.
 */
package app.reminder

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.provider.CalendarContract
import android.text.format.DateUtils
import android.text.TextUtils

import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.TimeZone

import timber.log.Timber

/**
 * Adds, deletes and reschedules reminder events in the system calendar.
 */
object ReminderHelper {

    /**
     * createLocalCalendar writes these identity values into the new calendar row, and also sends
     * ACCOUNT_OWNER and ACCOUNT_TYPE as query parameters on the insert URI.
     */
    private const val ACCOUNT_OWNER = ""
    private const val ACCOUNT_NAME = "demoapp"
    private const val ACCOUNT_TYPE = "com.android.demoapp"
    private const val CALENDAR_DISPLAY_NAME = ""

    /**
     * Provider table URIs; the events URI is also the base for the single-event URIs built with
     * withAppendedId.
     */
    private const val CALENDARS_URI = "content://com.android.calendar/calendars"

    private const val EVENTS_URI = "content://com.android.calendar/events"

    private const val REMINDERS_URI = "content://com.android.calendar/reminders"
    private const val LOG_TAG = "CalendarReminderHelper"

    /**
     * Inserts a visible, owner-access calendar in the default time zone and returns its row id, or
     * -1 when the provider returns no URI.
     */
    private fun createLocalCalendar(context: Context): Long {
        val timeZone = TimeZone.getDefault()
        val values = ContentValues()
        values.put(CalendarContract.Calendars.NAME, ACCOUNT_NAME)
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_OWNER)
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, ACCOUNT_TYPE)
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDAR_DISPLAY_NAME)
        values.put(CalendarContract.Calendars.VISIBLE, 1)
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE)
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER)
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1)
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.id)
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT_OWNER)
        values.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0)
        // The insert URI is flagged as coming from a sync adapter and carries the account name and
        // type, which the calendar provider expects when calendar rows are created.
        val calendarUri = Uri.parse(CALENDARS_URI).buildUpon()
            .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_OWNER)
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, ACCOUNT_TYPE)
            .build()
        val result = context.contentResolver.insert(calendarUri, values)
        return if (result == null) -1L else ContentUris.parseId(result)
    }

    /**
     * When the query finds a calendar, its id is returned. Otherwise a calendar is created and the
     * query runs again, so the id still comes from queryCalendarId. The result is -1 if creation
     * fails or the second query finds nothing.
     */
    private fun getOrCreateCalendarId(context: Context): Int {
        val calendarId = queryCalendarId(context)
        if (calendarId >= 0) {
            return calendarId
        }
        return if (createLocalCalendar(context) < 0) {
            -1
        } else {
            queryCalendarId(context)
        }
    }

    /**
     * Queries all calendars with no filter and reads the id from the first row; a null cursor or
     * an empty result gives -1.
     */
    private fun queryCalendarId(context: Context): Int {
        val cursor = context.contentResolver.query(
            Uri.parse(CALENDARS_URI),
            null,
            null,
            null,
            null
        ) ?: return -1
        return cursor.use {
            var calendarId = -1
            if (it.count > 0) {
                it.moveToFirst()
                val index = it.getColumnIndex("")
                calendarId = it.getInt(index)
            }
            calendarId
        }
    }

    /**
     * Inserts an event that starts at reminderTime and ends one minute later, then attaches an
     * alert reminder to it. Nothing is written without a context or a calendar id.
     */
    fun addReminder(
        context: Context?,
        title: String,
        description: String,
        reminderTime: Long,
        previousDate: Int
    ) {
        if (context == null) {
            return
        }
        val calId = getOrCreateCalendarId(context)
        if (calId < 0) {
            return
        }
        try {
            val dtStart = reminderTime
            val dtEnd = dtStart + DateUtils.MINUTE_IN_MILLIS
            val event = ContentValues()
            event.put(CalendarContract.Events.TITLE, title)
            event.put(CalendarContract.Events.DESCRIPTION, description)
            event.put(CalendarContract.Events.CALENDAR_ID, calId)
            event.put(CalendarContract.Events.DTSTART, dtStart)
            event.put(CalendarContract.Events.DTEND, dtEnd)
            event.put(CalendarContract.Events.HAS_ALARM, 1)
            val timeZone = TimeZone.getDefault()
            event.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone.id)
            val newEvent = context.contentResolver.insert(Uri.parse(EVENTS_URI), event)
            // Without the new event's URI there is no id to link a reminder to.
            if (newEvent == null) return
            val reminder = ContentValues()
            reminder.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(newEvent))
            // The alert fires this many minutes before DTSTART; previousDate 2 gives 2 * 24 * 60 =
            // 2880 minutes.
            reminder.put(CalendarContract.Reminders.MINUTES, previousDate * 24 * 60) // previousDate days ahead
            reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
            context.contentResolver.insert(Uri.parse(REMINDERS_URI), reminder)
        } catch (e: Exception) {
            // Provider errors are printed and swallowed, so the caller sees no failure; an event
            // inserted before the error stays.
            e.printStackTrace()
        }
    }

    /**
     * Scans every event and deletes each one whose title equals targetTitle exactly; an empty
     * targetTitle matches nothing.
     */
    fun deleteReminder(context: Context?, targetTitle: String) {
        if (context == null) {
            return
        }
        val cursor =
            context.contentResolver.query(Uri.parse(EVENTS_URI), null, null, null, null)
                ?: return
        cursor.use {
            if (it.count <= 0) {
                return
            }
            it.moveToFirst()
            while (!it.isAfterLast) {
                val eventTitle =
                    it.getString(it.getColumnIndex(CalendarContract.Events.TITLE))
                if (!TextUtils.isEmpty(targetTitle) && targetTitle == eventTitle) {
                    val idIndex = it.getColumnIndex("")
                    val eventId = it.getInt(idIndex)
                    val eventUri = ContentUris.withAppendedId(
                        Uri.parse(EVENTS_URI),
                        eventId.toLong()
                    )
                    // A result of -1 stops the scan and leaves any later matches untouched.
                    val rows = context.contentResolver.delete(eventUri, null, null)
                    if (rows == -1) {
                        return
                    }
                }
                it.moveToNext()
            }
        }
    }

    /**
     * Moves events titled targetTitle, earliest DTSTART first, onto consecutive days starting
     * today, each at hour:30:00 and one minute long. For example, three matches with hour 9 become
     * today 09:30, tomorrow 09:30 and the day after 09:30.
     */
    fun updateReminderTime(context: Context?, targetTitle: String, hour: Int) {
        if (context == null) {
            return
        }
        val filter = arrayOf(
            "",
            CalendarContract.Events.TITLE,
            CalendarContract.Events.DTSTART,
            CalendarContract.Events.DTEND
        )
        val whereClause = CalendarContract.Events.TITLE + " = ?"
        val whereArgs = arrayOf(targetTitle)
        val cursor =
            context.contentResolver.query(
                Uri.parse(EVENTS_URI),
                filter,
                whereClause,
                whereArgs,
                CalendarContract.Events.DTSTART
            ) ?: return
        cursor.use {
            if (it.count <= 0) {
                return
            }
            var offset = 0
            // The cursor starts before the first row, so moveToNext visits every row, the first
            // included.
            while (it.moveToNext()) {
                val idIndex = it.getColumnIndex("")
                val eventId = it.getInt(idIndex)
                val logger = Timber.tag(LOG_TAG)
                logger.d(eventId.toString())
                val eventUri = ContentUris.withAppendedId(
                    Uri.parse(EVENTS_URI),
                    eventId.toLong()
                )
                val cal = GregorianCalendar()
                cal.time = Date()
                cal.add(Calendar.DAY_OF_MONTH, offset)
                cal.set(Calendar.HOUR_OF_DAY, hour)
                cal.set(Calendar.MINUTE, 30)
                cal.set(Calendar.SECOND, 0)
                val start4DB = cal.timeInMillis
                val end4DB = start4DB + DateUtils.MINUTE_IN_MILLIS
                val update = ContentValues()
                update.put(CalendarContract.Events.DTSTART, start4DB)
                update.put(CalendarContract.Events.DTEND, end4DB)
                // DURATION is cleared so that DTSTART and DTEND alone give the event's span.
                update.put(CalendarContract.Events.DURATION, null as Long?)
                val rows = context.contentResolver.update(eventUri, update, null, null)
                Timber.tag(LOG_TAG).d("events updated: $rows")
                offset += 1
            }
        }
    }
}
