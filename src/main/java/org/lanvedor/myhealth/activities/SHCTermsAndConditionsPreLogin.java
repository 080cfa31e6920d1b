/*
 * Shows the terms and conditions before login. onCreate loads the layout, hides the next control,
 * sets the title, restyles the cancel control as a way back to About, and starts an asynchronous
 * fetch of the terms HTML. The fetched HTML goes through displayData into a WebView, and a failed
 * fetch is handed to handleFailedTask.
 */
package org.lanvedor.myhealth.activities;

import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;

import epic.mychart.android.library.R;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.utilities.WPAsyncListener;
import epic.mychart.utilities.WPAsyncTask;
import epic.mychart.utilities.WPLocale;

public class SHCTermsAndConditionsPreLogin extends SHCAccountManagementBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.shc_termsconditions);
        next_or_done.setVisibility(View.INVISIBLE);
        setSHCActionBarTitle(getResources().getString(
                R.string.shc_termsconditions_button));

        setGoToAboutStyle();
        this.getTermsFromServer();
    }

    protected void displayData(String contents) {
        // Any percent sign that does not start a two-hex-digit escape becomes %25, so "50% off"
        // turns into "50%25 off" while "%20" is left as it is.
        String htmlAsString = contents.replaceAll("%(?![0-9a-fA-F]{2})",
                "%25");
        WebView mywebmsg = (WebView) findViewById(R.id.TermsConditions_Text);
        // With null base and history URLs, the string is loaded as UTF-8 HTML content.
        mywebmsg.loadDataWithBaseURL(null, htmlAsString, "text/html", "UTF-8", null);
    }

    private void getTermsFromServer() {
        WPAsyncTask<String> getTermsTask = new WPAsyncTask<String>(this, new WPAsyncListener<String>() {
            @Override
            public void onTaskCompleted(String termsHtml) {
                displayData(termsHtml);
            }

            @Override
            public void onTaskFailed(WPCallInformation failedCall) {
                handleFailedTask(failedCall, true);
            }
        });

        // The namespace is only set when multiple locales are allowed; otherwise the task keeps
        // its default.
        if (WPLocale.getMultipleLocalesAllowed()) {
            getTermsTask.setNamespace(WPAsyncTask.Namespace.MyChart_2011_Service);
        }

        getTermsTask.getUrl(new String[]{"https://portal.example/resources/html/terms.html"});
    }

    private void setGoToAboutStyle() {
        // Only the label, colour and text size of the cancel control change here.
        cancel.setText("< About");
        cancel.setTextColor(ContextCompat.getColor(this, R.color.shcBrick));
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
    }
}
