/*
 * Stands in for the indoor-maps SDK's AllMapsInfoRequest (com.valrorio.meridian.requests): every
 * floor map of an app (location), page by page.
 */
package com.valrorio.meridian.requests;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.maps.MapInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AllMapsInfoRequest extends MeridianRequest<List<MapInfo>> {

    private final EditorKey appKey;

    private AllMapsInfoRequest(Builder builder) {
        super(builder.listener, builder.errorListener);
        this.appKey = builder.appKey;
    }

    @Override
    protected String firstPath() {
        return "/api/locations/" + encode(appKey.getId()) + "/maps";
    }

    @Override
    protected List<MapInfo> parse(JSONObject page) {
        List<MapInfo> maps = new ArrayList<>();
        JSONArray results = page.optJSONArray("results");
        for (int i = 0; results != null && i < results.length(); i++) {
            maps.add(MapInfo.fromJSON(results.optJSONObject(i), appKey));
        }
        return maps;
    }

    public static class Builder {
        private EditorKey appKey;
        private Listener<List<MapInfo>> listener;
        private ErrorListener errorListener;

        public Builder setAppKey(EditorKey appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setListener(Listener<List<MapInfo>> listener) {
            this.listener = listener;
            return this;
        }

        public Builder setErrorListener(ErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        public AllMapsInfoRequest build() {
            if (appKey == null) {
                throw new IllegalStateException("An app key is required");
            }
            return new AllMapsInfoRequest(this);
        }
    }
}
