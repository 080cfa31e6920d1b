/*
 * Shows the messaging terms in a WebView and, when started with showAgreeButton, an AGREE button.
 * The button stays disabled until the terms have been scrolled to the end or fit on screen.
 * Tapping AGREE clears the show-once preference, then either forwards reply data to the test
 * result details screen or returns RESULT_OK to the caller. RequestCode is set only when there is
 * no reply data. The base-class data and state hooks are empty because the content is fixed.
 */
package epic.mychart.messages;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.preference.PreferenceManager;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.TitledMyChartActivity;
import epic.mychart.testresults.TestResultDetailsActivity;
import epic.mychart.utilities.Constants;

import org.lanvedor.myhealth.fragments.SHCNavigationButtonFragment;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;

/**
 * The AGREE button's navigation fragment reports taps through onFragmentInteraction.
 */
public class MessagingAgreementActivity extends TitledMyChartActivity implements SHCNavigationButtonFragment.OnFragmentInteractionListener {

    @Override
    protected void setupBasicLayout() {
        setTitle("Messages");
        shc_enableHome();

        // A missing extra counts as true; false hides the button and divider and leaves the terms
        // read-only.
        boolean showAgreeButton = getIntent().getBooleanExtra("showAgreeButton", true);

        final View divider = findViewById(R.id.dividerView);
        final FrameLayout buttonLayout = (FrameLayout) findViewById(R.id.navLayout);
        if (showAgreeButton) {
            // The button starts disabled; one of the two listeners below calls
            // setupBottomNavigationButton again with true to enable it.
            setupBottomNavigationButton(R.id.navLayout, "AGREE", false);
        } else {
            buttonLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }


        final WebView webView = (WebView) findViewById(R.id.webView);

        String data = "<html><head><style type=\"text/css\">@font-face {font-family: SourceSansPro-Regular;src: url(\"fonts/SourceSansPro-Regular.ttf\")} body {font-family:SourceSansPro-Regular;color:#333333;font-size:18px} a{color:#007c92;text-decoration:none}</style></head>" +
                "<body>" +
                "<p><strong><font color=#8c1515>DO NOT USE MYHEALTH IF YOU ARE SEEKING URGENT OR EMERGENCY MEDICAL ATTENTION.</font></strong><br>" +
                "<font color=#8c1515>In an emergency, call 911 or go directly to the nearest emergency room. For urgent requests, please call the clinic.</font></p>" +
                "<p>Emergencies may include: chest pain, sudden or serious pain, bleeding, feelings of wanting to harm yourself or others, or any other serious complications.</p>" +
                "<strong>Please be aware:</strong>" +
                "<ul><li>All messages are added to your <strong>medical record</strong></li>" +
                "<li>Messages can also be seen by selected caregiver/family members through <strong><font color=#007c92><a href=\"https://healthcare.example/for-patients-visitors/myhealth/share-access.html\">Share Access</a></font></strong> (Proxy)</li>" +
                "<li>MyHealth Messages are intended for non-urgent communication to your clinic care team with whom you have an established care relationship and should be used for medical questions and care coordination</li>" +
                "<li>Clinical advice cannot be given before your first visit. Your physician can address your concerns once he or she has evaluated you</li>" +
                "<li>You should receive a reponse from your clinic within 2 business days (Monday - Friday except holidays)</li></ul>" +
                "<p>If you have any questions regarding Messages, please see the <strong><font color=#007c92><a href=\"https://healthcare.example/for-patients-visitors/myhealth/faqs.html#messaging\">MyHealth FAQ</a></font></strong>.</body></html>";

        // The asset base URL lets the style block's relative font path resolve from the app's
        // assets.
        webView.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "utf-8", null);


