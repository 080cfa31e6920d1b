/*
 * Stands in for the indoor-maps SDK's DirectionsResponse (com.valrorio.meridian.maps.directions):
 * the routes the maps server found, best first.
 */
package com.valrorio.meridian.maps.directions;

import java.util.List;

public class DirectionsResponse {

    private final List<Route> routes;

    public DirectionsResponse(List<Route> routes) {
        this.routes = routes;
    }

    public List<Route> getRoutes() {
        return routes;
    }
}
