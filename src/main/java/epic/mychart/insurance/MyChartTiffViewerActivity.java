/*
 * Shows an insurance card document, picked by an id passed in the launching intent, inside a
 * TiffViewerWebView that does the loading. makeMyChartTiffViewerIntent stores the id under one
 * extra key, and onCreate reads it back and either closes the screen with a toast or hands the id
 * to the web view. The web view then reports back through the listener methods, which show or hide
 * the loading view, close the screen on a server error, or ask the user before opening a URL in
 * the browser. The state and data hooks required by the base class do nothing here.
 */
package epic.mychart.insurance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.TitledMyChartActivity;
import epic.mychart.utilities.WPWeb;

public class MyChartTiffViewerActivity extends TitledMyChartActivity
        implements TiffViewerWebView.TiffViewerWebViewEventListener
{

    /**
     * Extra key shared by the intent builder and onCreate; both must use it or the id never
     * arrives.
     */
    private static final String ATTACHMENT_DCS_ID = "dcsId";
    private View mLoadingView;

    /**
     * Builds the only intent this screen expects; a null or empty id makes onCreate close the
     * screen at once.
     */
    public static Intent makeMyChartTiffViewerIntent(Context context, String id)
    {
        Intent intent = new Intent(context, MyChartTiffViewerActivity.class);
        intent.putExtra(ATTACHMENT_DCS_ID, id);
        return intent;
    }

    //========================================
    // Android Methods
    //========================================

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.insurance_card_photos_title));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Must be assigned before the web view is started, because every spinner callback
        // dereferences it.
        mLoadingView = findViewById(R.id.loading_view);

        TiffViewerWebView webView = findViewById(R.id.webview);
        // The listener is registered before showTiffViewer so the first onShowSpinner reaches this
        // activity.
        webView.setTiffViewerWebViewEventListener(this);

        String docId = null;
        Intent intent = this.getIntent();
        if (intent != null) {
            docId = intent.getStringExtra(ATTACHMENT_DCS_ID);
        }

        // isEmpty is true both for a missing extra (null) and for an empty string.
        if (TextUtils.isEmpty(docId)) {
            // Should not get to a state where the doc ID is not available!
            Toast.makeText(this, getString(R.string.insurance_photo_invalid_doc_id), Toast.LENGTH_SHORT).show();
            finish();

        } else {
            webView.showTiffViewer(docId);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        // Back always closes the screen rather than stepping back through the web view's history.
        finish();
    }

    @Override
    protected void packInstanceState(Bundle outState)
    {

    }

    @Override
    protected void unpackInstanceState(Bundle inState)
    {

    }

    @Override
    protected Object packNonConfigurationInstance()
    {
        return null;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object lastNonConfigInstance)
    {
        return false;
    }

    /**
     * The content comes from the web view alone, so these data hooks report nothing ready or
     * displayed and displayData has nothing to draw.
     */
    @Override
    protected boolean isDataReady()
    {
        return false;
    }

    @Override
    protected void setupBasicLayout()
    {

    }

    @Override
    protected boolean isDataDisplayed()
    {
        return false;
    }

    @Override
    protected void displayData()
    {

    }

    @Override
    protected int layoutID()
    {
        // The layout must contain the loading_view and webview ids looked up in onCreate.
        return R.layout.tiff_viewer_activity;
    }

    //========================================
    // TiffViewerWebViewEventListener
    //========================================

    @Override
    public void onShowSpinner()
    {
        // The visibility checks make repeated show or hide calls no-ops.
        if (mLoadingView.getVisibility() != View.VISIBLE) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onHideSpinner()
    {
        if (mLoadingView.getVisibility() == View.VISIBLE) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onServerError()
    {
        Toast.makeText(this, R.string.generic_servererr, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onShowOpenUrlExternallyDialog(final String url)
    {
        // Only the positive button gets an action, and it opens the browser only for a non-empty
        // URL; no action is given for the other button.
        displayYesNoAlert(R.string.web_goto_browser, 0, R.string.generic_continue, R.string.web_no, v -> {
            if (!TextUtils.isEmpty(url)) {
                WPWeb.launchBrowser(MyChartTiffViewerActivity.this, url);
            }
        }, null, url);
    }
}
