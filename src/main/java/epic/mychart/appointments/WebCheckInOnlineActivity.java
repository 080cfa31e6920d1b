package epic.mychart.appointments;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.JavaScriptWebViewActivity;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.general.CustomStrings;
import epic.mychart.utilities.WPString;
import epic.mychart.webapp.Parameter;
import epic.mychart.webapp.WebPageService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * An Activity that displays the mychart website in a webview, where users can check-in for an
 * appointment online.
 */
public class WebCheckInOnlineActivity extends JavaScriptWebViewActivity {

    // key for retrieving the csn value from the intent constructed for this activity
    private static final String APPT_CSN_KEY = "epic.mychart.appointments.WebCheckInOnlineActivity#apptcsnkey";

    // web page code for this check-in page
    private static final String APPT_ECHECKIN_KEY = "Echeckin";

    /**
     * JavaScript that counts the check-in completion markers on the page.
     */
    public static final String jsIsECheckConfirmPage = "document.getElementsByClassName('echeckincomplete').length";

    /**
     * Creates an intent that will start a new WebCheckInOnline activity.
     *
     * @param context   the UI Context
     * @param apptCSN   the unique identifer of the appointment
     * @return  the built intent if both context and apptCSN are not null/empty
     */
    public static Intent makeCheckInOnlineIntent(Context context, final String apptCSN) {
        // Returns null when context is null or the CSN is blank, so callers must check before
        // starting.
        if(context != null && !WPString.isNullOrWhiteSpace(apptCSN)) {
            final Intent builtIntent = new Intent(context, WebCheckInOnlineActivity.class);
            // The key includes the class name so it cannot clash with other extras.
            builtIntent.putExtra(APPT_CSN_KEY, apptCSN);
            return builtIntent;
        }
        return null;
    }

    @Override
    protected void onIntentReceive() {
        buttonCode = 2;
        viewTitle = CustomStrings.get(this, CustomStrings.StringType.ECheckIn);
        loader = findViewById(R.id.Loading_Container);
        final String apptCSN = intent.getStringExtra(APPT_CSN_KEY);
        // A blank CSN finishes with a server error without any network call.
        if(!WPString.isNullOrWhiteSpace(apptCSN)) {
            try {
                final List<Parameter> parameterList = new ArrayList<>();
                parameterList.add(new Parameter("csn", apptCSN));
                // The CSN is the only parameter, and "Echeckin" selects the page.
                WebPageService.getLoginToken(
                        APPT_ECHECKIN_KEY,
                        parameterList,
                        true,
                        new WebPageService.OnGetLoginTokenListener() {
                            @Override
                            public void onGetLoginToken(String loginTokenResponse) {
                                parseLoginTokenResponse(loginTokenResponse);
                                // parseLoginTokenResponse sets baseUrl; a blank value means the
                                // response gave no page to load.
                                if(!WPString.isNullOrWhiteSpace(baseUrl)) {
                                    buildWebView();
                                } else {
                                    finishOnServerError();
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
            finishOnServerError();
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
        // JavaScript OR with the marker count: 0 is falsy and one or more is truthy, so the
        // confirmation page also satisfies the rule.
        return super.jsRuleForResetButton() + "||" + jsIsECheckConfirmPage;
    }
}
