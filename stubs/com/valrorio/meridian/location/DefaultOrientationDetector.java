/*
 * Stands in for the indoor-maps SDK's DefaultOrientationDetector (com.valrorio.meridian.location):
 * compares the device heading with the bearing from the user to the end of the current route step.
 * A difference above the configured threshold (Meridian's orientation warning threshold, 45 degrees
 * by default) is wrong; the listener hears each change of verdict once.
 */
package com.valrorio.meridian.location;

import android.graphics.PointF;

import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.maps.directions.RouteStep;

public class DefaultOrientationDetector extends OrientationDetector {

    private Boolean right;

    @Override
    public void checkOrientation(MeridianLocation location, MeridianOrientation orientation, RouteStep step) {
        if (location == null || orientation == null || step == null) {
            return;
        }
        PointF target = step.getEndPoint();
        if (target == null) {
            return;
        }
        PointF here = location.getPoint();
        double dx = target.x - here.x;
        double dy = target.y - here.y;
        if (dx == 0 && dy == 0) {
            return;
        }
        // Map y grows downwards; bearings are clockwise from the map's up direction.
        double bearing = Math.toDegrees(Math.atan2(dx, -dy));
        double difference = Math.abs(((orientation.getHeading() - bearing) % 360 + 540) % 360 - 180);
        boolean nowRight = difference <= threshold();
        if (right == null || right != nowRight) {
            right = nowRight;
            if (listener != null) {
                if (nowRight) {
                    listener.onOrientationRight();
                } else {
                    listener.onOrientationWrong();
                }
            }
        }
    }

    private static double threshold() {
        Meridian meridian = Meridian.getShared();
        double threshold = meridian == null ? 0 : meridian.getOrientationWarningThreshold();
        return threshold > 0 ? threshold : 45;
    }

    @Override
    public void reset() {
        right = null;
    }
}
