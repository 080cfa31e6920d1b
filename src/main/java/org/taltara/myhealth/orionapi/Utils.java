/*
 * Two static helpers with no shared state: one Base64-encodes a leading part of a byte array, the
 * other joins the non-empty strings of an array with line breaks.
 */
package org.taltara.myhealth.orionapi;

import java.util.Arrays;
import java.util.Base64;

/**
 * Small helpers shared by the Orion client and its models.
 */
public class Utils {

    /**
     * Base64 text (no line breaks) of the first len bytes of data, as sent in the signature header.
     */
    public static String encodeToString(byte[] data, int len) {
        // copyOf pads with zero bytes when len is larger than data.length; 32 bytes give 44
        // characters.
        return Base64.getEncoder().encodeToString(Arrays.copyOf(data, len));
    }

    /**
     * Joins the entries with line breaks, skipping null and empty ones; a null array gives "".
     */
    public static String concatenateStringArrayWithLineBreaks(String[] values) {
        StringBuilder sb = new StringBuilder();
        if (values != null) {
            for (String value : values) {
                if (value == null || value.isEmpty()) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                // Example: {"a", null, "", "b"} gives "a\nb"; a line break goes only between
                // entries that are kept.
                sb.append(value);
            }
        }
        return sb.toString();
    }
}
