package epic.mychart.utilities;

import java.text.DecimalFormat;
import java.util.Locale;

public class UnitUtil {

    //Prevents instantiation
    private UnitUtil() {
    }

    /**
     * @param temp - The temperature, in Fahrenheit.
     * @return temp with a Fahrenheit suffix for US locales, otherwise temp converted to Celsius and rounded
     *         to tenths.  In the specific case where the passed-in string is null or whitespace, this function
     *         will return the given temperature, unmodified.
     * @throws NumberFormatException If the passed in string cannot be converted to a double.
     */
    public static String fahrenheitToLocalizedTemp(String temp) {
        if (WPString.isNullOrWhiteSpace(temp)) {
            return temp;
        }

        if (WPLocale.isUSLocale()) {
            return temp + "\u00b0F";
        } else {
            // Throws NumberFormatException for non-numeric input, as documented above.
            double fahrenheit = Double.parseDouble(temp);
            // For example, 98.6 gives 37.0, formatted as "37", and 99.5 gives 37.5.
            double celcius = (fahrenheit - 32) * 5 / 9;
            Locale original = Locale.getDefault();
            // The default locale is switched briefly so DecimalFormat uses the app locale's
            // decimal separator, e.g. "37,5". It is restored before returning.
            Locale.setDefault(WPLocale.getLocale());
            String celString = new DecimalFormat("0.#").format(celcius) + "\u00b0C";
            Locale.setDefault(original);
            return celString;
        }
    }

    public static double kilogramsToPounds(double kilograms) {
        // For example, 70 kg gives about 154.32 lb.
        return kilograms * 2.20462;
    }

    public static double mmollToMgdl(double mmoll) {
        // For example, 5.5 gives about 99.1.
        return mmoll * 18.0182;
    }

    public static double metersToKilometers(double meters) {
        return meters / 1000;
    }

    public static double metersToCentimeters(double meters) {
        return meters * 100;
    }

    public static double metersToFeet(double meters) {
        return meters * 3.28084;
    }

    public static double metersToInches(double meters) {
        return meters * 39.3701;
    }

    public static double metersToMiles(double meters) {
        // For example, 1609 m gives about 1.0 mile.
        return meters * 0.000621371;
    }
}
