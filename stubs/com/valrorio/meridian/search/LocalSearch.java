/*
 * Stands in for the indoor-maps SDK's LocalSearch (com.valrorio.meridian.search): a search of the
 * placemarks on the user's map, ordered by distance from the user's location. The text search is
 * the maps server's; distances are measured here from the map coordinates.
 */
package com.valrorio.meridian.search;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.editor.Placemark;
import com.valrorio.meridian.location.MeridianLocation;
import com.valrorio.meridian.requests.MeridianRequest;
import com.valrorio.meridian.requests.SearchRequest;

import java.util.ArrayList;
import java.util.List;

public class LocalSearch {

    public interface LocalSearchListener {
        void onSearchComplete(LocalSearchResponse response);

        void onSearchError(Throwable error);
    }

    private final EditorKey appKey;
    private final String query;
    private final int limit;
    private final MeridianLocation location;
    private final LocalSearchListener listener;
    private SearchRequest request;

    private LocalSearch(Builder builder) {
        this.appKey = builder.appKey;
        this.query = builder.query;
        this.limit = builder.limit;
        this.location = builder.location;
        this.listener = builder.listener;
    }

    public void start() {
        final List<LocalSearchResult> found = new ArrayList<>();
        request = new SearchRequest.Builder()
                .setAppKey(appKey)
                .setQuery(query)
                .setLimit(200)
                .setListener(new MeridianRequest.PageListener<SearchResponse>() {
                    @Override
                    public void onResponse(SearchResponse response) {
                        for (SearchResult result : response.getResults()) {
                            Placemark p = result.getPlacemark();
                            if (p == null || p.isInvalid() || location == null || location.getMapKey() == null
                                    || !location.getMapKey().getId().equals(p.getMapId())) {
                                continue;
                            }
                            double dx = p.getX() - location.getPoint().x;
                            double dy = p.getY() - location.getPoint().y;
                            double meters = Math.sqrt(dx * dx + dy * dy) / location.getUnitsPerMeter();
                            found.add(new LocalSearchResult(p, meters));
                        }
                    }

                    @Override
                    public void onComplete() {
                        found.sort((a, b) -> Double.compare(a.getDistance(), b.getDistance()));
                        List<LocalSearchResult> limited = found.size() > limit ? new ArrayList<>(found.subList(0, limit)) : found;
                        if (listener != null) {
                            listener.onSearchComplete(new LocalSearchResponse(limited));
                        }
                    }
                })
                .setErrorListener(error -> {
                    if (listener != null) {
                        listener.onSearchError(error);
                    }
                })
                .build();
        request.sendRequest();
    }

    public void cancel() {
        if (request != null) {
            request.cancel();
        }
    }

    public static class Builder {
        private EditorKey appKey;
        private String query;
        private int limit = 10;
        private MeridianLocation location;
        private LocalSearchListener listener;

        public Builder setApp(EditorKey appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setQuery(String query) {
            this.query = query;
            return this;
        }

        public Builder setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        public Builder setLocation(MeridianLocation location) {
            this.location = location;
            return this;
        }

        public Builder setListener(LocalSearchListener listener) {
            this.listener = listener;
            return this;
        }

        public LocalSearch build() {
            if (appKey == null) {
                throw new IllegalStateException("An app key is required");
            }
            return new LocalSearch(this);
        }
    }
}
