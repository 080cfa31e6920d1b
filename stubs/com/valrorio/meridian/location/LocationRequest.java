/*
 * Stands in for the indoor-maps SDK's LocationRequest (com.valrorio.meridian.location): asks once
 * for the device's current position in a location. It answers with the position last given to
 * MeridianLocationManager for that location, or waits for one until the timeout.
 */
package com.valrorio.meridian.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.valrorio.meridian.editor.EditorKey;

public class LocationRequest {

    public enum ErrorType { CANCELED, TIMED_OUT, NO_PROVIDERS }

    public interface LocationRequestListener {
        void onResult(MeridianLocation location);

        void onError(ErrorType errorType);
    }

    /** Default wait for a first position, in milliseconds. */
    static final long DEFAULT_TIMEOUT = 10 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LocationRequestListener listener;
    private final MeridianLocationManager manager;
    private final long maximumAge;
    private boolean running;

    private LocationRequest(Context context, EditorKey appKey, LocationRequestListener listener, long maximumAge) {
        this.listener = listener;
        this.maximumAge = maximumAge;
        this.manager = new MeridianLocationManager(context, appKey, new MeridianLocationManager.LocationUpdateListener() {
            @Override
            public void onLocationUpdate(MeridianLocation location) {
                if (running && (LocationRequest.this.maximumAge <= 0 || location.getAgeMillis() <= LocationRequest.this.maximumAge)) {
                    finish();
                    LocationRequest.this.listener.onResult(location);
                }
            }

            @Override
            public void onLocationError(Throwable throwable) {
            }

            @Override
            public void onEnableBluetoothRequest() {
            }

            @Override
            public void onEnableGPSRequest() {
            }

            @Override
            public void onEnableWiFiRequest() {
            }
        });
    }

    public static LocationRequest requestCurrentLocation(Context context, EditorKey appKey, LocationRequestListener listener) {
        return requestCurrentLocation(context, appKey, listener, 0, DEFAULT_TIMEOUT);
    }

    /**
     * @param maximumAge a cached position at most this old (ms) is enough; 0 takes any
     * @param timeout    how long to wait for a position (ms) before TIMED_OUT
     */
    public static LocationRequest requestCurrentLocation(Context context, EditorKey appKey, LocationRequestListener listener,
                                                         long maximumAge, long timeout) {
        LocationRequest request = new LocationRequest(context, appKey, listener, maximumAge);
        request.start(timeout);
        return request;
    }

    private void start(long timeout) {
        running = true;
        manager.startListeningForLocation();
        if (running) {
            handler.postDelayed(() -> {
                if (running) {
                    finish();
                    listener.onError(ErrorType.TIMED_OUT);
                }
            }, timeout);
        }
    }

    private void finish() {
        running = false;
        manager.stopListeningForLocation();
        handler.removeCallbacksAndMessages(null);
    }

    public boolean isRunning() {
        return running;
    }

    public void cancel() {
        if (running) {
            finish();
            listener.onError(ErrorType.CANCELED);
        }
    }
}
