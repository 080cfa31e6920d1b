/*
 * Formats epoch-millisecond timestamps as display strings. Month names and AM/PM markers follow
 * the device's default locale, and the zone is fixed to America/Los_Angeles unless the caller
 * passes a zone. Each call builds its own SimpleDateFormat, so no formatter instance is shared
 * between threads.
 */
package org.lanvedor.myhealth.utilities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SHCDateUtils {

    /**
     * "M/d/yyyy" writes the month and day without leading zeros, followed by a four-digit year.
     */
    public static String formatDate(long date) {
        SimpleDateFormat sdf = new SimpleDateFormat("M/d/yyyy", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
        return sdf.format(new Date(date));
    }

    public static String formatDateTime(long date) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy h:mm a", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
        return sdf.format(new Date(date));
    }

    public static String formatDayOfWeekDateTime(long date) {
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMM dd, yyyy h:mm a", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
        return sdf.format(new Date(date));
    }

    /**
     * There are three cases. With no viewer zone, the time is shown in America/Los_Angeles without
     * a label. When the viewer zone equals the appointment zone, the time is shown in that zone
     * without a label. Otherwise it is shown in the viewer zone, and "zzz" appends that zone's
     * abbreviation.
     */
    public static String formatApptTime(long date, TimeZone timezone, TimeZone appointmentTimeZone) {
        if (timezone == null) {
            SimpleDateFormat sdf = new SimpleDateFormat("h:mm a", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
            return sdf.format(new Date(date));
        }
        if (timezone.equals(appointmentTimeZone)) {
            SimpleDateFormat sdf = new SimpleDateFormat("h:mm a", Locale.getDefault());
            sdf.setTimeZone(timezone);
            return sdf.format(new Date(date));
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("h:mm a zzz", Locale.getDefault());
            sdf.setTimeZone(timezone);
            return sdf.format(new Date(date));
        }
    }

    /**
     * The cases match formatApptTime except the last one: when the zones differ, the time is shown
     * in the appointment's zone and labelled with that zone's abbreviation.
     */
    public static String formatVideoApptTime(long date, TimeZone timezone, TimeZone appointmentTimeZone) {
        if (timezone == null) {
            SimpleDateFormat sdf = new SimpleDateFormat("h:mm a", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
            return sdf.format(new Date(date));
        }
        if (timezone.equals(appointmentTimeZone)) {
            SimpleDateFormat sdf = new SimpleDateFormat("h:mm a", Locale.getDefault());
            sdf.setTimeZone(timezone);
            return sdf.format(new Date(date));
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("h:mm a zzz", Locale.getDefault());
            sdf.setTimeZone(appointmentTimeZone);
            return sdf.format(new Date(date));
        }
    }
}
