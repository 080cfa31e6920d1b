/*
 * Stands in for the indoor-maps SDK's Directions (com.valrorio.meridian.maps.directions): asks the
 * maps server (replaced by replacement.MeridianService) for the routes from a source to a
 * destination; the listener hears the outcome on the main thread.
 */
package com.valrorio.meridian.maps.directions;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.requests.MeridianRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Directions {

    public interface DirectionsRequestListener {
        void onDirectionsRequestStart();

        void onDirectionsRequestComplete(DirectionsResponse response);

        void onDirectionsRequestError(Throwable error);

        void onDirectionsRequestCanceled();
    }

    private final EditorKey appKey;
    private final DirectionsSource source;
    private final DirectionsDestination destination;
    private final TransportType transportType;
    private final DirectionsRequestListener listener;
    private final boolean reroute;
    private Request request;

    private Directions(Builder builder) {
        this.appKey = builder.appKey;
        this.source = builder.source;
        this.destination = builder.destination;
        this.transportType = builder.transportType;
        this.listener = builder.listener;
        this.reroute = builder.reroute;
    }

    public DirectionsDestination getDestination() {
        return destination;
    }

    public DirectionsSource getSource() {
        return source;
    }

    public void calculate() {
        if (listener != null) {
            listener.onDirectionsRequestStart();
        }
        request = new Request();
        request.sendRequest();
    }

    public void cancel() {
        if (request != null && request.isRunning()) {
            request.cancel();
            if (listener != null) {
                listener.onDirectionsRequestCanceled();
            }
        }
    }

    private class Request extends MeridianRequest<DirectionsResponse> {
        Request() {
            super(response -> {
                if (listener != null) {
                    listener.onDirectionsRequestComplete(response);
                }
            }, error -> {
                if (listener != null) {
                    listener.onDirectionsRequestError(error);
                }
            });
        }

        @Override
        protected String firstPath() {
            return "/api/locations/" + encode(appKey.getId()) + "/directions?" + source.toQuery("source") + "&"
                    + destination.toQuery() + "&transport=" + transportType.name().toLowerCase()
                    + (reroute ? "&reroute=true" : "");
        }

        @Override
        protected DirectionsResponse parse(JSONObject page) {
            List<Route> routes = new ArrayList<>();
            JSONArray array = page.optJSONArray("routes");
            for (int i = 0; array != null && i < array.length(); i++) {
                routes.add(Route.fromJSON(array.optJSONObject(i), appKey));
            }
            return new DirectionsResponse(routes);
        }
    }

    public static class Builder {
        private EditorKey appKey;
        private DirectionsSource source;
        private DirectionsDestination destination;
        private TransportType transportType = TransportType.WALKING;
        private DirectionsRequestListener listener;
        private boolean reroute;

        public Builder() {
        }

        /** A builder with every setting of an earlier request. */
        public Builder(Directions directions) {
            this.appKey = directions.appKey;
            this.source = directions.source;
            this.destination = directions.destination;
            this.transportType = directions.transportType;
            this.listener = directions.listener;
            this.reroute = directions.reroute;
        }

        public Builder setAppKey(EditorKey appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setSource(DirectionsSource source) {
            this.source = source;
            return this;
        }

        public Builder setDestination(DirectionsDestination destination) {
            this.destination = destination;
            return this;
        }

        public Builder setTransportType(TransportType transportType) {
            this.transportType = transportType;
            return this;
        }

        public Builder setListener(DirectionsRequestListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setReroute(boolean reroute) {
            this.reroute = reroute;
            return this;
        }

        public Directions build() {
            if (appKey == null || source == null || destination == null) {
                throw new IllegalStateException("Directions need an app key, a source and a destination");
            }
            return new Directions(this);
        }
    }
}
