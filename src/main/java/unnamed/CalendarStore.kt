/*
 * Reads and creates system calendars through a ContentResolver and maps each row to a record for
 * JavaScript. CalendarStore queries one fixed column list, builds a CalendarRow from each cursor
 * row by column position, and writes a CalendarDraft back as ContentValues. Allowed attendee
 * types, availabilities and reminders are stored as comma-separated enum ordinals, so the order of
 * those enum constants is part of the stored data. CalendarRecordMapper then flattens a row into a
 * map using lower-case enum names.
 */
package unnamed

import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.provider.CalendarContract.Calendars
import expo.modules.kotlin.exception.CodedException

// Calendars kept by the system calendar provider (CalendarContract.Calendars).

enum class AttendeeKind { NONE, REQUIRED, OPTIONAL, RESOURCE }

enum class AvailabilityKind { BUSY, FREE, TENTATIVE }

enum class ReminderKind { DEFAULT, ALERT, EMAIL, SMS, ALARM }

// The provider's CALENDAR_ACCESS_LEVEL values.
enum class CalendarAccessRole(@JvmField val level: Int) {
  /**
   * Each role carries the provider's integer, and rowOf matches stored rows back by this level,
   * not by ordinal.
   */
  NONE(Calendars.CAL_ACCESS_NONE), FREEBUSY(Calendars.CAL_ACCESS_FREEBUSY), READ(Calendars.CAL_ACCESS_READ),
  RESPOND(Calendars.CAL_ACCESS_RESPOND), OVERRIDE(Calendars.CAL_ACCESS_OVERRIDE),
  CONTRIBUTOR(Calendars.CAL_ACCESS_CONTRIBUTOR), EDITOR(Calendars.CAL_ACCESS_EDITOR),
  OWNER(Calendars.CAL_ACCESS_OWNER), ROOT(Calendars.CAL_ACCESS_ROOT),
}

/**
 * A calendar not yet stored; sourceName and sourceType are written as the account name and account
 * type.
 */
open class CalendarDraft(
  val sourceName: String?,
  val sourceType: String?,
  val attendeeTypes: List<AttendeeKind>,
  val availabilities: List<AvailabilityKind>,
  val reminders: List<ReminderKind>,
  val accessRole: CalendarAccessRole?,
  val color: Int?,
  val title: String?,
  val timeZone: String?,
  val isPrimary: Boolean,
  val name: String?,
  val ownerAccount: String?,
  val isSynced: Boolean,
  val isVisible: Boolean,
)

/**
 * A stored calendar: the draft's fields plus the provider's row id, which toRecord sends as a
 * string.
 */
class CalendarRow(
  val id: Long, sourceName: String?, sourceType: String?, attendeeTypes: List<AttendeeKind>,
  availabilities: List<AvailabilityKind>, reminders: List<ReminderKind>, accessRole: CalendarAccessRole?, color: Int?,
  title: String?, timeZone: String?, isPrimary: Boolean, name: String?, ownerAccount: String?, isSynced: Boolean,
  isVisible: Boolean,
) : CalendarDraft(
  sourceName, sourceType, attendeeTypes, availabilities, reminders, accessRole, color, title, timeZone, isPrimary, name,
  ownerAccount, isSynced, isVisible,
)

class InsertedCalendar(@JvmField val id: Long)

class CalendarModuleContext

class CalendarException(message: String, cause: Throwable?) : CodedException(message, cause)

class CalendarStore(private val resolver: ContentResolver) {
  /**
   * Order matters: rowOf reads by index, so 0 is the id, 3 to 5 the allowed lists, 6 the access
   * level, 7 the color and 14 visibility; reordering this array breaks rowOf.
   */
  private val columns = arrayOf(
    Calendars._ID, Calendars.ACCOUNT_NAME, Calendars.ACCOUNT_TYPE, Calendars.ALLOWED_ATTENDEE_TYPES,
    Calendars.ALLOWED_AVAILABILITY, Calendars.ALLOWED_REMINDERS, Calendars.CALENDAR_ACCESS_LEVEL,
    Calendars.CALENDAR_COLOR, Calendars.CALENDAR_DISPLAY_NAME, Calendars.CALENDAR_TIME_ZONE, Calendars.IS_PRIMARY,
    Calendars.NAME, Calendars.OWNER_ACCOUNT, Calendars.SYNC_EVENTS, Calendars.VISIBLE,
  )

  /**
   * Null when no row has this id; a query the resolver cannot run throws CalendarException
   * instead.
   */
  fun findCalendar(id: Long): CalendarRow? =
    query("${Calendars._ID} = ?", arrayOf(id.toString())).firstOrNull()

  /**
   * Every calendar, read into a list in one pass; no sort order is requested.
   */
  fun loadCalendars(): Iterable<CalendarRow> = query(null, null)

