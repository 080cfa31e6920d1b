/*
 * Stands in for the indoor-maps SDK's TagsRequest (com.valrorio.meridian.requests): the asset tags
 * of an app, of one of its maps, or the one tag with a given MAC address.
 */
package com.valrorio.meridian.requests;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.tags.TagBeacon;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class TagsRequest extends MeridianRequest<List<TagBeacon>> {

    private final EditorKey appKey;
    private final EditorKey mapKey;
    private final String tagMac;

    private TagsRequest(Builder builder) {
        super(builder.listener, builder.errorListener);
        this.appKey = builder.appKey != null ? builder.appKey : builder.mapKey.getParent();
        this.mapKey = builder.mapKey;
        this.tagMac = builder.tagMac;
    }

    @Override
    protected String firstPath() {
        StringBuilder path = new StringBuilder("/api/locations/").append(encode(appKey.getId())).append("/tags");
        String sep = "?";
        if (mapKey != null) {
            path.append(sep).append("map=").append(encode(mapKey.getId()));
            sep = "&";
        }
        if (tagMac != null) {
            path.append(sep).append("mac=").append(encode(tagMac));
        }
        return path.toString();
    }

    @Override
    protected List<TagBeacon> parse(JSONObject page) {
        List<TagBeacon> tags = new ArrayList<>();
        JSONArray results = page.optJSONArray("results");
        for (int i = 0; results != null && i < results.length(); i++) {
            tags.add(TagBeacon.fromJSON(results.optJSONObject(i), appKey));
        }
        return tags;
    }

    public static class Builder {
        private EditorKey appKey;
        private EditorKey mapKey;
        private String tagMac;
        private Listener<List<TagBeacon>> listener;
        private ErrorListener errorListener;

        public Builder setAppKey(EditorKey appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setMapKey(EditorKey mapKey) {
            this.mapKey = mapKey;
            return this;
        }

        public Builder setTagMac(String tagMac) {
            this.tagMac = tagMac;
            return this;
        }

        public Builder setListener(Listener<List<TagBeacon>> listener) {
            this.listener = listener;
            return this;
        }

        public Builder setErrorListener(ErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        public TagsRequest build() {
            if (appKey == null && mapKey == null) {
                throw new IllegalStateException("An app key or a map key is required");
            }
            return new TagsRequest(this);
        }
    }
}
