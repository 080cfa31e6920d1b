/*
 * Shows terms of use or a proxy disclaimer and records whether the user accepts. The launching
 * intent carries a WPTermsConditionsEnum. For a proxy disclaimer the screen hides the action bar
 * and fetches the disclaimer in the user's language; otherwise it loads the terms through
 * SHCTermsConditionsUtil. Either text is shown in a WebView as HTML. Accepting calls the server
 * and, on a reply containing "true", opens the springboard; declining audits the choice and closes
 * the screen.
 */
package epic.mychart.prelogin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.PreLoginMyChartActivity;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.general.WPLog;
import epic.mychart.general.WPTermsConditionsEnum;
import epic.mychart.springboard.MainActivity;
import epic.mychart.utilities.DeviceTimer;
import epic.mychart.utilities.WPAsyncListener;
import epic.mychart.utilities.WPAsyncTask;
import epic.mychart.utilities.WPLocale;
import epic.mychart.utilities.WPUtil;

import org.lanvedor.myhealth.utilities.SHCTermsConditionsUtil;

/**
 * Terms and conditions page that will display information about the privacy agreement and allow the
 * user to agree or not.
 */
public class TermsConditionsActivity extends PreLoginMyChartActivity {
    private TextView title;

    //////////////////////////////////////
    /// <region desc="Variables">
    //////////////////////////////////////

    private boolean isProxyDisclaimer;

    //////////////////////////////////////
    /// <endregion>
    //////////////////////////////////////

    //////////////////////////////////////
    /// <region desc="Inherited Methods">
    //////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.termsconditions);

        // title is assigned in setupActionBar, so that hook must have run before this point.
        title.setText(getString(R.string.shc_termsconditions_button));

