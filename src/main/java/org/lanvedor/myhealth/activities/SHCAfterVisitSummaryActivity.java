/*
 * Fetches an after-visit summary and shows it as HTML. Callers build the intent with makeIntent,
 * whose dat and mode extras onCreate reads back. doLoad shows a loading dialog and asks OrionApi
 * for the summary under the current user's relationship id. The completion handler either stores
 * the HTML, raises mIsDataReady and calls displayData, or shows an error. displayData loads the
 * HTML into a WebView and raises mIsDataDisplayed; the base class reads both flags through
 * isDataReady and isDataDisplayed.
 */
package org.lanvedor.myhealth.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.TitledMyChartActivity;
import epic.mychart.general.CustomStrings;

import org.json.JSONException;
import org.lanvedor.myhealth.model.MyHealthDebugLog;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;

public class SHCAfterVisitSummaryActivity extends TitledMyChartActivity {

    // ====================
    // region Variables
    private String mDat;
    private String mMode;
    private String mHtmlSummary;

    /**
     * Both flags start false and are raised only by the completion handler and displayData;
     * nothing resets them.
     */
    private boolean mIsDataReady = false;
    private boolean mIsDataDisplayed = false;

    /**
     * Keys shared by makeIntent and onCreate; the values arrive only if both sides use the same
     * keys.
     */
    private static final String EXTRA_DAT = "dat";
    private static final String EXTRA_MODE = "mode";
    //endregion Variables

    // ====================
    // region LifeCycle

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();

        // With no intent, mDat and mMode stay null and are passed to the request in doLoad as
        // null.
        if (intent != null)
        {
            mDat = intent.getStringExtra(EXTRA_DAT);
            mMode = intent.getStringExtra(EXTRA_MODE);
        }
    }

    // endregion LifeCycle
    // ====================
    // region Template Methods
    @Override
    protected int layoutID()
    {
        return R.layout.activity_after_visit_summary;
    }


    @Override
    protected boolean isDataDisplayed()
    {
        return mIsDataDisplayed;
    }

    @Override
    protected boolean isDataReady()
    {
        return mIsDataReady;
    }

    @Override
    protected void doLoad()
    {
        super.doLoad();
        showLoadingDialog();

        OrionApi.getAfterVisitSummary(SHCMiscUtilities.getCurrentUserRelationshipId(),
                                      mDat,
                                      mMode,
                                      "HTML", new OrionCompletionHandler() {

                    @Override
                    public void onOrionCallCompleted(OrionAPIResult orionAPIResult) {

                        dismissDialog();
                        // A null connection error means a response arrived, and the HTML is then
                        // read from the "response" field of its JSON object.
                        if (orionAPIResult.getConnectionError() == null)
                        {
                            try {
                                mHtmlSummary = (String) orionAPIResult.getResponseObject().getOrionResponseJSONObject().get("response");
                                mIsDataReady = true;
                                displayData();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                displayErrorMessage(getString(R.string.visit_data_not_available),
                                             getString(R.string.dialog_title_we_are_sorry),
                                             true);
                            }
                        }
                        else
                            {
                            MyHealthDebugLog.getInstance().debugAfterVisitSummary("Failed to get visit summary for relationshipId:   and dat:  ErrorCode: " + orionAPIResult.getConnectionError().getErrorCode() + " Meta Code: " + orionAPIResult.getConnectionError().getCode());

                            displayErrorMessage(getString(R.string.visit_data_not_available),
                                    getString(R.string.dialog_title_we_are_sorry),
                                    true);

                        }

                    }
                });
    }

    @Override
    protected void setupBasicLayout()
    {
        setTitle(CustomStrings.get(this, CustomStrings.StringType.AppointmentDetails));
    }

    @Override
    protected void displayData()
    {
        // An empty or null summary leaves the WebView untouched and mIsDataDisplayed false.
        if (!TextUtils.isEmpty(mHtmlSummary)) {
            WebView webView = findViewById(R.id.webView);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDefaultTextEncodingName("utf-8");
            webSettings.setBuiltInZoomControls(true);

            String webDomain = "https://mychart.health.example/myhealth_sso/";
            // The HTML is loaded against a fixed base URL, so relative references inside the
            // summary resolve against that base.
            webView.loadDataWithBaseURL(webDomain, mHtmlSummary, "text/html", "=utf-8", null);
            mIsDataDisplayed = true;
        }

    }


    /**
     * Empty: nothing about the loaded summary is written to the bundle, and unpackInstanceState
     * reads nothing back.
     */
    @Override
    protected void packInstanceState(Bundle outState) {
    }

    @Nullable
    @Override
    protected Object packNonConfigurationInstance() {
        // This returns null, and unpackNonConfigurationInstance returns false without reading its
        // argument, so nothing is handed across configuration changes.
        return null;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(@Nullable Object nonConfigurationInstance)
    {
        return false;
    }

    @Override
    protected void unpackInstanceState(Bundle savedInstanceState) {

    }


    // endregion Template Methods

    // ====================
    // region Public Interface
    public static Intent makeIntent(final Context context,
                                    final String dat,
                                    final String mode)
    {
        final Intent intent = new Intent(context, SHCAfterVisitSummaryActivity.class);
        intent.putExtra(EXTRA_DAT, dat);
        intent.putExtra(EXTRA_MODE, mode);
        return intent;
    }
    // endregion Public Interface
}
