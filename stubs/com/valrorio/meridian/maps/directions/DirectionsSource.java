/*
 * Stands in for the indoor-maps SDK's DirectionsSource (com.valrorio.meridian.maps.directions): where
 * a route starts: a point on a map, or a placemark.
 */
package com.valrorio.meridian.maps.directions;

import android.graphics.PointF;

import com.valrorio.meridian.editor.EditorKey;

import java.io.Serializable;

public class DirectionsSource implements Serializable {

    private static final long serialVersionUID = 1L;

    private final EditorKey mapKey;
    private final EditorKey placemarkKey;
    private final float x;
    private final float y;

    private DirectionsSource(EditorKey mapKey, EditorKey placemarkKey, float x, float y) {
        this.mapKey = mapKey;
        this.placemarkKey = placemarkKey;
        this.x = x;
        this.y = y;
    }

    public static DirectionsSource forMapPoint(EditorKey mapKey, PointF point) {
        return new DirectionsSource(mapKey, null, point.x, point.y);
    }

    public static DirectionsSource forPlacemarkKey(EditorKey placemarkKey) {
        return new DirectionsSource(placemarkKey.getParent(), placemarkKey, Float.NaN, Float.NaN);
    }

    public EditorKey getMapKey() {
        return mapKey;
    }

    public EditorKey getPlacemarkKey() {
        return placemarkKey;
    }

    /** The query parameters naming this source for the maps server. */
    String toQuery(String prefix) {
        if (placemarkKey != null) {
            return prefix + "_placemark=" + placemarkKey.getId();
        }
        return prefix + "_map=" + mapKey.getId() + "&" + prefix + "_x=" + x + "&" + prefix + "_y=" + y;
    }
}
