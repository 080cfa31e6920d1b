/*
 * Stands in for the indoor-maps SDK's SearchActivity (com.valrorio.meridian.search): only the
 * helper that reads the picked result back from the activity's result intent.
 */
package com.valrorio.meridian.search;

import android.app.Activity;
import android.content.Intent;

public class SearchActivity extends Activity {

    public static final String RESULT_KEY = "meridian.SearchResult";

    public static SearchResult getSearchResult(Intent data) {
        return data == null ? null : (SearchResult) data.getSerializableExtra(RESULT_KEY);
    }
}
