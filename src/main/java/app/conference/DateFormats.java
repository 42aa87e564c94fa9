/*
 * Holds shared SimpleDateFormat instances in several patterns, all built with the device's default
 * locale, plus two helpers that turn a Unix timestamp in seconds into text. Both helpers set the
 * time zone on the format object passed in before formatting it, so that zone stays on the shared
 * instance for later callers. A timestamp of 0 yields an empty string rather than a date at the
 * 1970 epoch.
 */
package app.conference;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormats {
    public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd, HH:mm", Locale.getDefault());
    public static final SimpleDateFormat dateTimeLongFormat = new SimpleDateFormat("dd MMMM yyyy, HH:mm", Locale.getDefault());
    public static SimpleDateFormat dateTimeSecondsFormat = new SimpleDateFormat("yyyy-MM-dd, HH:mm:ss", Locale.getDefault());
    public static SimpleDateFormat dayMonthTimeFormat;
    public static SimpleDateFormat isoDateFormat;
    public static SimpleDateFormat dayMonthFormat;
    public static SimpleDateFormat timeFormat;
    public static SimpleDateFormat shortDayTimeFormat;
    public static SimpleDateFormat weekdayDateFormat;

    static {
        new SimpleDateFormat("dd MMMM yyyy HH:mm:ss", Locale.getDefault());
        dayMonthTimeFormat = new SimpleDateFormat("d MMMM, HH:mm", Locale.getDefault());
        isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
        dayMonthFormat = new SimpleDateFormat("dd MMMM", Locale.getDefault());
        timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        shortDayTimeFormat = new SimpleDateFormat("d MMM, HH:mm", Locale.getDefault());
        weekdayDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.getDefault());
    }

    public static String formatTimestamp(String timezone, int timestamp, SimpleDateFormat format){
        if (timestamp == 0){
            return "";
        } else {
            // Seconds are widened to long before the multiplication by 1000. For example,
            // 1700000000 becomes 1700000000000 ms instead of overflowing int arithmetic.
            Date date = new Date(timestamp * 1000L);
            TimeZone tz = TimeZone.getDefault();
            format.setTimeZone(tz);
            return format.format(date);
        }
    }

    public static String formatTimestampWithZone(String timezone, int timestamp, SimpleDateFormat format, boolean displayTimezone){
        if (timestamp == 0){
            return "";
        } else {
            Date date = new Date(timestamp * 1000L);
            // With displayTimezone true, the zone comes from the timezone ID string through
            // TimeZone.getTimeZone, which falls back to GMT for an ID it does not recognise.
            // Otherwise the device default is used.
            if (displayTimezone){
                TimeZone tz = TimeZone.getTimeZone(timezone);
                format.setTimeZone(tz);
            } else {
                TimeZone tz = TimeZone.getDefault();
                format.setTimeZone(tz);
            }

            return format.format(date);
        }
    }
}
