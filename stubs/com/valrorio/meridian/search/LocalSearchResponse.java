/*
 * Stands in for the indoor-maps SDK's LocalSearchResponse (com.valrorio.meridian.search): the
 * results of a local search, nearest first.
 */
package com.valrorio.meridian.search;

import java.util.List;

public class LocalSearchResponse {

    private final List<LocalSearchResult> results;

    public LocalSearchResponse(List<LocalSearchResult> results) {
        this.results = results;
    }

    public List<LocalSearchResult> getResults() {
        return results;
    }
}
