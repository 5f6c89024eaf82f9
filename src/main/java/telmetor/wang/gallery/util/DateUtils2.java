/*
 * Decides whether two epoch-millisecond times fall on the same calendar day in the default time
 * zone.
 */
package telmetor.wang.gallery.util;

import android.text.format.DateUtils;

import java.util.TimeZone;

public class DateUtils2 {
    private static long getOffset(long date) {
        return TimeZone.getDefault().getOffset(date);
    }

    private static long toDayNumber(long date) {
        // The offset moves the time to local time before dividing by a day; at +8h, 57,600,000 ms
        // becomes day 1.
        long ms = date + getOffset(date);
        return ms / DateUtils.DAY_IN_MILLIS;
    }

    public static boolean isSameDay(long dateA, long dateB) {
        long diff = dateA - dateB;
        return diff < DateUtils.DAY_IN_MILLIS && diff > -DateUtils.DAY_IN_MILLIS
                && toDayNumber(dateA) == toDayNumber(dateB);
    }

}
