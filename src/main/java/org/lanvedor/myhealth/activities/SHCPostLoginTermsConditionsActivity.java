/*
 * Post-login screen that fetches the terms and conditions text from the server and shows it as
 * HTML in a WebView. The base class calls doLoad, which starts the request with the flag set to
 * true. On success the text fills TermsConditions_Text; a failure goes to the inherited
 * handleFailedTask. The home arrow finishes the screen.
 */
package org.lanvedor.myhealth.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.TitledMyChartActivity;
import epic.mychart.customobjects.WPCallInformation;

import org.lanvedor.myhealth.utilities.SHCTermsConditionsUtil;

/**
 * Activity that displays the Terms and Conditions
 */
public class SHCPostLoginTermsConditionsActivity extends TitledMyChartActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int layoutID() { return R.layout.shc_termsconditions; }

    /************************** BUILD UI *************************/

    /**
     * Sets up Back Arrow in action bar and sets the title of the page.
     */
    @Override
    protected void setupBasicLayout() {
        // Turns on the back arrow in the action bar.
        shc_enableHome();
        setTitle(R.string.shc_termsconditions_button);
    }

    /************************** LOADING *************************/

    @Override
    protected void doLoad() {
        super.doLoad();
        // The request is started after the base doLoad has run.
        getTermsFromServer();
    }

    /**
     * Calls utility method which gets the Terms and Conditions text from the server
     */
    private void getTermsFromServer() {
        // Passes true where the pre-login terms screen passes false.
        SHCTermsConditionsUtil.getTermsFromServer(this, true, new SHCTermsConditionsUtil.TermsAndConditionListener() {
            @Override
            public void onTaskCompleted(String terms) {
                displayTermsAndCondition(terms);
            }
            @Override
            public void onTaskFailed(WPCallInformation callInformation) {
                handleFailedTask(callInformation, true);
            }
        });
    }

    /**
     * Displays the retrieved terms and condition text in the UI
     */
    private void displayTermsAndCondition(String termsText) {
        WebView webTxt = findViewById(R.id.TermsConditions_Text);
        // Loads the string as HTML with no base URL, decoded as UTF-8.
        webTxt.loadDataWithBaseURL(null, termsText, "text/html", "UTF-8", null);
    }

    /************************** CALLBACKS *************************/

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow finishes this screen and returns to the one beneath it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }

    /**
     * Nothing is saved; the terms text is held only in the WebView.
     */
    @Override
    protected void packInstanceState(Bundle savedInstanceState) {
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object conf) {
        return true;
    }

    @Override
    protected void unpackInstanceState(Bundle savedInstanceState) {
    }

    @Override
    protected boolean isDataReady() {
        return false;
    }

    @Override
    protected boolean isDataDisplayed() {
        return false;
    }

    @Override
    protected void displayData() {
    }
}
