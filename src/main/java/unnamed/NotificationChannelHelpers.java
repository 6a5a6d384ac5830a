/*
 * Static wrappers over platform calls that handle a shared fallback notification channel,
 * localized day names and date patterns, start-of-month dates, and password input typing for a
 * view structure.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.view.ViewStructure;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.chrono.Chronology;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.FormatStyle;
import java.time.format.TextStyle;
import java.util.Locale;

public abstract class NotificationChannelHelpers {
    public static void enableBadge(NotificationChannel notificationChannel) {
        notificationChannel.setShowBadge(true);
    }

    public static NotificationChannel getFallbackChannel(NotificationManager notificationManager) {
        // Returns null while no channel with the fallback id has been created on this manager.
        return notificationManager.getNotificationChannel("expo_notifications_fallback_notification_channel");
    }

    public static NotificationChannel createFallbackChannel(int importance, String name) {
        // Uses the same id that getFallbackChannel looks up, so a channel built here and
        // registered with the manager is the one that lookup returns.
        return new NotificationChannel("expo_notifications_fallback_notification_channel", name, importance);
    }

    public static String getFullDayName(DayOfWeek dayOfWeek, Locale locale) {
        // The standalone form is for a day shown on its own, not inside a date; in English, MONDAY
        // gives "Monday".
        return dayOfWeek.getDisplayName(TextStyle.FULL_STANDALONE, locale);
    }

    public static String getLocalizedShortPattern(Chronology chronology, Locale locale) {
        // A null time style yields a date-only short pattern, for example something like "M/d/yy"
        // for an English US locale with the ISO chronology.
        return DateTimeFormatterBuilder.getLocalizedDateTimePattern(FormatStyle.SHORT, null, chronology, locale);
    }

    public static String getNarrowDayName(DayOfWeek dayOfWeek, Locale locale) {
        // Narrow names are often one letter, so different days can share a label: in English, both
        // TUESDAY and THURSDAY give "T".
        return dayOfWeek.getDisplayName(TextStyle.NARROW_STANDALONE, locale);
    }

    public static ZoneId getUtcZone() {
        return ZoneId.of("UTC");
    }

    public static void setPasswordInputType(ViewStructure viewStructure) {
        // TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD
        viewStructure.setInputType(129);
    }

    public static LocalDate firstDayOfMonth(int year, int month) {
        // Throws DateTimeException when month is outside 1 to 12 or year is out of range.
        return LocalDate.of(year, month, 1);
    }

    public static ZonedDateTime toMonthStart(ZonedDateTime zonedDateTime) {
        // Only the day changes: day 17 becomes day 1, and the time of day and the zone stay the
        // same.
        return zonedDateTime.withDayOfMonth(1);
    }
}
