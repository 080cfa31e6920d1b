/*
 * Turns an event date into a label relative to now: "Now", a minutes span, Today or Yesterday with
 * a 12-hour time, or a full date with time. getTimestampType sorts the event by its age in whole
 * minutes, and the public method formats the date by that type using the default locale and time
 * zone.
 */
package org.lanvedor.myhealth.alertcenter;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateFormattingHelper {

    //format checkList-------
    /*  yesterday = "Yesterday at 8:00pm"
    today = "Today at 8:00pm"
    default = "04/17/2020 at 8:00pm"
    1. if alert event occurred more than 1 hour ago show the event’s created timestamp
    2. If occurred within the past 60 minutes, show”X minutes ago”
    3. If occurred within the past minute, show”Now”.
     */
    enum TimestampType {
        regular, yesterday, today, minutes, now, unknown
    }

    public static String getTimestampDisplayStringFromDate(Date date) {

        String dateString;
        // The formatters are built on each call, and hh with a gives a 12-hour time such as 08:05
        // PM.
        SimpleDateFormat mmHH = new SimpleDateFormat("hh:mm a");
        SimpleDateFormat todayDate = new SimpleDateFormat("MM/dd/yyyy 'at' hh:mm a");

        TimestampType defaultTimestampType = getTimestampType(date);
        switch (defaultTimestampType) {
            case yesterday:
                dateString = "Yesterday" + " at " + mmHH.format(date);
                break;
            case today:
                dateString = "Today" + " at " + mmHH.format(date);
                break;
            case minutes:
                // Android formats the span relative to the current time, for example "5 minutes
                // ago".
                CharSequence timeStringMin = DateUtils.getRelativeTimeSpanString(date.getTime());
                dateString = timeStringMin.toString();
                break;
            case now:
                dateString = "Now";
                break;
            default:
                dateString = todayDate.format(date);
        }
        return dateString;
    }

    private static TimestampType getTimestampType(Date date) {
        long diffInMillisec = Calendar.getInstance().getTime().getTime() - date.getTime();
        // Integer division truncates, so an age of 119 seconds gives 1 minute and shows Now. A
        // future date gives a negative count and also shows Now.
        long minutes = diffInMillisec / 1000 / 60;
        if (minutes <= 1) {
            return TimestampType.now;
        } else if (minutes < 60) {
            return TimestampType.minutes;
        } else if (minutes > 60 && DateUtils.isToday(date.getTime())) {
            return TimestampType.today;
        } else if (minutes > 60 && DateUtils.isToday(date.getTime() + DateUtils.DAY_IN_MILLIS)) {
            return TimestampType.yesterday;
        } else {
            return TimestampType.regular;
        }
    }

}
