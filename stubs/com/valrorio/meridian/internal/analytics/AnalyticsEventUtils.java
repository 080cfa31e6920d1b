/*
 * Stands in for the indoor-maps SDK's analytics (com.valrorio.meridian.internal.analytics): the
 * vendor's analytics server is not rebuilt; events are written to the log.
 */
package com.valrorio.meridian.internal.analytics;

import android.util.Log;

public final class AnalyticsEventUtils {

    private static final String TAG = "MeridianAnalytics";

    private AnalyticsEventUtils() {
    }

    public static void logMapEvent(String event, String screen, String mapId) {
        Log.d(TAG, event + " (" + screen + ") map " + mapId);
    }

    public static void logUserEngagementEvent(String event, String screen) {
        Log.d(TAG, event + " (" + screen + ")");
    }
}
