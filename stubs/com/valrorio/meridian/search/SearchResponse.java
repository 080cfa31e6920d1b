/*
 * Stands in for the indoor-maps SDK's SearchResponse (com.valrorio.meridian.search): one page of
 * search results.
 */
package com.valrorio.meridian.search;

import com.valrorio.meridian.editor.EditorKey;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SearchResponse {

    private final List<SearchResult> results;

    public SearchResponse(List<SearchResult> results) {
        this.results = results;
    }

    public static SearchResponse fromJSON(JSONObject page, EditorKey appKey) {
        List<SearchResult> results = new ArrayList<>();
        JSONArray array = page.optJSONArray("results");
        for (int i = 0; array != null && i < array.length(); i++) {
            results.add(SearchResult.fromJSON(array.optJSONObject(i), appKey));
        }
        return new SearchResponse(results);
    }

    public List<SearchResult> getResults() {
        return results;
    }
}
