package epic.mychart.utilities;

import android.content.Context;

import epic.mychart.android.library.R;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * WPDate is an abstract class that provides static methods for dealing with dates and times.
 */
public abstract class WPDate
{
	/**
	 * Passing this to daysInRange turns off the early stop, so every year in the range is walked.
	 */
	public static final int NO_MAXIMUM = Integer.MAX_VALUE;
	private static final String DATE_FULL_YEAR_FORMAT = "MM/dd/yyyy";
	private static final String DAY_WITH_DATE_FORMAT = "EEEE, M/dd/yyyy";
	private static final String DAY_WITH_RELATIVE_DATE_FORMAT = "EEEE, MMM d";
	private static final String MEDIUM_MONTH_FORMAT = "MMM";

	public enum DateFormatType {
		DATE, DATE_FULL_YEAR, TIME, DATETIME,
		RELATIVE, FULL, SERVER, SERVER_DATE,
		SERVER_TIME, SERVER_WITH_TIMEZONE, ISO_8601, LONG, 
		MEDIUM, MEDIUM_WITHOUT_YEAR, MEDIUM_DATE_AND_TIME, 
		LONG_WITHOUT_YEAR, MONTH_YEAR, DAY_IN_WEEK_AND_MONTH, 
		DAY_IN_WEEK_AND_FULL_MONTH, DAY_WITH_RELATIVE_DATE, 
		DAY_WITH_DATE
	}
	
	public enum DateFormatStringType {
		UNKNOWN(0),
		ISO8601_FORMAT(1),
		SERVER_FORMAT(2),
        SERVER_DATE_FORMAT(3),
        SERVER_TIME_FORMAT(4),
        SERVER_FORMAT_WITH_TIMEZONE(22),
		DAY_WITH_RELATIVE_DATE_AND_YEAR_FORMAT(5),
		DAY_WITH_RELATIVE_DATE_FORMAT(6),
		LONG_WITHOUT_YEAR(7),
        MONTH_YEAR(8),
		DAY_IN_WEEK_AND_MONTH(9),
        MEDIUM_DATE_AND_TIME_12(10),
        MEDIUM_DATE_AND_TIME_24(11),
		MONTH_DATE_SHORT(12),
		SHORT_DATE(13),
        SHORT_DATE_AND_TIME(14),
        MEDIUM_DATE(15),
		LONG_DATE(16),
        FULL(17),
		TIME(18),
        FULL_DATE_AND_TIME_12(19),
        FULL_DATE_AND_TIME_24(20),
		FULL_WITHOUT_TIME_OR_YEAR(21),
        DAY_IN_WEEK_AND_FULL_MONTH(22),
		TIME_24(23),
		FULL_DATE_AND_FUZZY_TIME(24);

        private final int value;
        private DateFormatStringType(int value) {
            this.value = value;
        }

        /**
         * Returns the first constant, in declaration order, whose value matches; values not listed
         * give UNKNOWN. SERVER_FORMAT_WITH_TIMEZONE and DAY_IN_WEEK_AND_FULL_MONTH both carry 22,
         * so fromInt(22) yields SERVER_FORMAT_WITH_TIMEZONE.
         */
        public static DateFormatStringType fromInt(int i) {
            for( DateFormatStringType dateFormatStringType : values() ) {
                if( dateFormatStringType.getValue() == i ) {
                    return dateFormatStringType;
                }
            }

            return UNKNOWN;
        }

        public int getValue(){
            return value;
        }
	}
	
