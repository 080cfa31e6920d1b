/*
 * Stands in for the indoor-maps SDK's Route (com.valrorio.meridian.maps.directions): the steps from
 * a source to a destination and the total length in meters.
 */
package com.valrorio.meridian.maps.directions;

import com.valrorio.meridian.editor.EditorKey;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Route implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ArrayList<RouteStep> steps = new ArrayList<>();
    private float distance;

    public static Route fromJSON(JSONObject json, EditorKey appKey) {
        Route route = new Route();
        JSONArray array = json.optJSONArray("steps");
        for (int i = 0; array != null && i < array.length(); i++) {
            route.steps.add(RouteStep.fromJSON(array.optJSONObject(i), appKey));
        }
        route.distance = (float) json.optDouble("distance", 0);
        return route;
    }

    public List<RouteStep> getSteps() {
        return steps;
    }

    /** Total length in meters. */
    public float getDistance() {
        return distance;
    }
}
