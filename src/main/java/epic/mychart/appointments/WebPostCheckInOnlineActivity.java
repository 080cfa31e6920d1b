package epic.mychart.appointments;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.JavaScriptWebViewActivity;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.utilities.WPString;
import epic.mychart.webapp.Parameter;
import epic.mychart.webapp.WebPageService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * An Activity that displays the mychart website in a webview. This displays the web page that
 * allows the user to complete additional steps for an appointment check-in.
 */
public class WebPostCheckInOnlineActivity extends JavaScriptWebViewActivity {

    // key for retrieving the csn value from the intent constructed for this activity
    private static final String APPT_CSN_KEY = "epic.mychart.appointments.WebPostCheckInOnlineActivity#apptcsnkey";

    // web page code for this post check-in page
    private static final String APPT_DETAIL_KEY = "ApptDetails";

    /**
     * Creates an intent that will start a new WebPostCheckInOnline activity.
     *
     * @param context   the UI Context
     * @param apptCSN   the unique identifer of the appointment
     * @return  the built intent if both context and apptCSN are not null/empty
     */
    public static Intent makePostCheckInOnlineIntent(Context context, final String apptCSN) {
        // Returns null when context is null or the CSN is blank, so callers must check before
        // starting.
        if(context != null && !WPString.isNullOrWhiteSpace(apptCSN)) {
            final Intent builtIntent = new Intent(context, WebPostCheckInOnlineActivity.class);
            // The key includes the class name so it cannot clash with the check-in activity's
            // extra.
            builtIntent.putExtra(APPT_CSN_KEY, apptCSN);
            return builtIntent;
        }
        return null;
    }

    @Override
    protected void onIntentReceive() {
        buttonCode = 2;
        viewTitle = getString(R.string.wp_futureappointment_additionalstep_title);
        loader = findViewById(R.id.Loading_Container);
        final String apptCSN = intent.getStringExtra(APPT_CSN_KEY);
        // A blank CSN shows a short server error toast and closes without any network call.
        if(!WPString.isNullOrWhiteSpace(apptCSN)) {
            try {
                final List<Parameter> parameterList = new ArrayList<>();
                parameterList.add(new Parameter("csn", apptCSN));
                // The CSN is the only parameter, and "ApptDetails" selects the additional-steps
                // page.
                WebPageService.getLoginToken(
                        APPT_DETAIL_KEY,
                        parameterList,
                        true,
                        new WebPageService.OnGetLoginTokenListener() {
                            @Override
                            public void onGetLoginToken(String loginTokenResponse) {
                                parseLoginTokenResponse(loginTokenResponse);
                                // parseLoginTokenResponse sets baseUrl. When it is blank, this
                                // activity toasts and finishes itself instead of calling
                                // finishOnServerError.
                                if(!WPString.isNullOrWhiteSpace(baseUrl)) {
                                    buildWebView();
                                } else {
                                    Toast.makeText(WebPostCheckInOnlineActivity.this, R.string.generic_servererr, Toast.LENGTH_SHORT).show();
                                    WebPostCheckInOnlineActivity.this.finish();
                                }
                            }

                            @Override
                            public void onNotGetLoginToken(WPCallInformation callInformation) {
                                handleFailedTask(callInformation, true);
                            }
                        }
                );
            } catch (IOException e) {
                // A synchronous IOException is wrapped so it takes the same path as an
                // asynchronous failure.
                WPCallInformation callInformation = new WPCallInformation();
                callInformation.setException(e);
                handleFailedTask(callInformation, true);
            }
        } else {
            Toast.makeText(this, R.string.generic_servererr, Toast.LENGTH_SHORT).show();
            this.finish();
        }
    }

    @Override
    protected void setupBasicLayout() {
        setTitle(viewTitle);
    }

    @Override
    protected void checkTaskStatus(String jsCheckResult) {
        // Any script result marks the task done; the value is not inspected.
        setTaskDone(true);
    }

    @Override
    protected String jsRuleForResetButton() {
        // Reuses the check-in page's completion marker, so both activities react to the same
        // confirmation element.
        return super.jsRuleForResetButton() + "||" + WebCheckInOnlineActivity.jsIsECheckConfirmPage;
    }
}