        // Extras are read without a null check, so the activity must be started with the enum
        // extra, as PreLoginUtil.checkTermsConditions does.
        Bundle extras = getIntent().getExtras();
        WPTermsConditionsEnum termsConditionsResource = (WPTermsConditionsEnum) extras.get("extras_termsconditionsresource");
        // NEWTERMS and any other value fall to the default and show no alert. Only updated terms
        // and the proxy disclaimer warn the user first.
        switch (termsConditionsResource) {
            case UPDATEDTERMS:
                displayOkAlert(R.string.login_updatedtermsconditionsalert,R.string.review_terms_title);
                break;
            case PROXYDISCLAIMERONLY:
                // Read by shouldShowActionBar and doLoad to choose the disclaimer path.
                isProxyDisclaimer = true;
                displayOkAlert(R.string.login_proxydisclaimeralert,R.string.review_terms_title);
                break;
            default:
                break;
        }
    }

    @Override
    protected void setupActionBar() {

        // Replaces the default title with a custom layout and hides its cancel and next buttons.
        // The only choices on this screen are the accept and decline buttons on the page.
        actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(R.layout.shc_custom_action_bar);
            actionBar.setElevation(0.0f);
            title = findViewById(R.id.shcactionbartitle);
            TextView shcAccountCancel = findViewById(R.id.shc_account_cancel);
            TextView shcAccountNextOrDone = findViewById(R.id.shc_account_nextordone);
            shcAccountCancel.setVisibility(View.INVISIBLE);
            shcAccountNextOrDone.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected boolean shouldShowActionBar() {
        // The disclaimer is shown without an action bar.
        return !isProxyDisclaimer;
    }

    @Override
    protected void setupBasicLayout() {
        final Button acceptButton = findViewById(R.id.TermsConditions_Accept);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WPAsyncTask<String> task = new WPAsyncTask<>(TermsConditionsActivity.this, new WPAsyncListener<String>() {
                    @Override
                    public void onTaskCompleted(String result) {
                        // Any reply containing "true" counts as accepted. Anything else shows an
                        // alert and closes the screen.
                        if (result.contains("true")) {
                            markAsDone();
                            Intent intent = new Intent(TermsConditionsActivity.this, MainActivity.class);
                            startActivity(intent);
                            // Restarts the inactivity timer as the springboard opens, matching the
                            // DONOTSHOW path in PreLoginUtil.
                            DeviceTimer.setDeviceTimestamp();
                            // Finishing here means Back from the springboard does not return to
                            // the terms.
                            finish();
                        } else {
                            displayOkAlertThenFinish(R.string.termsconditions_couldnotaccept);
                        }
                    }

                    @Override
                    public void onTaskFailed(WPCallInformation callInformation) {
                        // Passes false here, whereas the two load failures below pass true.
                        handleFailedTask(callInformation, false);
                    }
                });

                // Sends the acceptance call; the listener above handles the reply.
                task.get("acceptTermsConditions", false);
            }
        });

        Button cancelButton = findViewById(R.id.TermsConditions_Decline);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // log decline
                WPLog log = new WPLog(WPLog.WPLogType.TermsandConditions, WPLog.CommandActionType.Get, "Decline");
                // The decline is audited before closing, and no acceptance call is sent.
                WPUtil.audit(log);

                finish();
            }
        });
    }

    @Override
    protected void unpackInstanceState(Bundle instanceState) {
    }

    @Override
    protected void packInstanceState(Bundle instanceState) {
    }

    @Override
    protected void doLoad() {
        if (isProxyDisclaimer) {
            getProxyDisclaimer();
        } else {
            getTermsOfService();
        }
    }

    private void getTermsOfService() {
        // The text returned by SHCTermsConditionsUtil is displayed without further changes.
        SHCTermsConditionsUtil.getTermsFromServer(this, true, new SHCTermsConditionsUtil.TermsAndConditionListener() {
            @Override
            public void onTaskCompleted(String termsText) {
                displayTerms(termsText);
            }

            @Override
            public void onTaskFailed(WPCallInformation callInformation) {
                handleFailedTask(callInformation, true);
            }
        });
    }

    private void getProxyDisclaimer() {
        //The text needs to be retrieved based on the user's language, so pull from the server.

        WPAsyncTask<TermsConditions> task = new WPAsyncTask<TermsConditions>(this, new WPAsyncListener<TermsConditions>() {
            @Override
            public void onTaskCompleted(TermsConditions result) {
                // Missing or empty text still loads, as a blank page, so the WebView is always
                // filled.
                if (result != null && !TextUtils.isEmpty(result.getTerms())) {
                    String raw = result.getTerms();
                    // formatPatientList runs on the raw text first, and replaceEncoding then runs
                    // on its output.
                    String convertedHtmlString = SHCTermsConditionsUtil.replaceEncoding(SHCTermsConditionsUtil.formatPatientList(TermsConditionsActivity.this, raw)).replaceAll("\ufffd", "");//Remove replacement characters
                    displayTerms(convertedHtmlString);
                } else {
                    displayTerms("");
                }
            }

            @Override
            public void onTaskFailed(WPCallInformation callInformation) {
                handleFailedTask(callInformation, true);
            }
        });

        String[] parameters = null;
        // When several locales are allowed, the request moves to the 2011 namespace and passes the
        // current language. Otherwise the parameters stay null and the task's default namespace is
        // used.
        if (WPLocale.getMultipleLocalesAllowed()) {
            task.setNamespace(WPAsyncTask.Namespace.MyChart_2011_Service);
            parameters = new String[] {WPLocale.getLanguageString()};
        }

		// The response is parsed into a TermsConditions from the element named "string", whose
		// text TermsConditions.parse reads.
		task.getObject("proxyDisclaimer", parameters, TermsConditions.class, "string", false);
    }
    private void displayTerms(String terms) {
        WebView termsField = findViewById(R.id.TermsConditions_Text);
        // Loaded with null base and history URLs as UTF-8 HTML, so any markup in the terms is
        // rendered.
        termsField.loadDataWithBaseURL(null, terms, "text/html", "UTF-8", null);
    }

    @Override
    protected void displayData() {
    }

    /**
     * Reports success even though packNonConfigurationInstance saves nothing.
     */
    @Override
    protected boolean unpackNonConfigurationInstance(final Object instanceState) {
        // Nothing worth packing.
        return true;
    }

    @Override
    protected Object packNonConfigurationInstance() {
        // Nothing worth packing.
        return null;
    }

    /**
     * Both checks return false, so this screen is never treated as holding loaded data.
     */
    @Override
    protected boolean isDataDisplayed() {
        return false;
    }

    @Override
    protected boolean isDataReady() {
        return false;
    }

    //////////////////////////////////////
    /// <endregion>
    //////////////////////////////////////
}
