/*
 * Shows the questionnaires page in a JavaScript web view once a login token for the questionnaires
 * key has been obtained. onIntentReceive sets the title and loading view, then requests the token.
 * On success the token is parsed, and buildPage builds the web view if baseUrl is set; a blank
 * baseUrl finishes with a server error. A failed request and an IOException thrown while starting
 * it both go to handleFailedTask with the same flag.
 */
package epic.mychart.questionnaires;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.JavaScriptWebViewActivity;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.general.CustomStrings;
import epic.mychart.utilities.WPString;
import epic.mychart.webapp.WebPageService;

import java.io.IOException;

/**
 * An activity by which the user can navigate the Questionnaires.
 */
public class WebQuestionnairesActivity extends JavaScriptWebViewActivity
{
    private static final String QUESTIIONNAIRES_KEY = "Questionnaires";


    @Override
    protected void onIntentReceive()
    {
        buttonCode = 2;
        viewTitle = CustomStrings.get(this, CustomStrings.StringType.Questionnaires);
        loader = findViewById(R.id.Loading_Container);

        //A login token is needed before this page can be shown.
        try
        {
            WebPageService.getLoginToken(QUESTIIONNAIRES_KEY, null, true, new WebPageService.OnGetLoginTokenListener()
            {
                @Override
                public void onGetLoginToken(String token)
                {
                    // baseUrl is checked only after the token is parsed, so parsing must come
                    // first.
                    parseLoginTokenResponse(token);

                    if (WPString.isNullOrWhiteSpace(baseUrl))
                    {
                        finishOnServerError();
                    }
                    else
                    {
                        buildPage();
                    }
                }

                @Override
                public void onNotGetLoginToken(WPCallInformation initalInformation)
                {
                    handleFailedTask(initalInformation, true);
                }
            });
        }
        catch (IOException e)
        {
            // The exception is wrapped in call information so it takes the same failure path as a
            // token request that fails.
            WPCallInformation info = new WPCallInformation();
            info.setException(e);
            handleFailedTask(info, true);
        }
    }

    protected void buildPage()
    {
        buildWebView();
    }

    //region Layout

    /**
     * Enables the home button, sets the title and starts loading.
     */
    @Override
    protected void setupBasicLayout()
    {
        this.shc_enableHome();

        this.setTitle(viewTitle);

        doLoad();
    }
    //endregion


    @Override
    protected void checkTaskStatus(String taskName)
    {
        // Every task name is treated as finished; the name itself is not checked.
        setTaskDone(true);
    }
}
