package epic.mychart.graphics;

import java.text.DecimalFormat;
import java.util.Locale;

/**
 * Utility class for managing common math calculations
 *
 */
/* package */ final class GraphicsUtil
{
    private GraphicsUtil() { };

    /**
     * An absolute tolerance for isEqual and isZero; it is not scaled to the size of the values
     * compared.
     */
    private static final double EPS = 0.00001;

    /**
     * Checks for two values being almost equal
     *
     * @param a The first value
     * @param b The second value
     * @return true if they are almost equal, otherwise false
     */
    /* package */
    static boolean isEqual(double a, double b)
    {
        double diff = a - b;
        // True when |a - b| < 0.00001. NaN on either side gives false.
        return diff < EPS && -diff < EPS;
    }

    /**
     * Compares the specified value with zero
     * @param value the value to compare
     * @return {@code boolean} true if the given value is equal to zero, otherwise false
     */
    /* package */ static boolean isZero(double value)
    {
        return isEqual(value, 0);
    }

    /**
     * Shortens any value so it does not take up any visual real estate
     *
     * @param value     {@code double} the value to shorten
     *
     * @return {@code String} shortened number string
     */
    /* package */
    static String shortenDouble(double value)
    {
        // Checked largest first, so a billion reports B rather than M. Values above a threshold
        // are not scaled, for example 2,500,000 gives ">1M".
        int[] MIL_NUMBERS = {1000000000, 1000000};
        String[] MIL_LETTERS = {"B", "M"};
        double absValue = Math.abs(value);

        // Check for a billion and million
        for (int index = 0; index < MIL_NUMBERS.length; index++)
        {
            // If it is equal, return 1M or -1M, etc
            if (isEqual(absValue, MIL_NUMBERS[index]))
            {
                return (value >= 0 ? "1" : "-1") + MIL_LETTERS[index];
            }

            // If it is greater than a million return >1M or <-1M, etc
            if (absValue > MIL_NUMBERS[index])
            {
                return (value >= 0 ? ">1" : "<-1") + MIL_LETTERS[index];
            }
        }

        // Otherwise the value is shown in K, or as the number itself
        Locale previousDefaultLocale = Locale.getDefault();
        // The default locale is switched to US while the DecimalFormat is built, so its decimal
        // separator is '.'. The previous default is restored before returning.
        Locale.setDefault(Locale.US);
        DecimalFormat numberFormat = new DecimalFormat("0.#");
        // "0.#" keeps at most one decimal place. For example, 999.96 gives "1000" and 12345 gives
        // "12.3K".
        String shortenedValue = (absValue < 1000) ? numberFormat.format(value) : numberFormat.format(value / 1000) + "K";
        Locale.setDefault(previousDefaultLocale);

        return shortenedValue;
    }

    public static boolean isNullOrWhiteSpace(CharSequence value)
    {
        if (value == null)
        {
            return true;
        }

        // Blank means empty after trim(), which strips every character up to U+0020.
        return value.toString().trim().isEmpty();
    }
}
