/*
 * Stands in for the indoor-maps SDK's string helper (com.valrorio.meridian.util.Strings): only the
 * member the app and the SDK's own screens call.
 */
package com.valrorio.meridian.util;

public final class Strings {

    private Strings() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
