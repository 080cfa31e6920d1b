/*
 * Opens links from a WebView in an external app through an ACTION_VIEW intent instead of loading
 * them in the view, and reports each launched URL to OrionApi as an EXTERNAL_WEB event.
 */
package org.lanvedor.myhealth;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;

import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionLogEventType;

public abstract class SHCLogEventWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            view.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app can handle the URL; returning true still keeps the WebView from loading it,
            // and nothing is logged.
            return true;
        }
        // Reached only after an activity started.
        logEvent(url);
        return true;
    }

    private void logEvent(String url) {
        HashMap<String, Object> props = new HashMap<>();
        props.put("url", url);
        OrionApi.logEvent(OrionLogEventType.EXTERNAL_WEB, props, null);
    }

}