        if (showAgreeButton) {
            final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
            // Enable the button once the user has scrolled to the bottom of the agreement.
            ViewTreeObserver.OnScrollChangedListener changedListener = new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    // The bottom is reached when content height is at most visible height plus
                    // scrollY. Example: content 1500 tall, view 800, padding 16 on each side, so
                    // the button is enabled once scrollY reaches 732. The WebView height check
                    // waits for it to be measured, since short unloaded content would otherwise
                    // pass.
                    if (webView.getHeight() > 0 && scrollView.getChildAt(0).getHeight() <= scrollView.getHeight() - scrollView.getPaddingTop() - scrollView.getPaddingBottom() + scrollView.getScrollY()) {
                        // Removed before enabling so the button is set up once, however much
                        // scrolling follows.
                        scrollView.getViewTreeObserver().removeOnScrollChangedListener(this);
                        setupBottomNavigationButton(R.id.navLayout, "AGREE", true);
                    }
                }
            };
            scrollView.getViewTreeObserver().addOnScrollChangedListener(changedListener);

            // Enable the button right away if the loaded agreement fits without scrolling.
            ViewTreeObserver.OnGlobalLayoutListener observer = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Example: a view 800 tall with 32 of total padding passes once the content is
                    // at most 768 tall, with no scrolling.
                    if (webView.getHeight() > 0 && scrollView.getHeight() >= scrollView.getChildAt(0).getHeight() + scrollView.getPaddingTop() + scrollView.getPaddingBottom()) {
                        // Removed so the enabling on layout happens only once.
                        webView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        setupBottomNavigationButton(R.id.navLayout, "AGREE", true);
                    }
                }
            };
            webView.getViewTreeObserver().addOnGlobalLayoutListener(observer);
        }
    }

    /**
     * These hooks report no data and do nothing, because the terms are static.
     */
    @Override
    protected boolean isDataDisplayed() {
        return false;
    }

    @Override
    protected void displayData() {

    }

    @Override
    protected boolean isDataReady() {
        return false;
    }

    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object instanceState) {
        return false;
    }

    @Override
    protected void packInstanceState(final Bundle instanceState) {

    }

    @Override
    protected void unpackInstanceState(final Bundle savedState) {

    }

    @Override
    protected int layoutID() {
        return R.layout.messaging_agreement_activity;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home finishes without setResult, so the caller gets RESULT_CANCELED and does not open
        // compose.
        if (id == android.R.id.home) {
            finish();
        }

        // Every menu item is reported as handled.
        return true;
    }

    /**
     * The callback for the AGREE button.
     */
    @Override
    public void onFragmentInteraction(int id) {
        // turn off the show message agreement flag.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String sp_key = SHCMiscUtilities.getSharedPreferenceShowOnceKey("show_messaging_agreement");
        boolean showMessageAgreement = sharedPref.getBoolean(sp_key, true);
        // Written only while still true, which avoids a redundant apply.
        if (showMessageAgreement) {
            sharedPref.edit().putBoolean(sp_key, false).apply();
        }

        // Return result to caller.
        int fromActivity = getIntent().getIntExtra("fromActivity", -1);
        // Reply data decides the path: it is forwarded to another screen, or the screen ends with
        // a plain RESULT_OK. Without reply data, the compose RequestCode is returned.
        Message extrasMessageReplyData = getIntent().getParcelableExtra("extras_reply_message_data");

        if (extrasMessageReplyData != null) {
            Intent replyIntent = null;
            // Only ACTIVITY_TEST_DETAILS is routed with the reply data. CLEAR_TOP with SINGLE_TOP
            // brings an existing TestResultDetailsActivity forward and delivers the intent to its
            // onNewIntent instead of stacking a new instance.
            if (fromActivity == Constants.ACTIVITY_TEST_DETAILS) {
                replyIntent = new Intent(this, TestResultDetailsActivity.class);
            }

            if (replyIntent != null) {
                replyIntent.putExtra("extras_reply_message_data", extrasMessageReplyData);
                replyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // When a TestResultDetailsActivity is already below in the task, CLEAR_TOP also
                // closes this screen; otherwise this screen is not finished here.
                startActivity(replyIntent);
            } else {
                // Reply data from any other source ends with RESULT_OK and no data intent.
                setResult(RESULT_OK);
                finish();
            }
        } else {
            Intent resultIntent = new Intent();
            // MessagesTabBarFragment checks for RequestCode REQUEST_CODE_MESSAGE_AGREEMENT_DONE
            // before opening compose.
            resultIntent.putExtra("RequestCode", Constants.REQUEST_CODE_MESSAGE_AGREEMENT_DONE);
            setResult(RESULT_OK, resultIntent);
            finish();
        }

    }
}
