/*
 * Stands in for the indoor-maps SDK's MeridianLocation (com.valrorio.meridian.location): a position
 * on a map (map key, point in map units), its accuracy in meters, when it was measured and by
 * which provider.
 */
package com.valrorio.meridian.location;

import android.graphics.PointF;
import android.os.SystemClock;

import com.valrorio.meridian.editor.EditorKey;

import java.io.Serializable;

public class MeridianLocation implements Serializable {

    private static final long serialVersionUID = 1L;

    private final EditorKey mapKey;
    private final float x;
    private final float y;
    private final float accuracy;
    private final long elapsedRealtime;
    private final LocationProvider provider;
    private final double unitsPerMeter;

    /**
     * @param unitsPerMeter scale of the map, to turn map distances into meters
     */
    public MeridianLocation(EditorKey mapKey, PointF point, float accuracy, LocationProvider provider, double unitsPerMeter) {
        this(mapKey, point, accuracy, provider, unitsPerMeter, SystemClock.elapsedRealtime());
    }

    public MeridianLocation(EditorKey mapKey, PointF point, float accuracy, LocationProvider provider, double unitsPerMeter, long elapsedRealtime) {
        this.mapKey = mapKey;
        this.x = point.x;
        this.y = point.y;
        this.accuracy = accuracy;
        this.provider = provider;
        this.unitsPerMeter = unitsPerMeter <= 0 ? 1.0 : unitsPerMeter;
        this.elapsedRealtime = elapsedRealtime;
    }

    public EditorKey getMapKey() {
        return mapKey;
    }

    public PointF getPoint() {
        return new PointF(x, y);
    }

    public Float getX() {
        return x;
    }

    public Float getY() {
        return y;
    }

    /** Accuracy radius in meters. */
    public float getAccuracy() {
        return accuracy;
    }

    public LocationProvider getProvider() {
        return provider;
    }

    public long getAgeMillis() {
        return SystemClock.elapsedRealtime() - elapsedRealtime;
    }

    public double getUnitsPerMeter() {
        return unitsPerMeter;
    }

    /** Straight-line distance in meters to a point of the same map. */
    public double distanceTo(float px, float py) {
        double dx = px - x;
        double dy = py - y;
        return Math.sqrt(dx * dx + dy * dy) / unitsPerMeter;
    }

    @Override
    public String toString() {
        return "MeridianLocation " + mapKey + " (" + x + ", " + y + ") ±" + accuracy + "m " + provider;
    }
}
