/*
 * Stand-in for Android's calendar provider (authority com.android.calendar: calendars, events,
 * reminders), which Robolectric lacks. An in-memory content provider with the columns ReminderHelper
 * uses, answering the way CalendarProvider2 does: unknown columns are refused, only a sync adapter
 * naming its account may add a calendar, an event needs its calendar, start and time zone.
 * Tests register it: Robolectric.setupContentProvider(CalendarStandInProvider::class.java, "com.android.calendar").
 */
package calendarprovider

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri

class CalendarStandInProvider : ContentProvider() {

    private val columns = mapOf(
        "calendars" to listOf("_id", "name", "account_name", "account_type", "calendar_displayName", "visible",
            "calendar_color", "calendar_access_level", "sync_events", "calendar_timezone", "ownerAccount",
            "canOrganizerRespond"),
        "events" to listOf("_id", "calendar_id", "title", "description", "dtstart", "dtend", "duration",
            "eventTimezone", "hasAlarm"),
        "reminders" to listOf("_id", "event_id", "minutes", "method")
    )
    private val tables = columns.keys.associateWith { mutableListOf<MutableMap<String, Any?>>() }
    private var nextId = 1L

    override fun onCreate(): Boolean = true

    /** The rows of [table], for tests. */
    fun rows(table: String): List<Map<String, Any?>> = synchronized(this) { tables.getValue(table).map { HashMap(it) } }

    private fun table(uri: Uri): String {
        val name = uri.pathSegments.firstOrNull()
        if (name == null || name !in tables) throw IllegalArgumentException("Unknown URL $uri")
        return name
    }

    private fun idOf(uri: Uri): Long? = uri.pathSegments.getOrNull(1)?.toLongOrNull()

    private fun checkColumns(table: String, names: Collection<String>) {
        names.forEach { if (it !in columns.getValue(table)) throw IllegalArgumentException("Invalid column $it") }
    }

    /** Rows matching the id of [uri] and a selection of "column = ?" terms joined by AND. */
    private fun select(uri: Uri, selection: String?, args: Array<out String>?): List<MutableMap<String, Any?>> {
        val table = table(uri)
        var rows: List<MutableMap<String, Any?>> = tables.getValue(table).toList()
        idOf(uri)?.let { id -> rows = rows.filter { it["_id"] == id } }
        // Only plain "column = ?" terms joined by AND are understood, each compared with the row
        // value's toString. Any other SQL the real provider accepts, such as OR, IN or literal
        // values, throws here.
        if (!selection.isNullOrBlank()) {
            val terms = selection.split(Regex("\\s+AND\\s+", RegexOption.IGNORE_CASE)).map { it.trim().trim('(', ')') }
            var argIndex = 0
            terms.forEach { term ->
                val m = Regex("(\\w+)\\s*=\\s*\\?").matchEntire(term)
                    ?: throw IllegalArgumentException("Unsupported selection $selection")
                val column = m.groupValues[1]
                checkColumns(table, listOf(column))
                val value = args?.getOrNull(argIndex++) ?: throw IllegalArgumentException("Too few selection arguments")
                rows = rows.filter { it[column]?.toString() == value }
            }
        }
        return rows
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor =
        synchronized(this) {
            val table = table(uri)
            val names = projection?.toList() ?: columns.getValue(table)
            checkColumns(table, names)
            var rows = select(uri, selection, selectionArgs)
            if (!sortOrder.isNullOrBlank()) {
                val column = sortOrder.trim().split(Regex("\\s+"))[0]
                checkColumns(table, listOf(column))
                // Rows are ordered only by the numeric value of the first sort column, with
                // non-numbers last, while the real provider hands sortOrder to SQLite.
                rows = rows.sortedBy { (it[column] as? Number)?.toLong() ?: Long.MAX_VALUE }
                if (sortOrder.trim().endsWith("DESC", ignoreCase = true)) rows = rows.reversed()
            }
            val cursor = MatrixCursor(names.toTypedArray())
            rows.forEach { row -> cursor.addRow(names.map { row[it] }) }
            cursor
        }

    override fun insert(uri: Uri, values: ContentValues?): Uri? = synchronized(this) {
        val table = table(uri)
        if (idOf(uri) != null) throw IllegalArgumentException("Cannot insert into $uri")
        val row = HashMap<String, Any?>()
        values?.keySet()?.forEach { row[it] = values.get(it) }
        checkColumns(table, row.keys)
        when (table) {
            "calendars" -> {
                if (uri.getQueryParameter("caller_is_syncadapter") != "true")
                    throw UnsupportedOperationException("Only sync adapters may insert calendars")
                if (uri.getQueryParameter("account_name").isNullOrEmpty() || uri.getQueryParameter("account_type").isNullOrEmpty())
                    throw IllegalArgumentException("Sync adapters must specify an account and account type: $uri")
            }
            "events" -> {
                val calendarId = (row["calendar_id"] as? Number)?.toLong()
                    ?: throw IllegalArgumentException("New events must include a calendar_id.")
                if (tables.getValue("calendars").none { it["_id"] == calendarId })
                    throw IllegalArgumentException("New events must include a valid calendar_id.")
                if (row["dtstart"] == null) throw IllegalArgumentException("DTSTART cannot be empty.")
                if (row["eventTimezone"] == null) throw IllegalArgumentException("EVENT_TIMEZONE cannot be empty.")
                if (row["dtend"] == null && row["duration"] == null)
                    throw IllegalArgumentException("DTEND and DURATION cannot both be null for an event.")
            }
            "reminders" -> {
                val eventId = (row["event_id"] as? Number)?.toLong()
                    ?: throw IllegalArgumentException("Reminders must have an event_id")
                if (tables.getValue("events").none { it["_id"] == eventId }) return null
            }
        }
        // A single counter numbers the rows of all three tables, so ids never repeat across
        // tables, whereas the real provider numbers each table on its own: after one calendar and
        // one event, the event has _id 2, not 1.
        val id = nextId++
        row["_id"] = id
        tables.getValue(table).add(row)
        context?.contentResolver?.notifyChange(uri, null)
        ContentUris.withAppendedId(Uri.parse("content://com.android.calendar/$table"), id)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = synchronized(this) {
        val table = table(uri)
        val keys = values?.keySet().orEmpty()
        checkColumns(table, keys)
        if ("_id" in keys) throw IllegalArgumentException("Cannot change the _id")
        val rows = select(uri, selection, selectionArgs)
        rows.forEach { row -> keys.forEach { row[it] = values!!.get(it) } }
        rows.size
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = synchronized(this) {
        val table = table(uri)
        val rows = select(uri, selection, selectionArgs)
        val ids = rows.map { it["_id"] }
        // Rows are removed at once, even for callers that are not sync adapters, for whom the real
        // provider only marks an event deleted.
        tables.getValue(table).removeAll(rows)
        if (table == "events") tables.getValue("reminders").removeAll { it["event_id"] in ids }
        rows.size
    }

    override fun getType(uri: Uri): String? {
        val table = table(uri)
        val item = if (idOf(uri) != null) "vnd.android.cursor.item" else "vnd.android.cursor.dir"
        return "$item/$table"
    }
}