  // New calendars are written as a sync adapter of their account, as the provider requires.
  fun insertCalendar(draft: CalendarDraft): InsertedCalendar {
    val uri = Calendars.CONTENT_URI.buildUpon()
      .appendQueryParameter(android.provider.CalendarContract.CALLER_IS_SYNCADAPTER, "true")
      .appendQueryParameter(Calendars.ACCOUNT_NAME, draft.sourceName)
      .appendQueryParameter(Calendars.ACCOUNT_TYPE, draft.sourceType)
      .build()
    val values = ContentValues().apply {
      put(Calendars.ACCOUNT_NAME, draft.sourceName)
      put(Calendars.ACCOUNT_TYPE, draft.sourceType)
      // For example, [REQUIRED, OPTIONAL] is stored as "1,2", which codes in rowOf splits back
      // into the same kinds.
      put(Calendars.ALLOWED_ATTENDEE_TYPES, draft.attendeeTypes.joinToString(",") { it.ordinal.toString() })
      put(Calendars.ALLOWED_AVAILABILITY, draft.availabilities.joinToString(",") { it.ordinal.toString() })
      put(Calendars.ALLOWED_REMINDERS, draft.reminders.joinToString(",") { it.ordinal.toString() })
      // A null access role or color writes no value for that column at all.
      draft.accessRole?.let { put(Calendars.CALENDAR_ACCESS_LEVEL, it.level) }
      draft.color?.let { put(Calendars.CALENDAR_COLOR, it) }
      put(Calendars.CALENDAR_DISPLAY_NAME, draft.title)
      put(Calendars.CALENDAR_TIME_ZONE, draft.timeZone)
      // Booleans go in as 1 or 0, matching rowOf, which treats only 1 as true.
      put(Calendars.IS_PRIMARY, if (draft.isPrimary) 1 else 0)
      put(Calendars.NAME, draft.name)
      put(Calendars.OWNER_ACCOUNT, draft.ownerAccount)
      put(Calendars.SYNC_EVENTS, if (draft.isSynced) 1 else 0)
      put(Calendars.VISIBLE, if (draft.isVisible) 1 else 0)
    }
    // A null URI from insert becomes CalendarException; otherwise the new row id is parsed from
    // the last segment of the returned URI.
    val inserted = resolver.insert(uri, values) ?: throw CalendarException("Could not create the calendar", null)
    return InsertedCalendar(ContentUris.parseId(inserted))
  }

  private fun query(selection: String?, selectionArgs: Array<String>?): List<CalendarRow> {
    val cursor = resolver.query(Calendars.CONTENT_URI, columns, selection, selectionArgs, null)
      ?: throw CalendarException("Could not read calendars", null)
    // use closes the cursor even if rowOf throws; generateSequence ends at the first null, which
    // comes when moveToNext finds no more rows.
    return cursor.use { generateSequence { if (it.moveToNext()) rowOf(it) else null }.toList() }
  }

  private fun rowOf(c: Cursor): CalendarRow {
    // Bad codes are dropped: "1, x,9" against AttendeeKind gives [REQUIRED], because "x" fails
    // toIntOrNull and 9 is past the last index; a null column gives an empty list.
    fun <T> codes(column: Int, values: Array<T>): List<T> =
      c.getString(column)?.split(',')?.mapNotNull { it.trim().toIntOrNull()?.let(values::getOrNull) } ?: emptyList()
    // The access role is null both when the column is null and when no role has the stored level.
    return CalendarRow(
      c.getLong(0), c.getString(1), c.getString(2), codes(3, AttendeeKind.values()), codes(4, AvailabilityKind.values()),
      codes(5, ReminderKind.values()), if (c.isNull(6)) null else CalendarAccessRole.entries.firstOrNull { it.level == c.getInt(6) },
      if (c.isNull(7)) null else c.getInt(7), c.getString(8), c.getString(9), c.getInt(10) == 1, c.getString(11),
      c.getString(12), c.getInt(13) == 1, c.getInt(14) == 1,
    )
  }
}

// The record handed back to JavaScript.
class CalendarRecordMapper {
  /**
   * isLocalAccount is true only when sourceType is exactly LOCAL; enum values go out as lower-case
   * names and the id as text.
   */
  fun toRecord(row: CalendarRow): Any? =
    mapOf(
      "id" to row.id.toString(),
      "title" to row.title,
      "name" to row.name,
      "source" to mapOf("name" to row.sourceName, "type" to row.sourceType, "isLocalAccount" to (row.sourceType == "LOCAL")),
      "color" to row.color,
      "isPrimary" to row.isPrimary,
      "isSynced" to row.isSynced,
      "isVisible" to row.isVisible,
      "timeZone" to row.timeZone,
      "ownerAccount" to row.ownerAccount,
      "accessLevel" to row.accessRole?.name?.lowercase(),
      "allowedAttendeeTypes" to row.attendeeTypes.map { it.name.lowercase() },
      "allowedAvailabilities" to row.availabilities.map { it.name.lowercase() },
      "allowedReminders" to row.reminders.map { it.name.lowercase() },
    )
}
