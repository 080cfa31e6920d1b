package epic.mychart.utilities;

import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * A class for number/text conversion.
 */
public abstract class WPNumber
{
    /**
     * A {@link NumberFormat} for the US locale, used to determine what is or is not a number in a string. This is needed for the US "," as our
     * grouping separator.
     */
    private static final NumberFormat US = NumberFormat.getNumberInstance(Locale.US);

    /**
     * Returns a string containing the provided long formatted according to the device's locale.
     * @param value The long.
     * @return A string containing the formatted long.
     */
    public static String formatLong (Long value)
    {
        // NumberFormat accepts the boxed Long directly. A null value is not checked here.
        return WPLocale.getNumberFormat().format(value);
    }

    /**
     * Returns a string containing the provided double formatted according to the device's locale.
     * @param value The double.
     * @return A string containing the formatted double.
     */
    public static String formatDouble(Double value)
    {
        return WPLocale.getNumberFormat().format(value);
    }

    /**
     * Returns a string containing the provided string presented as a long and formatted according to the device's locale.
     * @param string The string.
     * @return A string containing the formatted long.
     */
    public static String formatStringLong (String string)
    {
        if(string == null || string.length() == 0)
        {
            return string;
        }

        try
        {
            // Only plain digits with an optional sign parse. Input that is already grouped, such
            // as "1,234", falls through to the catch and comes back unchanged.
            long toInt = Long.parseLong(string);
            return formatLong(toInt);

        }
        catch (NumberFormatException e)
        {
            return string;
        }

    }

    /**
     * Returns a string containing the provided string presented as a double and formatted according to the device's locale.
     * @param string The string.
     * @return A string containing the formatted double.
     */
    public static String formatStringDouble (String string)
    {
        if(string == null || string.length() == 0)
        {
            return string;
        }

        try
        {
            // Double.parseDouble also accepts forms such as "1e3" or "NaN", which are then
            // reformatted by the locale format.
            double toInt = Double.parseDouble(string);
            return formatDouble(toInt);
        }
        catch (NumberFormatException e)
        {
            return string;
        }
    }

    /**
     * Given a string, finds all of the numbers contained and returns a new string with all of the numbers formatted according to the device locale.
     * If the string contains no numbers it returns the string as-is.
     * @param string The string.
     * @return A string with all numbers formatted by the locale.
     */
    public static String formatAllNumbersInString(String string)
    {
        if(string == null || string.length() == 0)
        {
            return string;
        }

        StringBuilder result = new StringBuilder();

        // A single ParsePosition walks the whole string. Each pass either consumes a full number
        // or copies exactly one character.
        ParsePosition pos = new ParsePosition(0);
        while (pos.getIndex() < string.length())
        {
            Number num = US.parse(string, pos);

            // On failure the index is left where it was and the error index is set. The loop
            // copies that one character and steps past it. The error index has to be read before
            // it is reset to -1, or the next parse would report a stale failure.
            if(pos.getErrorIndex() >= 0)
            {
                pos.setIndex(pos.getErrorIndex() + 1);
                result.append(string.charAt(pos.getErrorIndex()));
                pos.setErrorIndex(-1);
            }
            else
            {
                // US.parse returns a Long when the value is a whole number that fits, and a Double
                // otherwise. For example, "abc 1,234.5" copies "abc " one character at a time,
                // then reformats 1234.5 in the device locale.
                if(num instanceof Double)
                {
                    result.append(WPLocale.getNumberFormat().format(num.doubleValue()));
                }
                else
                {
                    result.append(WPLocale.getNumberFormat().format(num.longValue()));
                }

            }
        }

        return result.toString();
    }
}
