package com.dalrador.androidnative.util;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads the API's date strings and formats dates and times for display.
 *
 * The API's "utc_formatted" values are read in UTC, with or without a "T" between date and time,
 * with or without seconds' fractions and an offset ("Z", "+0000", "+00:00"), or as a bare date.
 * Timestamps given as numbers are epoch seconds unless a method says otherwise.
 */
public class TimestampUtils {

    private static final String UTC = "UTC";

    /**
     * The patterns tried, in order, on a date string whose offset (if any) has been normalised to
     * "+HHMM".
     */
    private static final String[] DATE_PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
            "yyyy-MM-dd'T'HH:mm:ssZ",
            "yyyy-MM-dd HH:mm:ss.SSSZ",
            "yyyy-MM-dd HH:mm:ssZ",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss.SSS",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd'T'HH:mm",
            "yyyy-MM-dd HH:mm",
            "yyyy-MM-dd"
    };

    /**
     * The format of Twitter's "created_at", e.g. "Wed Aug 27 13:08:45 +0000 2008".
     */
    private static final String TWITTER_PATTERN = "EEE MMM dd HH:mm:ss Z yyyy";

    private TimestampUtils() {
        throw new InstantiationError("Creating instances of this class is not allowed.");
    }

    // region Parsing

    /**
     * @param utcFormatted a date string of the API, read in UTC when it carries no offset
     * @return the epoch time in milliseconds, or 0 when the string can't be read
     */
    public static long getEpochTime(@Nullable String utcFormatted) {
        // 0 stands for an unreadable string, so it can't be told apart from the epoch itself.
        Date date = parseDate(utcFormatted, TimeZone.getTimeZone(UTC));

        return date != null ? date.getTime() : 0;
    }

    /**
     * @param formatted  the date and time of a scheduled post, as local time of its time zone
     * @param timezoneId the id of that time zone, e.g. "America/New_York"
     * @return the epoch time in milliseconds, or 0 when the string can't be read
     */
    public static long getScheduledEpochTime(@Nullable String formatted, @Nullable String timezoneId) {
        // TimeZone.getTimeZone gives GMT for an id it doesn't know, so an unknown id is read as
        // UTC rather than failing. With no id, the device's zone is used.
        TimeZone timeZone = timezoneId != null ? TimeZone.getTimeZone(timezoneId) : TimeZone.getDefault();
        Date date = parseDate(formatted, timeZone);

        return date != null ? date.getTime() : 0;
    }

    /**
     * Reads a date string with the first pattern that takes all of it.
     *
     * @param value    the string
     * @param timeZone the zone of a string that carries no offset
     * @return the date, or null
     */
    @Nullable
    private static Date parseDate(@Nullable String value, TimeZone timeZone) {
        if (value == null) {
            return null;
        }

        String normalised = value.trim();

        // "Z" and "+HH:MM" offsets become "+0000" and "+HHMM", which the Z pattern letter reads.
        if (normalised.endsWith("Z")) {
            // For example, "2020-03-07T15:05:00Z" becomes "2020-03-07T15:05:00+0000".
            normalised = normalised.substring(0, normalised.length() - 1) + "+0000";
        } else if (normalised.matches(".*T.*[+-]\\d\\d:\\d\\d$") || normalised.matches(".* .*[+-]\\d\\d:\\d\\d$")) {
            // The colon is always 3 characters from the end. For example, "...15:05:00+05:30"
            // becomes "...15:05:00+0530".
            int colon = normalised.length() - 3;
            normalised = normalised.substring(0, colon) + normalised.substring(colon + 1);
        }

        for (String pattern : DATE_PATTERNS) {
            // A new format on each try, because SimpleDateFormat isn't thread-safe and none is
            // shared.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            // Strict parsing, so month 13 or day 32 fails instead of rolling over.
            format.setLenient(false);
            // Used only when the pattern has no Z; an offset in the string takes precedence.
            format.setTimeZone(timeZone);

            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(normalised, position);

            // The whole string must be used, so "2020-03-07x" fails every pattern rather than
            // reading as March 7.
            if (date != null && position.getIndex() == normalised.length()) {
                return date;
            }
        }

        return null;
    }

    // endregion

    // region Formatting

    /**
     * @return the date of the calendar with month, day and year, e.g. "March 7, 1990"
     */
    public static String getMonthDayYearString(Context context, Calendar calendar) {
        // Shown in the device's time zone.
        return DateUtils.formatDateTime(context, calendar.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
    }

    /**
     * @param timeInMillis an epoch time in milliseconds
     * @return the month, day and time, e.g. "Mar 7, 3:05 PM" (the year is added when it is not the
     * current one)
     */
    public static String getMonthDayTimeString(Context context, long timeInMillis) {
        return DateUtils.formatDateTime(context, timeInMillis,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_MONTH);
    }

    /**
     * @param utcFormatted a date string of the API
     * @return the month, day and time, or the string as it is when it can't be read
     */
    public static String getMonthDayTimeString(Context context, @Nullable String utcFormatted) {
        Date date = parseDate(utcFormatted, TimeZone.getTimeZone(UTC));

        if (date == null) {
            return utcFormatted;
        }

        return getMonthDayTimeString(context, date.getTime());
    }

    /**
     * @param createdAt a tweet's "created_at"
     * @return the month, day and time, or the string as it is when it can't be read
     */
    public static String getFormattedTwitterTimestamp(Context context, @Nullable String createdAt) {
        if (createdAt == null) {
            return null;
        }

        // Locale.ENGLISH, because the day and month names are English.
        SimpleDateFormat format = new SimpleDateFormat(TWITTER_PATTERN, Locale.ENGLISH);
        // Lenient, unlike the API's dates, so out-of-range fields roll over instead of failing.
        format.setLenient(true);
        // Text after the year is ignored; only a mismatch in the fields before it gives null.
        Date date = format.parse(createdAt, new ParsePosition(0));

        if (date == null) {
            return createdAt;
        }

        return getMonthDayTimeString(context, date.getTime());
    }

    /**
     * An all-day event shows its date only, and in UTC, so that its day does not move with the
     * device's time zone; other events show the weekday, date and local time.
     *
     * @param startDatetime the event's start, a date string of the API
     * @param isAllDay      whether the event lasts all day
     * @return the text, or null when there is no start or it can't be read
     */
    @Nullable
    public static String getEventDate(Context context, @Nullable String startDatetime, boolean isAllDay) {
        Date date = parseDate(startDatetime, TimeZone.getTimeZone(UTC));

        if (date == null) {
            return null;
        }

        int flags = DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL;

        if (isAllDay) {
            // A range from the time to itself shows one date, and formatDateRange takes the UTC
            // zone. So an event at "2020-03-07T00:00Z" shows as Mar 7 even at UTC-5.
            return DateUtils.formatDateRange(context, new Formatter(new StringBuilder(), Locale.getDefault()),
                    date.getTime(), date.getTime(), flags, UTC).toString();
        }

        // Shown in the device's time zone, so it may fall on a different day than in UTC.
        return DateUtils.formatDateTime(context, date.getTime(), flags | DateUtils.FORMAT_SHOW_TIME);
    }

    /**
     * @param date a date string of the API
     * @return the short name of its month in local time, e.g. "Mar", or null when it can't be read
     */
    @Nullable
    public static String getShortMonth(@Nullable String date) {
        return formatLocal(date, "MMM");
    }

    /**
     * @param date a date string of the API
     * @return its day of the month in local time, e.g. "7", or null when it can't be read
     */
    @Nullable
    public static String getDay(@Nullable String date) {
        return formatLocal(date, "d");
    }

    @Nullable
    private static String formatLocal(@Nullable String value, String pattern) {
        Date date = parseDate(value, TimeZone.getTimeZone(UTC));

        if (date == null) {
            return null;
        }

        // Read in UTC, shown in the device's zone. "2020-03-07T02:00:00Z" gives day "6" at UTC-5.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * @param timestamp an epoch time in seconds
     * @return how long ago it was, e.g. "5 minutes ago"
     */
    public static String getRelativeTimestamp(long timestamp) {
        // Seconds to milliseconds. Spans under a minute are shown in minutes, not seconds.
        return DateUtils.getRelativeTimeSpanString(timestamp * 1000L, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * @return the zone's current offset from GMT and its id, e.g. "(GMT-05:00) America/New_York"
     */
    public static String getReadableTimezone(TimeZone timeZone) {
        // The offset at this moment, daylight saving included. For example, -18000000 ms is -300
        // minutes, shown as GMT-05:00.
        int offsetMinutes = timeZone.getOffset(System.currentTimeMillis()) / 60000;
        char sign = offsetMinutes < 0 ? '-' : '+';
        // The sign is taken apart, so -330 minutes prints as "-05:30" and not with a sign on each
        // part.
        offsetMinutes = Math.abs(offsetMinutes);

        return String.format(Locale.US, "(GMT%c%02d:%02d) %s", sign, offsetMinutes / 60, offsetMinutes % 60,
                timeZone.getID());
    }

    // endregion

    /**
     * @param date a time
     * @return the nearest full hour that is not before the time (the time itself when it is on the
     * hour), in the device's time zone
     */
    public static Date getNearestHour(Date date) {
        // In the device's time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // Checked before the fields are cleared. 15:00:00.000 stays 15:00, but 15:00:00.001
        // becomes 16:00.
        boolean onTheHour = calendar.get(Calendar.MINUTE) == 0
                && calendar.get(Calendar.SECOND) == 0
                && calendar.get(Calendar.MILLISECOND) == 0;

        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        if (!onTheHour) {
            // add carries over, so 23:30 gives 00:00 of the next day.
            calendar.add(Calendar.HOUR_OF_DAY, 1);
        }

        return calendar.getTime();
    }
}
