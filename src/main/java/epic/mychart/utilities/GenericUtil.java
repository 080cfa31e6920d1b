/*
 * Static helpers: two number formatters that share one private routine and differ only in
 * grouping, thin delegates to WPUtil for Base64, and a login check against the session.
 */
package epic.mychart.utilities;

import java.text.NumberFormat;

/**
 * Number formatting, Base64 and login state helpers.
 */
public abstract class GenericUtil
{
    /**
     * Formats the value with exactly the given number of decimals and with thousands separators,
     * in the default locale (callers set it to WPLocale's locale while formatting). For example,
     * 1234.5 with 2 decimals gives "1,234.50" in en-US.
     */
    public static String formatDouble(double value, int decimals)
    {
        return format(value, decimals, true);
    }

    /**
     * Like formatDouble but without thousands separators: 1234.5 with 2 decimals gives "1234.50".
     */
    public static String shortenDouble(double value, int decimals)
    {
        return format(value, decimals, false);
    }

    private static String format(double value, int decimals, boolean grouping)
    {
        // A new NumberFormat is made per call, so callers never share one. The default locale at
        // call time decides the separators.
        NumberFormat format = NumberFormat.getNumberInstance();
        // A negative decimal count is treated as zero, so format(2.7, -1) gives "3".
        int digits = Math.max(0, decimals);
        // Equal minimum and maximum fraction digits pad or round to exactly that count: 2 with 2
        // decimals gives "2.00" and 3.14159 gives "3.14".
        format.setMinimumFractionDigits(digits);
        format.setMaximumFractionDigits(digits);
        format.setGroupingUsed(grouping);
        return format.format(value);
    }

    /** Same as WPUtil.encodeToString. */
    public static String encodeToString(byte[] bytes, int length)
    {
        return WPUtil.encodeToString(bytes, length);
    }

    /** Same as WPUtil.decodeBase64String. */
    public static byte[] decodeBase64String(String base64)
    {
        return WPUtil.decodeBase64String(base64);
    }

    /**
     * @return true while a user is logged in, that is while the session has a current user index
     */
    public static boolean isLoggedIn()
    {
        return Session.exists(Session.KEY_USER_INDEX);
    }
}
