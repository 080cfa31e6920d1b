/*
 * Stands in for the indoor-maps SDK's MeridianLocationManager (com.valrorio.meridian.location).
 * The SDK's location device (beacon and Wi-Fi positioning) is not rebuilt: the device's position
 * comes in through updateDeviceLocation (from whatever stands in for the device, e.g. a test), and
 * this class hands it to the managers listening for that location's maps and keeps the last one.
 */
package com.valrorio.meridian.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.valrorio.meridian.editor.EditorKey;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MeridianLocationManager {

    public interface LocationUpdateListener {
        void onLocationUpdate(MeridianLocation location);

        void onLocationError(Throwable throwable);

        void onEnableBluetoothRequest();

        void onEnableGPSRequest();

        void onEnableWiFiRequest();
    }

    private static final List<MeridianLocationManager> LISTENING = new CopyOnWriteArrayList<>();
    private static volatile MeridianLocation deviceLocation;

    private final Context context;
    private final EditorKey appKey;
    private final LocationUpdateListener listener;

    public MeridianLocationManager(Context context, EditorKey appKey, LocationUpdateListener listener) {
        this.context = context;
        this.appKey = appKey;
        this.listener = listener;
    }

    /**
     * The device's new position: every manager listening for the location the map belongs to is
     * told on the main thread.
     */
    public static void updateDeviceLocation(final MeridianLocation location) {
        deviceLocation = location;
        new Handler(Looper.getMainLooper()).post(() -> {
            for (MeridianLocationManager manager : LISTENING) {
                if (manager.covers(location)) {
                    manager.listener.onLocationUpdate(location);
                }
            }
        });
    }

    /** Forgets the device's position (the device left every mapped location). */
    public static void clearDeviceLocation() {
        deviceLocation = null;
    }

    /**
     * Forgets the position and every listening manager, as a new process starts without them
     * (the process-wide state a test host keeps from one run of the app to the next).
     */
    public static void reset() {
        deviceLocation = null;
        LISTENING.clear();
    }

    /** The device's last position, whichever location it is in, or null. */
    public static MeridianLocation getDeviceLocation() {
        return deviceLocation;
    }

    boolean covers(MeridianLocation location) {
        return location != null && location.getMapKey() != null
                && (appKey == null || appKey.equals(location.getMapKey().getParent()));
    }

    public void startListeningForLocation() {
        if (!LISTENING.contains(this)) {
            LISTENING.add(this);
        }
        final MeridianLocation last = getLastLocation();
        if (last != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (LISTENING.contains(this)) {
                    listener.onLocationUpdate(last);
                }
            });
        }
    }

    public void stopListeningForLocation() {
        LISTENING.remove(this);
    }

    /** The device's last position in this manager's location, or null. */
    public MeridianLocation getLastLocation() {
        MeridianLocation location = deviceLocation;
        return covers(location) ? location : null;
    }

    public Context getContext() {
        return context;
    }
}
