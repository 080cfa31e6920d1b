/*
 * Pre-login screen that shows the terms and conditions in a WebView under a custom action bar that
 * has a title, a cancel link and a hidden next/done button. setupActionBar assigns the three view
 * fields, and onCreate uses them after setContentView to set the title, hide next/done and style
 * cancel. The server request starts in onCreate with the flag set to false. Success fills the
 * WebView and failure goes to the inherited handleFailedTask. Cancel hides the keyboard and
 * finishes the screen.
 */
package org.lanvedor.myhealth.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.MyChartActivity;
import epic.mychart.customobjects.WPCallInformation;

import org.lanvedor.myhealth.utilities.SHCTermsConditionsUtil;

/**
 * Activity that displays the Terms and Conditions
 */
public class SHCPreLoginTermsConditionsActivity extends MyChartActivity {

    /**
     * The three views come from the custom action bar layout and are set only in setupActionBar.
     */
    protected TextView cancel;
    protected TextView title;
    protected TextView next_or_done;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shc_termsconditions);
        // Custom SHC Action Bar Stuff
        setSHCActionBarTitle(getResources().getString(R.string.shc_termsconditions_button));
        // INVISIBLE hides the button but keeps its space in the bar.
        next_or_done.setVisibility(View.INVISIBLE);
        setCancelButton();
        // Retrieve Terms and Conditions Text File
        getTermsFromServer();
    }

    /************************** CUSTOM ACTION BAR *************************/

    @Override
    protected void setupActionBar() {
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The custom view takes the place of the default title, and zero elevation removes the
            // bar's shadow.
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(R.layout.shc_custom_action_bar);
            actionBar.setElevation(0);

            title = findViewById(R.id.shcactionbartitle);
            cancel = findViewById(R.id.shc_account_cancel);
            next_or_done = findViewById(R.id.shc_account_nextordone);

            // Cancel is the only button wired here; next_or_done has no listener.
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCancelClicked();
                }
            });
        }
    }

    @Override
    protected boolean shouldShowActionBar() { return true; }

    /**
     * Sets the main title of this page
     * @param string Text of what to display
     */
    public void setSHCActionBarTitle(String string) {
        title.setText(string);
    }

    private void setCancelButton() {
        // Cancel reads as a link back to the About screen.
        cancel.setText("< About");
        cancel.setTextColor(ContextCompat.getColor(this, R.color.shcBrick));
    }

    /**
     * Left empty because the action bar is built entirely in setupActionBar.
     */
    @Override
    protected void setupBasicLayout() { }

    /**
     * Left empty because the fetch starts in onCreate rather than here.
     */
    @Override
    protected void doLoad() {

    }

    /************************** LOADING *************************/

    /**
     * Calls utility method which gets the Terms and Conditions text from the server
     */
    private void getTermsFromServer() {
        // Passes false where the post-login terms screen passes true.
        SHCTermsConditionsUtil.getTermsFromServer(this, false, new SHCTermsConditionsUtil.TermsAndConditionListener() {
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
        webTxt.loadDataWithBaseURL(null, termsText, "text/html", "UTF-8", null);

    }

    /************************** CALLBACKS *************************/

    private void onCancelClicked() {
        // The keyboard is hidden before the screen finishes.
        hideKeyboard();
        finish();
    }

    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }

    @Override
    protected void packInstanceState(Bundle savedInstanceState) {

    }

    /**
     * Nothing is carried across configuration changes; the state hooks are empty.
     */
    @Override
    protected boolean unpackNonConfigurationInstance(Object conf) {
        return false;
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
