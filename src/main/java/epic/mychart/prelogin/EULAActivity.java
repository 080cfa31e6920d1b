/*
 * Shows license text fetched from the server in a WebView and closes with a result the caller
 * checks. The base activity drives the lifecycle: doLoad fetches the text, isDataReady reports
 * whether it is there, and displayData shows it. The text is carried across a configuration change
 * through the non-configuration instance rather than the saved-state bundle.
 */
package epic.mychart.prelogin;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.PreLoginMyChartActivity;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.utilities.Storage;

import org.lanvedor.myhealth.utilities.SHCTermsConditionsUtil;

/**
 * The end-user license agreement, shown once before the first server selection. Accepting it is
 * remembered and answers RESULT_OK; declining answers RESULT_CANCELED.
 */
public class EULAActivity extends PreLoginMyChartActivity {

    private String eulaText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.termsconditions);
    }

    @Override
    protected void setupBasicLayout() {
        // Accept stores Preference_EULAAccepted_01 before finishing, so the flag is saved whatever
        // the caller does with the result.
        findViewById(R.id.TermsConditions_Accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Storage.setApplicationBoolean("Preference_EULAAccepted_01", true);
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.TermsConditions_Decline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decline leaves the stored flag untouched.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    protected void doLoad() {
        // The text arrives as HTML. It is kept in eulaText before display so the readiness check
        // and configuration changes can see it.
        SHCTermsConditionsUtil.getTermsFromServer(this, false, new SHCTermsConditionsUtil.TermsAndConditionListener() {
            @Override
            public void onTaskCompleted(String result) {
                eulaText = result;
                displayData();
            }

            @Override
            public void onTaskFailed(WPCallInformation errorInformation) {
                // A failed fetch goes to the base activity's error handling. eulaText stays null,
                // so isDataReady stays false.
                handleFailedTask(errorInformation, true);
            }
        });
    }

    @Override
    protected void displayData() {
        WebView eulaField = findViewById(R.id.TermsConditions_Text);
        // The HTML is loaded with no base URL, so relative links and images in it have nothing to
        // resolve against.
        eulaField.loadDataWithBaseURL(null, eulaText, "text/html", "UTF-8", null);
    }

    @Override
    protected boolean isDataReady() {
        return eulaText != null;
    }

    @Override
    protected boolean isDataDisplayed() {
        return false;
    }

    /**
     * Nothing goes into the saved-state bundle; only the non-configuration instance carries the
     * text.
     */
    @Override
    protected void packInstanceState(Bundle bundle) {
    }

    @Override
    protected void unpackInstanceState(Bundle bundle) {
    }

    @Override
    protected Object packNonConfigurationInstance() {
        return eulaText;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object nonConfig) {
        // Returns true only when a text came across, telling the base activity whether data is
        // already at hand.
        eulaText = (String) nonConfig;
        return eulaText != null;
    }
}
