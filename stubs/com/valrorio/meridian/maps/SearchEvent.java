/*
 * Stands in for the indoor-maps SDK's SearchEvent (com.valrorio.meridian.maps): a search query
 * typed in the search sheet.
 */
package com.valrorio.meridian.maps;

import com.valrorio.meridian.maps.mapSheet.BaseEvent;

/**
 * Holds a query and a no-results flag, which the one-argument factory sets false.
 */
public class SearchEvent extends BaseEvent {

    private final String query;
    private final boolean showNoResultsOnMap;

    private SearchEvent(String query, boolean showNoResultsOnMap) {
        this.query = query;
        this.showNoResultsOnMap = showNoResultsOnMap;
    }

    public static SearchEvent forQuery(String query) {
        return new SearchEvent(query, false);
    }

    public static SearchEvent forQuery(String query, boolean showNoResultsOnMap) {
        return new SearchEvent(query, showNoResultsOnMap);
    }

    public String getQuery() {
        return query;
    }

    public boolean showNoResultsOnMap() {
        return showNoResultsOnMap;
    }
}
