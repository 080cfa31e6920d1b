package org.lanvedor.myhealth.activities;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import epic.mychart.android.library.R;

import java.io.File;

/*
    View Controller for the myhealth lib log file

 */
public class MyHealthDebugLogActivity extends DebugControllerActivity {
    // ====================
    // region Template Methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent setup runs first: preferences, action bar, checkboxes and restoring logging.
        // The next line then replaces the parent's content.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_debug_log);

        WebView webView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setDefaultFontSize(14);
        webSettings.setAllowFileAccess(true);


        webView.loadUrl("file:///" + new File(getExternalFilesDir(null), "MyHealth.log").getAbsolutePath());
    }

    // endregion
}
