/*
 * Stands in for the indoor-maps SDK's unit helper (com.valrorio.meridian.internal.util.UnitLocale):
 * metric or imperial distances by the device locale.
 */
package com.valrorio.meridian.internal.util;

import java.util.Locale;

public enum UnitLocale {
    Imperial, Metric;

    public static UnitLocale getDefault() {
        String country = Locale.getDefault().getCountry();
        return "US".equals(country) || "LR".equals(country) || "MM".equals(country) ? Imperial : Metric;
    }

    /** Meters in the default measure: meters for metric locales, feet otherwise. */
    public static double metersToDefaultDistanceMeasure(double meters) {
        return getDefault() == Metric ? meters : meters * 3.28084;
    }
}
