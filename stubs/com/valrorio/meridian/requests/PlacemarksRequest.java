/*
 * Stands in for the indoor-maps SDK's PlacemarksRequest (com.valrorio.meridian.requests): the
 * placemarks of an app or of one of its maps, page by page, optionally only facilities.
 */
package com.valrorio.meridian.requests;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.editor.Facility;
import com.valrorio.meridian.editor.Placemark;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PlacemarksRequest extends MeridianRequest<List<Placemark>> {

    private final EditorKey appKey;
    private final EditorKey mapKey;
    private final boolean facilitiesOnly;

    private PlacemarksRequest(Builder builder) {
        super(builder.listener, builder.errorListener);
        this.appKey = builder.appKey != null ? builder.appKey : builder.mapKey.getParent();
        this.mapKey = builder.mapKey;
        this.facilitiesOnly = builder.facilitiesOnly;
    }

    @Override
    protected String firstPath() {
        String path = "/api/locations/" + encode(appKey.getId());
        return mapKey == null ? path + "/placemarks" : path + "/maps/" + encode(mapKey.getId()) + "/placemarks";
    }

    @Override
    protected List<Placemark> parse(JSONObject page) {
        List<Placemark> placemarks = new ArrayList<>();
        JSONArray results = page.optJSONArray("results");
        for (int i = 0; results != null && i < results.length(); i++) {
            Placemark placemark = Placemark.fromJSON(results.optJSONObject(i), appKey);
            if (!facilitiesOnly || Facility.Type.fromString(placemark.getType()) != Facility.Type.GENERIC) {
                placemarks.add(placemark);
            }
        }
        return placemarks;
    }

    public static class Builder {
        private EditorKey appKey;
        private EditorKey mapKey;
        private boolean facilitiesOnly;
        private Listener<List<Placemark>> listener;
        private ErrorListener errorListener;

        public Builder setAppKey(EditorKey appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setMapKey(EditorKey mapKey) {
            this.mapKey = mapKey;
            return this;
        }

        /** Only placemarks that are facilities (restrooms, elevators, cafes, ...). */
        public Builder setFilterFacilities() {
            this.facilitiesOnly = true;
            return this;
        }

        public Builder setListener(Listener<List<Placemark>> listener) {
            this.listener = listener;
            return this;
        }

        public Builder setErrorListener(ErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        public PlacemarksRequest build() {
            if (appKey == null && mapKey == null) {
                throw new IllegalStateException("An app key or a map key is required");
            }
            return new PlacemarksRequest(this);
        }
    }
}
