/*
 * Offers four log levels whose bodies are empty, so each call discards its tag and message.
 */
package org.taltara.myhealth.orionapi;

public class SHCLog {

    public static void v(String tag, String message) {
    }

    public static void d(String tag, String message) {
    }

    public static void i(String tag, String message) {
    }

    public static void e(String tag, String message) {
    }
}
