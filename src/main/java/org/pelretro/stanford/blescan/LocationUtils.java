/*
 * Reports whether the device's location setting is on, using the system LocationManager service.
 */
package org.pelretro.stanford.blescan;

import android.content.Context;
import android.location.LocationManager;

public final class LocationUtils {

    private static final String TAG = LocationUtils.class.getSimpleName();

    private LocationUtils() {
        // not called
    }

    public static boolean isLocationOn(Context c) {
        LocationManager l = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
        // Reflects the system-wide location switch, not whether this app holds location
        // permission.
        return l.isLocationEnabled();
    }
}
