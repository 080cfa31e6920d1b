/*
 * Opens the appointment-scheduling web workflow. It requests a login token for the "Scheduling"
 * key, parses the response into a base URL, and builds the web view only when that URL is
 * non-blank. A blank URL shows a server-error toast and closes the activity. A token failure, or
 * an IOException thrown by the request, goes quietly to handleFailedTask. As pages load,
 * checkTaskStatus reads each URL for a completion flag and marks the task done, with a message
 * that depends on the scheduling mode.
 */
package epic.mychart.appointments;

import android.net.Uri;
import android.widget.Toast;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.JavaScriptWebViewActivity;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.general.CustomStrings;
import epic.mychart.utilities.WPString;
import epic.mychart.webapp.WebPageService;

import java.io.IOException;

/**
 * Web activity that allows users to schedule appointments through a web interface
 */
public class WebSchedulingActivity extends JavaScriptWebViewActivity {

    /**Mode of Scheduling to perform*/
    public static final String EXTRA_MODE = "epic.mychart.appointments.WebSchedulingActivity#extramode";

    /** Common key for web scheduling*/
    private static final String SCHEDULING_KEY = "Scheduling";

    @Override
    protected void onIntentReceive() {
        //Setup some variables
        buttonCode = 1;
        // The title is read here and applied later by setupBasicLayout.
        viewTitle = CustomStrings.get(this, CustomStrings.StringType.SchedulingTitle);

        loader = findViewById(R.id.Loading_Container);

        //Initialize the webview
        try {
            //Get baseuri
            WebPageService.getLoginToken(SCHEDULING_KEY, null, true, new WebPageService.OnGetLoginTokenListener()
            {
                @Override
                public void onGetLoginToken(String xmlResponse)
                {
                    // The blank check below relies on baseUrl being set from this response.
                    parseLoginTokenResponse(xmlResponse);

                    if(!WPString.isNullOrWhiteSpace(baseUrl))
                    {
                        buildWebView();
                    }
                    else
                    {
                        //Error and finish
                        Toast.makeText(WebSchedulingActivity.this, R.string.generic_servererr, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }

                @Override
                public void onNotGetLoginToken(WPCallInformation callInfo)
                {
                    handleFailedTask(callInfo, true);
                }
            });
        }catch(IOException e){
            // The IOException is wrapped in a call-information object so it follows the same
            // failure path as onNotGetLoginToken.
            WPCallInformation callInfo = new WPCallInformation();
            callInfo.setException(e);
            handleFailedTask(callInfo, true);
        }
    }

    @Override
    protected void setupBasicLayout() {
        setTitle(viewTitle);
    }

    @Override
    protected void checkTaskStatus(String url) {

        //Check if the scheduling workflow is complete
        Uri uri = Uri.parse(url);

        String success = uri.getQueryParameter("workflowcomplete");
        String mode = uri.getQueryParameter("mode");

        // Only the exact value "1" counts as complete. For example,
        // workflowcomplete=1&mode=ApptMake marks the task done and shows the scheduled message,
        // because mode is compared case-insensitively. Any other or missing mode shows the
        // requested message. A missing or different workflowcomplete leaves the task state
        // unchanged.
        if(success != null && success.equals("1"))
        {
            setTaskDone(true);

            if("apptmake".equalsIgnoreCase(mode))
                Toast.makeText(this, R.string.slotreview_scheduled, Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(this, R.string.wp_webscheduling_requested, Toast.LENGTH_SHORT).show();
        }

    }
}
