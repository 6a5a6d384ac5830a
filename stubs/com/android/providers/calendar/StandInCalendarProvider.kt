// Stand-in for the system calendar provider (authority com.android.calendar): its Calendars table in in-memory SQLite.
package com.android.providers.calendar

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.CalendarContract
import android.provider.CalendarContract.Calendars

class StandInCalendarProvider : ContentProvider() {
  private lateinit var db: SQLiteDatabase

  override fun onCreate(): Boolean {
    db = SQLiteDatabase.create(null)
    val text = listOf(
      Calendars.ACCOUNT_NAME, Calendars.ACCOUNT_TYPE, Calendars.ALLOWED_ATTENDEE_TYPES, Calendars.ALLOWED_AVAILABILITY,
      Calendars.ALLOWED_REMINDERS, Calendars.CALENDAR_DISPLAY_NAME, Calendars.CALENDAR_TIME_ZONE, Calendars.NAME,
      Calendars.OWNER_ACCOUNT,
    ).map { "$it TEXT" }
    val numbers = listOf(
      Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CALENDAR_COLOR, Calendars.IS_PRIMARY, Calendars.SYNC_EVENTS, Calendars.VISIBLE,
    ).map { "$it INTEGER" }
    db.execSQL("CREATE TABLE Calendars (${Calendars._ID} INTEGER PRIMARY KEY AUTOINCREMENT, ${(text + numbers).joinToString()})")
    return true
  }

  /**
   * The uri is ignored, so every query reads the whole Calendars table, and an id appended to the
   * uri does not narrow it to one row as it does in the system provider.
   */
  override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor =
    db.query("Calendars", projection, selection, selectionArgs, null, null, sortOrder)

  // As on a device, only a sync adapter may create a calendar.
  override fun insert(uri: Uri, values: ContentValues?): Uri {
    require(uri.getQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER) == "true") { "Only sync adapters may insert calendars" }
    return ContentUris.withAppendedId(Calendars.CONTENT_URI, db.insertOrThrow("Calendars", null, values))
  }

  /**
   * Update and delete ignore the uri too.
   */
  override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int =
    db.update("Calendars", values, selection, selectionArgs)

  override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int =
    db.delete("Calendars", selection, selectionArgs)

  override fun getType(uri: Uri): String = "vnd.android.cursor.dir/calendars"
}
