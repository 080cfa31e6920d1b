/*
 * Sets up the Meridian location SDK with an app token, then tunes the shared instance's compass,
 * orientation warning, rerouting, blue-dot and route-snapping settings. The tuning calls come
 * after Meridian.configure and act on Meridian.getShared(). A configuration exception is logged
 * and reported as false rather than thrown.
 */
package org.lanvedor.myhealth.arrival;

import android.content.Context;
import android.util.Log;

import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.editor.EditorKey;

/**
 * Configures the shared Meridian instance.
 */

public final class MeridianUtils {

    private static String TAG = MeridianUtils.class.getSimpleName();

    /**
     * The app's own Meridian location (the main hospital), whose beacon campaigns are monitored.
     */
    public static final EditorKey myHealthAppKey = EditorKey.forApp("4872901001");

    /**
     * Returns true only when every call in the try block completes. If
     * MeridianConfigurationException is thrown, its message is logged at debug level and false is
     * returned, and any settings applied before the throw stay in place.
     */
    public static boolean configure(Context context) {
        boolean result;
        try {
            Meridian.configure(context, "YOUR_MERIDIAN_APP_TOKEN");
            Meridian.getShared().setShowCompass(true);
            Log.d(TAG, "Configuring MeridianUtils");
            Meridian.getShared().setOrientationWarningThreshold(45);
            Meridian.getShared().setOrientationWarningDelay(2000);
            Meridian.getShared().setRerouteDelay(5);
            Meridian.getShared().setRerouteDistance(5);
            Meridian.getShared().setBluedotComputationInterval(4);
            Meridian.getShared().setRouteSnapDistance(10);
            Meridian.getShared().setSystemLocationAccuracyThreshold(30);
            result = true;
        } catch (Meridian.MeridianConfigurationException e) {
            Log.d(TAG, "Error configuring Meridian framework: " + e.getMessage());
            result = false;
        }
        return result;
    }

}
