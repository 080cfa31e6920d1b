/*
 * Stands in for the indoor-maps SDK's RouteStep (com.valrorio.meridian.maps.directions): one step of
 * a route: instructions, the map it is walked on, its path in map units and its length in meters.
 * The updating distance is what is left of the step from the user's last position.
 */
package com.valrorio.meridian.maps.directions;

import android.graphics.PointF;

import com.valrorio.meridian.editor.EditorKey;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RouteStep implements Serializable {

    private static final long serialVersionUID = 1L;

    private String instructions;
    private EditorKey mapKey;
    private float distance;
    private float updatingDistance;
    private final ArrayList<float[]> points = new ArrayList<>();

    public static RouteStep fromJSON(JSONObject json, EditorKey appKey) {
        RouteStep step = new RouteStep();
        step.instructions = json.optString("instructions", "");
        step.mapKey = EditorKey.forMap(json.optString("map"), appKey);
        step.distance = (float) json.optDouble("distance", 0);
        step.updatingDistance = step.distance;
        JSONArray array = json.optJSONArray("points");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONArray point = array.optJSONArray(i);
            step.points.add(new float[]{(float) point.optDouble(0), (float) point.optDouble(1)});
        }
        return step;
    }

    public String getInstructions() {
        return instructions;
    }

    public EditorKey getMapKey() {
        return mapKey;
    }

    /** Length of the step in meters. */
    public float getDistance() {
        return distance;
    }

    /** Meters left to the step's end from the user's last position on the step's map. */
    public float getUpdatingDistance() {
        return updatingDistance;
    }

    public void setUpdatingDistance(float meters) {
        this.updatingDistance = meters;
    }

    public List<PointF> getPoints() {
        List<PointF> list = new ArrayList<>();
        for (float[] p : points) {
            list.add(new PointF(p[0], p[1]));
        }
        return list;
    }

    public PointF getEndPoint() {
        if (points.isEmpty()) {
            return null;
        }
        float[] last = points.get(points.size() - 1);
        return new PointF(last[0], last[1]);
    }
}
