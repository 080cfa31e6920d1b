/*
 * Stands in for the indoor-maps SDK's logger (com.valrorio.meridian.log.MeridianLogger): writes to
 * android.util.Log under the tag and feature it was made for.
 */
package com.valrorio.meridian.log;

import android.util.Log;

import java.util.Locale;

public final class MeridianLogger {

    public enum Feature { MAPS, DIRECTIONS, LOCATION, TAGS, CAMPAIGNS, SEARCH }

    private final String tag;
    private final Feature feature;

    private MeridianLogger(String tag, Feature feature) {
        this.tag = tag;
        this.feature = feature;
    }

    public static MeridianLogger forTag(String tag) {
        return new MeridianLogger(tag, null);
    }

    public MeridianLogger andFeature(Feature feature) {
        return new MeridianLogger(tag, feature);
    }

    public void d(String message, Object... args) {
        Log.d(tag, text(message, args), throwable(args));
    }

    public void i(String message, Object... args) {
        Log.i(tag, text(message, args), throwable(args));
    }

    public void w(String message, Object... args) {
        Log.w(tag, text(message, args), throwable(args));
    }

    public void e(String message, Object... args) {
        Log.e(tag, text(message, args), throwable(args));
    }

    private String text(String message, Object... args) {
        String prefix = feature == null ? "" : "[" + feature + "] ";
        if (args == null || args.length == 0 || message == null || !message.contains("%")) {
            return prefix + message;
        }
        try {
            return prefix + String.format(Locale.US, message, args);
        } catch (RuntimeException e) {
            return prefix + message;
        }
    }

    private static Throwable throwable(Object... args) {
        if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
            return (Throwable) args[args.length - 1];
        }
        return null;
    }
}
