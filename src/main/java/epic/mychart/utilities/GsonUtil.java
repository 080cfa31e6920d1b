package epic.mychart.utilities;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.GsonBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Includes functions that use the Gson library to process Json strings.
 */
public class GsonUtil
{
    private static final String TAG = "GsonUtil";
    private GsonUtil()
    {
        // By using a private constructor, we can ensure that this class is
        // not used incorrectly.  The only instances of this class should
        // be for a static context.
    }

    /**
     * Returns a Json string representing the given object.
     */
    public static String createJsonBody(String jsonKey, Object object)
    {
        // The key is inserted without escaping. Example: ("a", 5) gives {"a":5}.
        return "{\""+jsonKey+"\":"+new GsonBuilder().create().toJson(object)+"}";
    }

    /**
     * Returns a Date representation of a Json timestamp string-representation.
     */
    public static Date getDateFromJsonElement(final String jsonString, final boolean convertToLocalTime)
    {
        if (TextUtils.isEmpty(jsonString)) return null;//protect against null input.

        // This matches /Date(ms)/ or \/Date(ms)\/ with an optional ±hhmm offset. Group 1 holds the
        // signed milliseconds, and groups 4 and 5 hold the offset hours and minutes.
        final Pattern p = Pattern.compile("\\\\?/Date\\((([+-])?\\d+)(([+-]\\d{2})(\\d{2}))?\\)\\\\?/");
        Matcher m = p.matcher(jsonString);
        if (m.matches())
        {
            // The whole input matched, so replaceAll("$1") returns just that group's text.
            long unixTime = Long.valueOf(m.replaceAll("$1"));
            if (convertToLocalTime)
            {
                final String hoursOffset = m.replaceAll("$4");
                final String minutesOffset = m.replaceAll("$5");

                // The offset groups are optional and come back empty when absent.
                if (!TextUtils.isEmpty(hoursOffset) && !TextUtils.isEmpty(minutesOffset))
                {
                    int hoursInt = Integer.parseInt(hoursOffset);
                    int minutesInt = Integer.parseInt(minutesOffset);

                    // Check to see if a negative sign was included.
                    if (hoursInt < 0)
                        minutesInt *= -1;

                    // Example: -0130 gives -1 hours and -30 minutes, so -90 in total. +0100 gives
                    // 60.
                    int minutesTotal = minutesInt + (hoursInt * 60);
                    // The net shift is the parsed offset minus the device offset at that instant.
                    // For +0100 on a device at UTC+2, this is 3,600,000 - 7,200,000, moving the
                    // time back one hour.
                    long milliseconds = minutesTotal * 60 * 1000;

                    // Compensate for the difference between UTC and Server time.
                    milliseconds = milliseconds - Calendar.getInstance().getTimeZone().getOffset(unixTime);

                    // Add offset to match timezone offset
                    unixTime += milliseconds;
                }
            }

            return new Date(unixTime);
        }
        else
        {
            // This is the fallback for ISO text with a numeric zone such as +0100. Text that fails
            // to parse gives null.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
            try
            {
                return dateFormat.parse(jsonString);
            }
            catch(ParseException e)
            {
                Log.e(TAG, "getDateFromJsonElement() JsonParseException");
                return null;
            }
        }
    }
}