	/**
	 * These four instances are shared by all callers. DateToString switches their time zone for
	 * one call and restores it afterwards, while getDateFormatForStringType builds a fresh object
	 * on every call.
	 */
	private static DateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
	private static DateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
	private static DateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	private static DateFormat serverTimeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);

	
	/**
	 * Every call returns a new DateFormat, so callers may change its time zone without affecting
	 * anyone else. The ISO and server patterns use Locale.US so digits and separators stay fixed
	 * whatever the device language. FULL_WITHOUT_TIME_OR_YEAR and unknown values fall through to
	 * the ISO 8601 pattern.
	 */
	private static DateFormat getDateFormatForStringType(DateFormatStringType format) {
		switch(format)
		{
			case ISO8601_FORMAT:
				return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            case SERVER_FORMAT:
                return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            case SERVER_DATE_FORMAT:
                return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            case SERVER_TIME_FORMAT:
                return new SimpleDateFormat("HH:mm:ss", Locale.US);
            case SERVER_FORMAT_WITH_TIMEZONE:
                return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.US);
			case DAY_WITH_RELATIVE_DATE_AND_YEAR_FORMAT:
                return getSimpleDateFormat("EEEE, MMM d, yyyy");
			case DAY_WITH_RELATIVE_DATE_FORMAT:
                return getSimpleDateFormat("EEEE, MMMM d");
            case LONG_WITHOUT_YEAR:
                return getSimpleDateFormat("MMMM d");
            case MONTH_YEAR:
                return getSimpleDateFormat("MMMM yyyy");
            case DAY_IN_WEEK_AND_MONTH:
                return getSimpleDateFormat("EEEE, MMM d");
            case DAY_IN_WEEK_AND_FULL_MONTH:
                return getSimpleDateFormat("EEEE, MMMM d");
            case MEDIUM_DATE_AND_TIME_12:
                return getSimpleDateFormat("MMM dd, yyyy, hh:mm aa");
            case MEDIUM_DATE_AND_TIME_24:
                return getSimpleDateFormat("MMM dd, yyyy, HH:mm");
            case FULL_DATE_AND_TIME_12:
                return getSimpleDateFormat("EEEE, MMMM dd, yyyy, hh:mm aa");
            case FULL_DATE_AND_TIME_24:
                return getSimpleDateFormat("EEEE, MMMM dd, yyyy, HH:mm");
            case MONTH_DATE_SHORT:
                return getSimpleDateFormat("MMM d");
            case TIME_24:
                return getSimpleDateFormat("HH:mm");
            case SHORT_DATE:
                // Locale-dependent styles: field order, separators and year length come from
                // WPLocale's locale, not from a fixed pattern.
                return DateFormat.getDateInstance(DateFormat.SHORT, WPLocale.getLocale());
            case SHORT_DATE_AND_TIME:
                return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, WPLocale.getLocale());
            case MEDIUM_DATE:
                return DateFormat.getDateInstance(DateFormat.MEDIUM, WPLocale.getLocale());
            case LONG_DATE:
                return DateFormat.getDateInstance(DateFormat.LONG, WPLocale.getLocale());
            case FULL:
                return DateFormat.getDateInstance(DateFormat.FULL, WPLocale.getLocale());
            case TIME:
                // Arabic locales get a 24 hour pattern without an AM/PM marker
                if ( WPLocale.isArabicLocale() ) {
                    return new SimpleDateFormat("H:mm",WPLocale.getLocale());
                }
                return DateFormat.getTimeInstance(DateFormat.SHORT, WPLocale.getLocale());
            case FULL_DATE_AND_FUZZY_TIME:
                return new SimpleDateFormat("EEEE, MMMM dd, yyyy, a", WPLocale.getLocale());
			case FULL_WITHOUT_TIME_OR_YEAR:
			case UNKNOWN:
			default:
                return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
		}
	}

	private static SimpleDateFormat getSimpleDateFormat(String skeleton) {
        // The best pattern reorders and adapts the skeleton's fields for the locale, so the
        // displayed order may differ from the skeleton, for example "d MMM" instead of "MMM d".
        final String bestPattern = android.text.format.DateFormat.getBestDateTimePattern(WPLocale.getLocale(), skeleton);
        return new SimpleDateFormat(bestPattern, WPLocale.getLocale());
    }

    /**
     * A method to convert a calendar to localized medium length month format string
     * @param calendar - Calendar to use when determining month to convert to String
     * @return (String) Localized String medium month format string
     */
    public static String getMediumMonth( Calendar calendar )
    {
        final SimpleDateFormat formatter = new SimpleDateFormat( MEDIUM_MONTH_FORMAT, WPLocale.getLocale() );
        return formatter.format( calendar.getTime() );
    }

	/**
	 * Converts a string to a date using the server format, yyyy-MM-dd'T'HH:mm:ss
	 * 
	 * @param dateStr
	 * 			A String that represents a date in the format yyyy-MM-dd'T'HH:mm:ss
	 * 
	 * @return (Date) The Date object, or NULL if the date could not be parsed
	 */
	public static Date StringToDate(String dateStr) {
		return StringToDate(dateStr, DateFormatType.SERVER);
	}
	
	/**
	 * Converts a string to a date, using the format defined by the DateFormatType parameter
	 * 
	 * @param dateStr
	 * 			A String representing a date
	 * 
	 * @param type
	 * 			A DateFormatType describing the format of the String parameter
	 * 
	 * @return (Date) The Date object, or NULL if the date could not be parsed.
	 */
	public static Date StringToDate(String dateStr, DateFormatType type) {
		if (WPString.isNullOrEmpty(dateStr))
			return null;
		
		// Remove any Cntrl characters
		String cleanedString = dateStr.replaceAll("\\p{Cntrl}","");
		
		// Any ParseException becomes null. Types with no parser here, such as DATE, TIME and the
		// other display types, also return null, so null means the text is not readable as this
		// type.
		try {
			Date dateObj;
			
			switch(type) {
			case ISO_8601:
				// Replace a "Z" zone designator with an explicit +00:00 offset
				cleanedString = cleanedString.replace("Z", "+00:00");
				dateObj = iso8601Format.parse(cleanedString);
				break;
			case SERVER:
				dateObj = serverFormat.parse(cleanedString);
				break;
			case SERVER_DATE:
				return serverDateFormat.parse(cleanedString);
			case SERVER_TIME:
				return serverTimeFormat.parse(cleanedString);
			case SERVER_WITH_TIMEZONE:
				return getDateFormatForStringType(DateFormatStringType.SERVER_FORMAT_WITH_TIMEZONE).parse(cleanedString);
			default:
				dateObj = null;
				break;
			}
		
			return dateObj;
		} catch (ParseException e) {
			return null;
		}		
	}
	
	/**
	 * Parses an ISO8601 date string for timezone information and returns that object as a TimeZone
	 */
	public static TimeZone parseTimeZoneFromISO8601String(String ISO8601DateString) {
		// The first 19 characters are "yyyy-MM-ddTHH:mm:ss", so everything after them is the
		// offset. For example "yyyy-MM-ddTHH:mm:ss-05:00" gives "GMT-05:00", and a trailing "Z"
		// becomes "GMT+00:00". A trimmed string shorter than 19 characters throws
		// StringIndexOutOfBoundsException, and an ID TimeZone cannot read yields GMT.
		return TimeZone.getTimeZone("GMT" + ISO8601DateString.trim().replace("Z", "+00:00").substring(19));
	}

    /**
     * Converts a date object to a string using the current locale, in the DateFormatType.DATE format
     * @param context The application context. This object is only required to show the "Today" or "Tomorrow" for
     *                dates on their appropriate days. If a null context is given, dates happening today or tomorrow will
     *                show the date rather than "Today" or "Tomorrow".
     * @param date The date to format to a string for display
     * @return The date as a string according to the DateFormatType.DATE format
     */
    public static String DateToString(Context context, Date date) {
		return DateToString(context, date, DateFormatType.DATE);
	}

	/**
	 * Formats a date using the given format string
	 *
	 * @param date	  The date to format
	 * @param formatString The String format desired
	 *
	 * @return (String) The date formatted as desired
	 */
	public static String DateToString(Date date, String formatString)
	{
		// A null date gives an empty string, never null.
		if(date == null)
			return "";

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat( formatString, WPLocale.getLocale() );
		return simpleDateFormat.format(date);
	}
	
	/**
	 * Converts a date object to a string using the current locale, in the format
	 * requested by the DateFormatType parameter.
	 * @param context The application context. This object is only required to show the "Today" or "Tomorrow" for
     *                dates on their appropriate days. If a null context is given, dates happening today or tomorrow will
     *                show the date rather than "Today" or "Tomorrow".
	 * @param date The date to format to a string for display
	 * @param type The format of the outputted date.
	 * @return The date as a string according to the supplied format.
	 */
	public static String DateToString(Context context, Date date, DateFormatType type) {
		return DateToString(context, date, type, null);
	}
	
	/**
	 * Converts a date object to a string using the current locale, in the format requested
	 * by the DateFormatType parameter, taking into account the desired timezone. This function
	 * should be used instead of the other versions when the date is from an encounter. Their
	 * contents record what time it was in the timezone that it was entered in, but the phone
	 * might not be in that timezone but still wants to show the date in the encounter's timezone.
	 * For instance, if you went to a doctor in LA and left the state for two weeks, your
	 * encounters are still in your LA time.
	 * 
	 * @param context The application context. This object is only required to show the "Today" or "Tomorrow" for
     *                dates on their appropriate days. If a null context is given, dates happening today or tomorrow will
     *                show the date rather than "Today" or "Tomorrow".
	 * @param date - The date to format to a string for display
	 * @param type - The format of the outputted date.
	 * @param tz - The time zone the date should be displayed in. If set to null,
	 * the phone's current timezone will be used.
	 * @return The date as a string according to the supplied format, taking into account timezones.
	 */
	public static String DateToString(Context context, Date date, DateFormatType type, TimeZone tz) {
		if(date == null)
			return "";
		
		// Resolved on each call, so a change of the device's default zone applies to the next
		// call.
		if (tz == null) {
			tz = TimeZone.getDefault();
		}
		
		// Decide the format string
		DateFormat format;
		
		switch(type) {
		case SERVER:
			format = serverFormat;
			break;
		case SERVER_DATE:
			format = serverDateFormat;
			break;
		case DATETIME:
			format = WPLocale.getDateTimeFormat();
			break;
		case LONG:
			format = WPLocale.getLongFormat();
			break;
		case FULL:
			format = WPLocale.getFullFormat();
			break;
		case TIME:
			format = WPLocale.getTimeFormat();
			break;
		case SERVER_TIME:
            format = serverTimeFormat;
            break;
		case SERVER_WITH_TIMEZONE:
            format = getDateFormatForStringType(DateFormatStringType.SERVER_FORMAT_WITH_TIMEZONE);
            break;
		case RELATIVE:
		    String relative = getRelativeDate(context, date, tz);

		    // A null or empty relative string, from a missing context or a date that is neither
		    // today nor tomorrow, falls back to the locale date format.
		    if ( ! WPString.isNullOrEmpty(relative) ) {
		        return relative;
		    }
		    else {
		        format = WPLocale.getDateFormat();
		    }
		    break;
		case LONG_WITHOUT_YEAR:
			format = getDateFormatForStringType(DateFormatStringType.LONG_WITHOUT_YEAR);
			break;
		case MEDIUM:
			format = getDateFormatForStringType(DateFormatStringType.MEDIUM_DATE);
			break;
		case MEDIUM_WITHOUT_YEAR:
			format = getDateFormatForStringType(DateFormatStringType.MONTH_DATE_SHORT);
			break;
        case MEDIUM_DATE_AND_TIME:
                // Follow the device's 24 hour clock setting
                if (context != null && android.text.format.DateFormat.is24HourFormat(context)) {
                    format = getDateFormatForStringType(DateFormatStringType.MEDIUM_DATE_AND_TIME_24);
                } else {
                    format = getDateFormatForStringType(DateFormatStringType.MEDIUM_DATE_AND_TIME_12);
                }
            break;
        case MONTH_YEAR:
            format = getDateFormatForStringType(DateFormatStringType.MONTH_YEAR);
            break;
        case DAY_IN_WEEK_AND_MONTH:
            format = getDateFormatForStringType(DateFormatStringType.DAY_IN_WEEK_AND_MONTH);
            break;
        case DAY_IN_WEEK_AND_FULL_MONTH:
            format = getDateFormatForStringType(DateFormatStringType.DAY_IN_WEEK_AND_FULL_MONTH);
            break;
        case DAY_WITH_RELATIVE_DATE:
            {
                String relativeDate = getRelativeDate(context, date, tz);

                if ( ! WPString.isNullOrEmpty(relativeDate) ) {
                    return relativeDate;
                }
                else {
                    // This fallback uses the fixed pattern with localized day and month names,
                    // without locale reordering.
                    format = new SimpleDateFormat(DAY_WITH_RELATIVE_DATE_FORMAT, WPLocale.getLocale());
                }
            }
            break;
        case DAY_WITH_DATE:
            format = new SimpleDateFormat(DAY_WITH_DATE_FORMAT, WPLocale.getLocale());
            break;
        case DATE_FULL_YEAR:
            format = new SimpleDateFormat(DATE_FULL_YEAR_FORMAT, WPLocale.getLocale());
            break;
		case DATE:
		case ISO_8601:
		default:
			format = WPLocale.getDateFormat();
			break;
		}
		
		// The format may be one of the shared static instances above or one handed out by
		// WPLocale. The caller's zone is therefore applied only for this one call and the previous
		// zone is put back. Leaving tz set would change the output of every later call that reuses
		// the same object.
		TimeZone oldTz = format.getTimeZone();
		format.setTimeZone(tz);
		String strDate = format.format(date);
		format.setTimeZone(oldTz);
		
		return strDate;
	}
	
	/**
	 * A helper function used to find out whether or not a date is "relative" (i.e. today or tomorrow).
	 * When a date string is a relative date, a custom relative string is chosen for it.
	 */
	private static String getRelativeDate(Context context, Date date, TimeZone tz) {
		// Without a context the "Today" and "Tomorrow" strings cannot be loaded, so null tells the
		// caller to fall back to a plain date.
		if (context == null) {
			return null;
		}

		// Day boundaries are midnights in tz. Today covers today 00:00 up to tomorrow 00:00, and
		// tomorrow covers tomorrow 00:00 up to the following midnight. Past dates and anything
		// later give null, so the caller formats the date instead.
		if ( date.getTime() >= getTodayMillis(tz)) {
			if (date.getTime() < getTodayPlusDaysMillis(1, tz)) {
				return context.getString(R.string.wpdate_today);
			} else if (date.getTime() < getTodayPlusDaysMillis(2, tz)) { 
				return context.getString(R.string.wpdate_tomorrow);
			}
		}
		return null;
	}
	
	/**
	 * A helper function to tell if a day is today in the device's default TimeZone.
	 */
	public static boolean isToday(Date date) {
		return isToday(date, null);
	}
	
	/**
	 * A helper function to tell if a day is today in the TimeZone tz.
	 * If the parameter tz is NULL, the device's default TimeZone is used.
	 */
	public static boolean isToday(Date date, TimeZone tz) {
		if (tz == null) {
			tz = TimeZone.getDefault();
		}
		
		long dateMillis = date.getTime();
		long todayMillis = getTodayMillis(tz);
		long tomorrowMillis = getTodayPlusDaysMillis(1, tz);

		return (dateMillis >= todayMillis && 
                dateMillis < tomorrowMillis);
	}
	
	/**
	 * A helper function to tell if a day is tomorrow in the device's default TimeZone.
	 */
	public static boolean isTomorrow(Date date) {
		return isTomorrow(date, null);
	}
	
	/**
	 * A helper function to tell if a day is tomorrow in the TimeZone tz.
	 * If the parameter tz is NULL, the device's default TimeZone is used.
	 */
	public static boolean isTomorrow(Date date, TimeZone tz) {
		if (tz == null) {
			tz = TimeZone.getDefault();
		}
		
		long dateMillis = date.getTime();
		long tomorrowMillis = getTodayPlusDaysMillis(1, tz);
		long twoDaysFromNowMillis = getTodayPlusDaysMillis(2, tz);
		
		return (dateMillis >= tomorrowMillis && 
                dateMillis < twoDaysFromNowMillis);
	}

    /**
     * This method will tell you if a given date falls inside the current year.
     * @param date The date to check
     * @return True if date falls inside the current year, false otherwise
     */
    public static boolean isThisYear( Date date )
    {
        // Both the current year and the date's year are read in the default zone; only the year
        // field is compared.
        Calendar currentCal = Calendar.getInstance(WPLocale.getLocale());
        int year = currentCal.get(Calendar.YEAR);
        currentCal.setTime( date );
        return year == currentCal.get( Calendar.YEAR );
    }

	/**
	 * This is a helper method for showing dates like "3:15" on its own and
	 * "am" on a second screen in a small font. It will check the users settings
	 * and format of their local time in the year, month, day, and time. That 
	 * way if a user uses Arabic, it will show the date correctly as shown on the 
	 * phone. Unfortunately there appears to be no way to format parts of a date UNLESS
	 * the date components are arrays in the format (which they aren't). So the parts will
	 * be translated to the scale of the english calendar, but the components' values will
	 * be in Arabic if that is the phone's set setting. 
	 * 
	 * DateToStringParts returns it in a String array in the format {hour, minute, AM/PM}
	 */
	public static String[] DateToStringParts(Date date) {
		// Null date gives null. Otherwise the array always has three entries, any of which may be
		// empty.
		if (date == null) {
			return null;
		}
		
		String[] parts = new String[3];
		
		DateFormat format = WPLocale.getTimeFormat();
		
		parts[0] = getFieldFromDate(date, DateFormat.Field.HOUR1, format);
		// Tries the hour fields in order: 1-12 (h), 1-24 (k), 0-11 (K), 0-23 (H). A field absent
		// from the locale's time pattern yields an empty string, so the first non-blank one wins.
		if (WPString.isNullOrWhiteSpace(parts[0])) {
			parts[0] = getFieldFromDate(date, DateFormat.Field.HOUR_OF_DAY1, format); // Military hour
		}
		if (WPString.isNullOrWhiteSpace(parts[0])) {
			parts[0] = getFieldFromDate(date, DateFormat.Field.HOUR0, format);
		}
		if (WPString.isNullOrWhiteSpace(parts[0])) {
			parts[0] = getFieldFromDate(date, DateFormat.Field.HOUR_OF_DAY0, format); // Military hour
		}
		
		parts[1] = getFieldFromDate(date, DateFormat.Field.MINUTE, format);
		// Empty when the time pattern has no AM/PM marker, as in a 24-hour locale.
		parts[2] = getFieldFromDate(date, DateFormat.Field.AM_PM, format);
		
		return parts;
	}

	/**
	 * Returns the substring for the field location format
	 */
	private static String getFieldFromDate(Date date, DateFormat.Field field, DateFormat format) {
		// If the pattern lacks the field, the position stays at 0..0 and the substring is empty
		// rather than an exception.
		FieldPosition position = new FieldPosition(field);
		return format.format(date, new StringBuffer(), position)
				.substring(position.getBeginIndex(), position.getEndIndex());
	}
	
	private static long getTodayMillis(TimeZone tz) {
		return getTodayPlusDaysMillis(0, tz);
	}
	
	/**
	 * Midnight in tz plus the given number of calendar days. Adding DAY_OF_YEAR rolls over month
	 * and year ends, and across a daylight saving change it lands on the next midnight rather than
	 * exactly 24 hours later. Locale.US gives a Gregorian calendar whatever the device locale; the
	 * zone decides where midnight falls.
	 */
	private static long getTodayPlusDaysMillis(int days, TimeZone tz) {
		Calendar cal = Calendar.getInstance(tz, Locale.US);
		stripTimeFromCalendar(cal);
        if( days != 0 ) {
            cal.add( Calendar.DAY_OF_YEAR, days );
        }
		
		return cal.getTimeInMillis();
	}

	/**
	 * Strips the time from a Calendar's fields
	 */
	public static void stripTimeFromCalendar(Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * Adds the given number of days to the date (provided in English format), and returns the result. Days can be negative or positive.
	 */
	public static Date addDays( Date date, int days )
	{
		Calendar calendar = Calendar.getInstance( Locale.US );
		calendar.setTime( date );
		calendar.add( Calendar.DATE, days );
		return new Date( calendar.getTimeInMillis() );
	}

	/**
	 * Determines whether or not the given date (provided in English format) is on a weekend.
	 */
	public static boolean isWeekend( Date date )
	{
		String localeName = WPLocale.getFormatterLocale();
		Calendar calendar = Calendar.getInstance(Locale.US);
		calendar.setTime( date );
		int dow = calendar.get( Calendar.DAY_OF_WEEK );
		// Exact string match: only these two formatter locales use a Friday-Saturday weekend.
		// Every other value, including other Arabic ones, uses Saturday-Sunday. DAY_OF_WEEK does
		// not depend on the Calendar locale, so Locale.US only fixes the calendar system.
		if( localeName.equals("ar-SA") || localeName.equals("ar-AE") )
		{
			return (dow == Calendar.FRIDAY || dow == Calendar.SATURDAY);
		}
		else
		{
			return (dow == Calendar.SATURDAY || dow == Calendar.SUNDAY);
		}
	}

    /**
     * Finds the number of seconds until a given date in a given timezone
     */
    public static long secondsUntilDate(Date date, TimeZone timeZone)
    {
        Calendar cal = Calendar.getInstance(Locale.US);
        cal.setTimeZone(timeZone);
        long dateMillis = date.getTime();
        long calMillis = cal.getTimeInMillis();
        // Integer division truncates toward zero. A date 1,500 ms ahead gives 1, and one 1,500 ms
        // past gives -1.
        long seconds = (dateMillis - calMillis) / 1000;
        return seconds;
    }

    /**
     * Takes a dateTime and converts it to a date. ie. The time gets stripped
     */
    public static long dateTimeToDateMillis( Date dateTime, TimeZone timeZone)
    {
        Calendar cal = (timeZone != null) ? Calendar.getInstance(timeZone) : Calendar.getInstance();
        cal.setTime(dateTime);
        stripTimeFromCalendar(cal);
        return cal.getTimeInMillis();
    }

    /**
     * Gives the number of days in the range provided, START_DATE and END_DATE inclusive. WARNING: Values in the range
     * may differ slightly from the value you would get if removing the times from START_DATE and END_DATE.
     * ie: START_DATE = 10/01/2014, END_DATE = 10/03/2014, x = 3
     *     START_DATE = 10/02/2014 6:00am, END_DATE = 10/02/2014 5:59am, x = 2
     *
     * Max return value for this method is Integer.MAX_VALUE as used in the 3-param implementation. For a larger
     * range, use the 3-param version with an arbitrary minimum.
     *
     * @param start_date The start date for the range we want to find the difference in. Must not be null
     * @param end_date The end date for the range we want to find the difference in. Must not be null
     * @return The difference between START_DATE and END_DATE, inclusive, in days. Will always be positive.
     *         Negative return implies a null param
     */
    public static int daysInRange( Date start_date, Date end_date )
    {
        return daysInRange( start_date, end_date, NO_MAXIMUM );
    }

    /**
     * Gives back the number of days in the range, start_date and end_date inclusive.
     *
     * @param start_date The start date for the range we want to find the difference in. Must not be null
     * @param end_date The end date for the range we want to find the difference in. Must not be null
     * @param minimum The point at which to stop the range checking. ex: If start is 01/01/2015, and end is
     *                01/04/2015, 3 returned implies no more dates found after 01/03/2015. Lesser values indicate greater speed.
     *                0 or negative is invalid
     * @return The difference between start_date and end_date as measured in days, or minimum if the range is larger than that
     *         Negative returns imply a null param
     */
    public static int daysInRange( Date start_date, Date end_date, int minimum )
    {
        // -1 signals a null argument, since every real range gives at least 1.
        if ( start_date == null || end_date == null ) {
            return -1;
        }
        else {
            Calendar start_cal = Calendar.getInstance( WPLocale.getLocale() );
            Calendar end_cal = Calendar.getInstance( WPLocale.getLocale() );

            //Ensure that if the range flips, we still work. ie, if start_date comes before end_date,
            //start_date = start. Otherwise, end_date is the start.
            if (start_date.before( end_date )) {
                start_cal.setTime( start_date );
                end_cal.setTime( end_date );
            }
            else {
                start_cal.setTime( end_date );
                end_cal.setTime( start_date );
            }

            int start_year = start_cal.get( Calendar.YEAR );
            int end_year = end_cal.get( Calendar.YEAR );

            // Both days come from Calendars in the default zone, so which day an instant falls on
            // follows the device's zone.
            int start_day = start_cal.get( Calendar.DAY_OF_YEAR );
            int end_day = end_cal.get( Calendar.DAY_OF_YEAR );

            //First we check if they are on the different years. If they are on the same year, simply return the difference
            //      inclusively. ie. Dec 28 and Dec 30 gets a range of 3
            //If the year difference is one, check the difference in days from the start date to the last day, and add to
            //      that the up-until day of the end date. ie. Dec 28 and Jan 01 gets a range of 5 (31+2)
            //If the year difference is greater than 1, increment the loop. Additionally after each loop add to count the
            //      maximum possible days for your CURRENT year.
            //If the range passes the minimum number, return the minimum immediately.
            while ( start_year < end_year && ((minimum == NO_MAXIMUM) || (end_day - start_day + 1) < minimum)) {
                // Adds the length of the year start_cal is currently in (365 or 366) before moving
                // it forward, so end_day becomes a day count from the start of start_year.
                // Example: day 362 of a 365-day year to day 1 of the next gives 1 + 365 - 362 + 1
                // = 5.
                end_day += start_cal.getActualMaximum( Calendar.DAY_OF_YEAR );
                start_year++;
                start_cal.set( Calendar.YEAR, start_year );
            }

            // With a real minimum, the loop stops once the running count reaches it, and Math.min
            // caps the result. With NO_MAXIMUM the loop walks every year and the cap has no
            // effect. Only year and day-of-year are compared, so times of day are ignored and two
            // instants on the same day give 1.
            return Math.min( end_day - start_day + 1, minimum );
        }
    }

    public static Date getBeginningOfDay(Date dateTime) {
        if (dateTime == null) {
            return null;
        }

        Calendar cal = Calendar.getInstance(WPLocale.getLocale());
        cal.setTime(dateTime);

        // The actual minimums give 00:00:00.000 of the same day in the default zone.
        cal.set(Calendar.HOUR_OF_DAY, cal.getActualMinimum(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, cal.getActualMinimum(Calendar.MINUTE));
        cal.set(Calendar.SECOND, cal.getActualMinimum(Calendar.SECOND));
        cal.set(Calendar.MILLISECOND, cal.getActualMinimum(Calendar.MILLISECOND));

        return cal.getTime();
    }

    public static Date getEndOfDay(Date dateTime) {
        if (dateTime == null) {
            return null;
        }

        Calendar cal = Calendar.getInstance(WPLocale.getLocale());
        cal.setTime(dateTime);

        // The actual maximums give 23:59:59.999 of the same day in the default zone.
        cal.set(Calendar.HOUR_OF_DAY, cal.getActualMaximum(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, cal.getActualMaximum(Calendar.MINUTE));
        cal.set(Calendar.SECOND, cal.getActualMaximum(Calendar.SECOND));
        cal.set(Calendar.MILLISECOND, cal.getActualMaximum(Calendar.MILLISECOND));

        return cal.getTime();
    }

    /**
     * Finds the number of days between the given date and the current day.
     * @param date The date to compare with the current date.
     * @return Number of days between provided date and current day.
     */
    public static int getDaysSinceDate(Date date) {
        if(date == null) {
            return 0;
        }

        Calendar dateCal = Calendar.getInstance(Locale.getDefault());
        dateCal.setTime(date);
        stripTimeFromCalendar(dateCal);
        // Adding each day's DST offset compares both midnights as standard time. Across a
        // spring-forward the two midnights are 23 hours apart, and toDays would truncate that to
        // 0. With the correction the gap is 24 hours and gives 1.
        long refDate = dateCal.getTimeInMillis() + dateCal.get(Calendar.DST_OFFSET);

        Calendar currentDateCal = Calendar.getInstance(Locale.getDefault());
        stripTimeFromCalendar(currentDateCal);
        long currentDate = currentDateCal.getTimeInMillis() + currentDateCal.get(Calendar.DST_OFFSET);

        long difference = currentDate - refDate;

        // toDays truncates toward zero, so only whole days count, and dates after today give
        // negative values.
        return (int)TimeUnit.MILLISECONDS.toDays(difference);
    }

    /**
     * Converts a millisecond value to a Date.
     * @param date The date in milliseconds.
     * @return The Date for the given value, or null if the value is not positive.
     */
    public static Date longToDate( long date ) {
        // Zero and negative values both mean no date, so the epoch itself and earlier instants
        // come back as null.
        return ( date > 0 ) ? new Date( date ) : null;
    }

    /**
     * Convenience method to get the value of the given date, given it can be a nullable field.
     * @param date The nullable date
     * @return The long value of given date, or -1 if the date is null
     */
    public static long dateToLong( Date date )
    {
        // -1 is the null sentinel, and longToDate maps it back to null.
        return ( date == null ) ? -1 : date.getTime();
    }

    /**
     * Convenience method to set and get the date of one week ago with a start time of 00:00:00. This Date object created represents one week ago from the current date in
     * the localized SimpleDateFormat.
     * @return The Date object created for one week ago
     */
    public static Date getDateOneWeekAgo()
    {
        Calendar calendar = Calendar.getInstance( WPLocale.getLocale() );

        calendar.add( Calendar.WEEK_OF_YEAR, -1 );
        // Example: a week before a Wednesday is the previous Wednesday, and one day later is
        // Thursday. Thursday 00:00 through today then spans seven calendar days.
        calendar.add( Calendar.DAY_OF_MONTH, 1 ); // Move forward a day so the range includes the current day

        return getBeginningOfDay( calendar.getTime() ); // By using the getBeginningOfDay we have created a Date object starting at midnight
    }

    /**
     * Convenience method to set and get the date of one month ago with a start time of 00:00:00. This Date object created represents one month ago from the current date in
     * the localized SimpleDateFormat.
     * @return The Date object created for one month ago
     */
    public static Date getDateOneMonthAgo()
    {
        Calendar calendar = Calendar.getInstance( WPLocale.getLocale() );

        calendar.add( Calendar.MONTH, -1 );
        // Subtracting a month clamps the day of month. From March 31 it gives February 28 in a
        // non-leap year, and the extra day then makes it March 1.
        calendar.add( Calendar.DAY_OF_MONTH, 1 ); // Move forward a day so the range includes the current day

        return getBeginningOfDay( calendar.getTime() ); // By using the getBeginningOfDay we have created a Date object starting at midnight
    }

    /**
     * Convenience method to set and get the date of one year ago with a start time of 00:00:00. This Date object created represents one year ago from the current date in
     * the localized SimpleDateFormat.
     * @return The Date object created for one year ago
     */
    public static Date getDateOneYearAgo()
    {
        Calendar calendar = Calendar.getInstance( WPLocale.getLocale() );

        calendar.add( Calendar.YEAR, -1 );
        // From February 29, a year back clamps to February 28, and the extra day gives March 1.
        calendar.add( Calendar.DAY_OF_MONTH, 1 ); // Move forward a day so the range includes the current day

        return getBeginningOfDay( calendar.getTime() ); // By using the getBeginningOfDay we have created a Date object starting at midnight
    }

    /**
     * A helper function to tell if two dates fall on the same day
     * @param date1 The first date to check against
     * @param date2 The second date to check against
     * @return Whether or not the two dates fall on the same day
     */
    public static boolean isSameDay( Date date1, Date date2 ) {
        if ( date1 == null || date2 == null ) {
            return false;
        }

        Calendar cal1 = Calendar.getInstance(WPLocale.getLocale());
        Calendar cal2 = Calendar.getInstance(WPLocale.getLocale());
        cal1.setTime(date1);
        cal2.setTime(date2);

        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * A helper function to tell if two dates fall on the same day and time
     * @param date1 The first date to check against
     * @param date2 The second date to check against
     * @return Whether or not the two dates fall on the same day and time
     */
    public static boolean isSameDateAndTime( Date date1, Date date2 )
    {
        if ( date1 == null || date2 == null ) {
            return false;
        }

        Calendar cal1 = Calendar.getInstance(WPLocale.getLocale());
        Calendar cal2 = Calendar.getInstance(WPLocale.getLocale());
        cal1.setTime(date1);
        cal2.setTime(date2);

        // Milliseconds are not compared, so instants differing only below one second count as
        // equal.
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
               cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR) &&
               cal1.get(Calendar.HOUR_OF_DAY) == cal2.get(Calendar.HOUR_OF_DAY) &&
               cal1.get(Calendar.MINUTE)  == cal2.get(Calendar.MINUTE)  &&
               cal1.get(Calendar.SECOND)  == cal2.get(Calendar.SECOND);
    }

    /**
     * Checks if two dates fall on the same month
     * @return True if the months are the same, false otherwise
     */
    public static boolean isSameMonth( Date date1, Date date2 ) {
        if ( date1 == null || date2 == null ) {
            return false;
        }

        Calendar cal1 = Calendar.getInstance( WPLocale.getLocale() );
        Calendar cal2 = Calendar.getInstance( WPLocale.getLocale() );
        cal1.setTime( date1 );
        cal2.setTime( date2 );

        return cal1.get( Calendar.YEAR ) == cal2.get( Calendar.YEAR ) && cal1.get( Calendar.MONTH ) == cal2.get( Calendar.MONTH );
    }

    /**
     * Checks if two dates fall on the same year
     * @return True if the years are the same, false otherwise
     */
    public static boolean isSameYear( Date date1, Date date2 ) {
        if ( date1 == null || date2 == null ) {
            return false;
        }

        Calendar cal1 = Calendar.getInstance( WPLocale.getLocale() );
        Calendar cal2 = Calendar.getInstance( WPLocale.getLocale() );
        cal1.setTime( date1 );
        cal2.setTime( date2 );

        return cal1.get( Calendar.YEAR ) == cal2.get( Calendar.YEAR );
    }

    /**
     * A helper function to combine two dates, returning one date with the day values of the first and the time values of the second.
     * @param date1 The first date to combine, with this date's date values
     * @param date2 The second date to combine, with this date's time values
     * @return The combined date
     */
    public static Date combineDate( Date date1, Date date2 )
    {
        Calendar cal1 = Calendar.getInstance( WPLocale.getLocale() );
        cal1.setTime( date1 );

        Calendar cal2 = Calendar.getInstance( WPLocale.getLocale() );
        cal2.setTime( date2 );

        cal1.set( Calendar.HOUR_OF_DAY, cal2.get( Calendar.HOUR_OF_DAY ) );
        cal1.set( Calendar.MINUTE, cal2.get( Calendar.MINUTE ) );
        // Seconds are zeroed but MILLISECOND is not set, so the result keeps date1's milliseconds.
        cal1.set( Calendar.SECOND, 0 );

        return cal1.getTime();
    }

    /**
     * Gets a value which is the date in yyyymmdd format.
     */
	public static int getYyyyMmDd(int year, int month, int day)
    {
        // month is used exactly as given. (2000, 3, 9) gives 20000309, while passing a 0-based
        // Calendar.MONTH value for March would give 20000209.
        return year * 10000 + month * 100 + day;
    }

    /**
     * Gets a value which is the date and time in yyyymmddhhmm format.
     * @param hour 0 - 23
     * @param minute 0 - 59
     */
    public static long getYyyyMmDdHhMm(int year, int month, int day, int hour, int minute)
    {
        // The year term uses a long literal so the product is computed in long, because a
        // four-digit year times 100000000 exceeds the int range. The other terms stay within int.
        // Example: (2000, 3, 9, 14, 5) gives 200003091405.
        return year * 100000000l + month * 1000000 + day * 10000 + hour * 100 + minute;
    }
}
