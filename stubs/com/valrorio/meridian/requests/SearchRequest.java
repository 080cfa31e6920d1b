/*
 * Stands in for the indoor-maps SDK's SearchRequest (com.valrorio.meridian.requests): a text search
 * of an app's placemarks and tags on the maps server.
 */
package com.valrorio.meridian.requests;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.search.SearchResponse;

import org.json.JSONObject;

public class SearchRequest extends MeridianRequest<SearchResponse> {

    private final EditorKey appKey;
    private final String query;
    private final int limit;

    private SearchRequest(Builder builder) {
        super(builder.listener, builder.errorListener);
        this.appKey = builder.appKey;
        this.query = builder.query;
        this.limit = builder.limit;
    }

    @Override
    protected String firstPath() {
        return "/api/locations/" + encode(appKey.getId()) + "/search?q=" + encode(query == null ? "" : query)
                + "&limit=" + limit;
    }

    @Override
    protected SearchResponse parse(JSONObject page) {
        return SearchResponse.fromJSON(page, appKey);
    }

    public static class Builder {
        private EditorKey appKey;
        private String query;
        private int limit = 50;
        private Listener<SearchResponse> listener;
        private ErrorListener errorListener;

        public Builder setAppKey(EditorKey appKey) {
            this.appKey = appKey;
            return this;
        }

        /** Free text, optionally followed by " AND " filters (kind, type). */
        public Builder setQuery(String query) {
            this.query = query;
            return this;
        }

        public Builder setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        public Builder setListener(Listener<SearchResponse> listener) {
            this.listener = listener;
            return this;
        }

        public Builder setErrorListener(ErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        public SearchRequest build() {
            if (appKey == null) {
                throw new IllegalStateException("An app key is required");
            }
            return new SearchRequest(this);
        }
    }
}
