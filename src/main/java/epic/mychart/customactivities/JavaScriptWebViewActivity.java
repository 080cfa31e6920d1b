/*
 * Hosts a web workflow in a titled WebView and lets native back, close and save actions drive it
 * by injecting JavaScript that probes and clicks page elements. Page callbacks run a 60-second
 * load timeout, a loading overlay, and checks for finishing or error pages. Each action is a
 * chain: a step registers a listener on the WebAppInterface, then loads a script that reports back
 * through the object named "Android", and the listener picks the next step. overrideOSButton stays
 * false until a page has finished loading, so until then every action simply finishes the
 * activity.
 */
package epic.mychart.customactivities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import epic.mychart.android.library.R;
import epic.mychart.general.AuthenticateResponse;
import epic.mychart.utilities.WPAndroidAPI;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPUtil;
import epic.mychart.utilities.WPXML;
import epic.mychart.webapp.GetLoginTokenResponse;
import epic.mychart.webapp.Parameter;
import epic.mychart.webapp.WebAppInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class JavaScriptWebViewActivity  extends TitledWebViewActivity{

    /**
     * Prefix and postfix wrap injected code in an immediately invoked function inside a
     * javascript: URL. The interface name is also the global name under which WebAppInterface is
     * exposed to the page.
     */
    public static final String JAVASCRIPT_PREFIX = "javascript:(function(){";
    public static final String JAVASCRIPT_INTERFACE = "Android";
    public static final String JAVASCRIPT_POSTFIX = "})()";

    public static final String DEFAULT_PAGE = "default.asp";
    public static final String INSIDE_PAGE = "inside.asp";
    public static final String BYE_PAGE = "bye.asp";
    public static final String ERROR_PAGE = "err.asp";

    public static final String MODE_KEY_IN_URL = "mode";
    public static final String MODE_SCHEDULING_VALUE = "apptmake";
    public static final String MODE_ERROR_VALUE = "error";

    public static final String LOGOUT_PAGE = "Home/Logout";
    public static final String ACTION_KEY_IN_URL = "action";
    public static final String ACTION_LOGOUT_VALUE = "logout";

    public static final String WORKFLOW_COMPLETE_KEY_IN_URL = "workflowcomplete";
    public static final String MODE_REQUEST_VALUE = "apptsched";
    public static final String WORKFLOW_COMPLETE_VALUE = "1";

    //javascript expressions/statements used to drive the web workflow
    protected final String jsExistPreviousStep;
    /**
     * Each jsExist string is an expression passed as the argument of Android.findElement. Each
     * jsGo or jsDo string is a statement run inside the prefix and postfix wrapper, and calls
     * Android.closeWindow() if its click throws.
     */
    protected final String jsGoPreviousStep;
    protected final String jsExistCancelWorkflow;
    protected final String jsDoCancelWorkflow;
    protected final String jsExistButtonSave;
    protected final String jsDoButtonSave;
    protected final String jsExistButtonFinishLater;
    protected final String jsDoButtonFinishLater;
    protected final String jsCanGoToByepage;
    protected final String jsGoToByePage;

    public JavaScriptWebViewActivity(){
        //set the expression/statement to determing if there is "previous step"
        jsExistPreviousStep = "(function(){try{var n=0;"+
                "$('.button.previousstep').filter(':visible').each(function(){"+
                "if($(this).css('display')!=='none'){n=1;return;}"+
                "});return n;}"+
                "catch(err){return 0;}"+JAVASCRIPT_POSTFIX;

        //set the expression/statement to go previous step
        jsGoPreviousStep = "try{$('.button.previousstep').filter(':visible').each(function(){"+
                "if($(this).css('display')==='none'){return;}$(this).click();return false;});}catch(err){"+JAVASCRIPT_INTERFACE+".closeWindow();}";

        //set the expression/statement to determing if there is "Cancel workflow"
        jsExistCancelWorkflow = "document.getElementsByClassName('button cancelworkflow').length";

        //set the expression/statement to go cancel workflow
        jsDoCancelWorkflow = "try{document.getElementsByClassName('button cancelworkflow')[0].click();}catch(err){"+JAVASCRIPT_INTERFACE+".closeWindow();}";

        //set the expression/statement to determing if there is "Save" button
        jsExistButtonSave = "document.getElementsByClassName('button continuelater').length";

        //set the expression/statement to go "Save"
        jsDoButtonSave = "try{document.getElementsByClassName('button continuelater')[0].click();}catch(err){"+JAVASCRIPT_INTERFACE+".closeWindow();}";

        //set the expression/statement to determing if there is Finish later
        jsExistButtonFinishLater = "document.getElementsByClassName('button continuelater').length";

        //set the expression/statement to go finish later
        jsDoButtonFinishLater = "try{document.getElementsByClassName('button continuelater')[0].click();}catch(err){"+JAVASCRIPT_INTERFACE+".closeWindow();}";

        // Calls the page's makeLink with the logout path inside a try, so a page without makeLink
        // asks the interface to close the window instead.
        jsCanGoToByepage = "try{makeLink('" + LOGOUT_PAGE + "');}catch(err){"+JAVASCRIPT_INTERFACE+".closeWindow();}";

        // Used as the argument of Android.getUriPath in closeWebView, so whatever makeLink returns
        // is the path handed to onPathGot.
        jsGoToByePage = "makeLink('" + LOGOUT_PAGE + "')";
    }

    //region variable section

    //value variable section
    protected View loader;

    /**
     * Set to true by the first pageFinished that is not a finishing page. While false, back, close
     * and save just call finish().
     */
    protected boolean overrideOSButton = false;

    /**
     * Set when the user starts a native action, and cleared on each valid page finish.
     */
    protected boolean buttonClicked = false;

    /**
     * Computed from each starting URL. The next pageStarted or pageFinished that sees it set
     * finishes the activity.
     */
    protected boolean shouldFinish = false;

    /**
     * Reported through isButtonVisible and flipped by resetButton's probe.
     */
    protected boolean buttonVisible = true;
    /**
     * Marks a chain begun by the hardware back key, so closeWebView finishes directly instead of
     * loading the logout path. Nothing here resets it.
     */
    private boolean systemBackButtonClicked =  false;

    //interface variable section
    protected WebAppInterface webAppInterface;
    //endregion

    //region overrided method section

    @Override
    protected int layoutID() {
        return R.layout.wp_webviewwithloader;
    }

    @Override
    protected void setupBasicLayout() {
        // The loader is looked up first because progressChanged toggles it once the web view
        // starts loading.
        loader = findViewById(R.id.Loading_Container);
        buildWebView();
    }

    /**
     * These three hooks answer true to the superclass's questions about clearing cache, cookies
     * and disk files.
     */
    @Override
    protected boolean clearCache() {
        return true;
    }

    @Override
    protected boolean clearCookie() {
        return true;
    }

    @Override
    protected boolean includeDiskFilesWhenClearCache() {
        return true;
    }

    @Override
    protected boolean isButtonVisible() {
        return buttonVisible;
    }

    @Override
    public void onBackPressed() {
        if(!overrideOSButton) {
            finish();
        }
        else if(!isJsWorking.getAndSet(true)){
            buttonClicked = true;
            systemBackButtonClicked = true;
            // Order of attempts: previous step, then cancel workflow, then closeWebView.
            tryGoBack();
        }
    }

    @Override
    protected void closeWindowNotSave() {
        if(!overrideOSButton) {
            finish();
        }
        else {
            // Unlike back and save, this path skips the isJsWorking guard and goes straight to the
            // logout attempt.
            buttonClicked = true;
            closeWebView();
        }
    }

    @Override
    protected void closeWindowAndSave() {
        if(!overrideOSButton) {
            finish();
        }
        else if(!isJsWorking.getAndSet(true)){
            buttonClicked = true;
            // Order of attempts: save button, then finish later, then closeWebView.
            tryDoSave();
        }
    }

    @Override
    protected void pageStarted(WebView view, String url, Bitmap favicon){
        // A finishing URL flagged by the previous navigation ends the activity before any timeout
        // is armed.
        if (shouldFinish) {
            finish();
        } else {
            // One timer exists per navigation, and a new page start replaces it. If neither
            // pageFinished nor another pageStarted cancels it within 60000 ms, it calls the
            // superclass finishOnServerError on the UI thread, bypassing this class's
            // toast-and-logout override.
            if(timeoutTimer != null) {
                timeoutTimer.cancel();
            }
            timeoutTimer = new Timer();
            timeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JavaScriptWebViewActivity.super.finishOnServerError();
                        }
                    });
                }
            }, timeout);
            // shouldFinish is computed for this URL; checkTaskStatus lets subclasses inspect it.
            shouldFinish = shouldFinishPage(url);
            checkTaskStatus(url);
        }
    }

    @Override
    protected void pageFinished(WebView view, String url){
        if(timeoutTimer != null) {
            timeoutTimer.cancel();
        }

        // An empty or blank URL goes to the superclass error handling and skips everything below.
        if (WPString.isNullOrWhiteSpace(url)) {
            super.finishOnServerError();
            return;
        } else if (shouldFinish) {
            // The web view is hidden so the finishing page is not shown while the activity closes.
            webView.setVisibility(View.GONE);
            finish();
        } else {
            if (!overrideOSButton) {
                overrideOSButton = true;
            }
            didLoadOnce = true;
            // Error pages route to this class's finishOnServerError, which shows a toast and tries
            // to log out.
            if (!isValidPage(url)) {
                finishOnServerError();
            } else {
                // A good page clears the click flag and re-probes whether the menu button should
                // show.
                buttonClicked = false;
                resetButton();
            }
        }
    }

    @Override
    protected void progressChanged(WebView view, int newProgress){
        // The loader and web view change only on a visibility transition. Progress 100 hides the
        // loader and re-enables the page. Any lower value shows the loader and disables the page.
        if(newProgress == 100) {
            if(loader.getVisibility() == View.VISIBLE) {
                loader.setVisibility(View.GONE);
                enableWebView(true);
            }
        } else if (loader.getVisibility() != View.VISIBLE) {
            enableWebView(false);
            loader.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void receivedError(WebView view, int errorCode, String description, String failingUrl){
        // Any load error is treated like a server error.
        finishOnServerError();
    }

    @Override
    protected void finishOnServerError(){
        // Rather than finishing at once, closeWebView tries to reach the logout page so the
        // session is ended.
        Toast.makeText(this, R.string.generic_servererr, Toast.LENGTH_SHORT).show();
        closeWebView();
    }

    //endregion

    //region protected method section

    protected boolean shouldFinishPage(String url) {
        Uri javascriptActionUri = Uri.parse(url);
        String workFlowActions = javascriptActionUri.getQueryParameter("moworkflow");
        Boolean shouldFinish = workFlowActions !=null && workFlowActions.equalsIgnoreCase("completeandclose");
        String pageName = javascriptActionUri.getLastPathSegment();
        if(WPString.isNullOrEmpty(pageName)){
            return false;
        }
        else if(pageName.equalsIgnoreCase(BYE_PAGE)||shouldFinish){
            return true;
        }
        else if(url.toLowerCase(Locale.US).contains(ACTION_KEY_IN_URL + "=" + ACTION_LOGOUT_VALUE)) {
            return true;
        } else {
            return false;
        }
    }

    protected void closeWebView() {
        // The listener must be set before the script below runs, because getUriPath reports back
        // into it.
        webAppInterface.setPathGetListener(new WebAppInterface.OnPathGetListener() {
            @Override
            public void onPathNotGot() {
                JavaScriptWebViewActivity.this.finish();
            }
            @Override
            public void onPathGot(String path) {
                if(systemBackButtonClicked) {
                    finish();
                }
                else {
                    Uri mostSimpleUri = Uri.parse(baseUrl);
                    loadUrlOnUiThread(mostSimpleUri.getScheme() + "://" + mostSimpleUri.getHost() + path);
                }
            }
        });
        // The script first runs makeLink under try and catch, then passes its result to
        // Android.getUriPath.
        loadUrlOnUiThread(JAVASCRIPT_PREFIX + jsCanGoToByepage + JAVASCRIPT_INTERFACE + ".getUriPath(" + jsGoToByePage + ");"+JAVASCRIPT_POSTFIX);
    }

    /**
     * Found means a visible previousstep button exists and it is clicked. Not found falls through
     * to tryDoCancel.
     */
    protected void tryGoBack() {
        webAppInterface.setElementFindListener(new WebAppInterface.OnElementFindListener() {
            @Override
            public void onElementNotFound() {
                tryDoCancel();
            }

            @Override
            public void onElementFound() {
                loadUrlOnUiThread(JAVASCRIPT_PREFIX + jsGoPreviousStep + JAVASCRIPT_POSTFIX);
            }
        });
        loadUrlOnUiThread(JAVASCRIPT_PREFIX + JAVASCRIPT_INTERFACE + ".findElement(" + jsExistPreviousStep + ");" + JAVASCRIPT_POSTFIX);
    }

    /**
     * Found clicks the first cancelworkflow button. Not found posts closeWebView to the UI thread.
     */
    protected void tryDoCancel() {
        webAppInterface.setElementFindListener(new WebAppInterface.OnElementFindListener() {
            @Override
            public void onElementNotFound() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeWebView();
                    }
                });
            }
            @Override
            public void onElementFound() {
                loadUrlOnUiThread(JAVASCRIPT_PREFIX + jsDoCancelWorkflow + JAVASCRIPT_POSTFIX);
            }
        });
        String jsStatement = JAVASCRIPT_PREFIX + JAVASCRIPT_INTERFACE + ".findElement(" + jsExistCancelWorkflow + ");" + JAVASCRIPT_POSTFIX;
        loadUrlOnUiThread(jsStatement);
    }

    /**
     * Found clicks the first continuelater button. Not found tries tryFinishLater.
     */
    protected void tryDoSave(){
        webAppInterface.setElementFindListener(new WebAppInterface.OnElementFindListener() {
            @Override
            public void onElementNotFound() {
                tryFinishLater();
            }

            @Override
            public void onElementFound() {
                loadUrlOnUiThread(JAVASCRIPT_PREFIX + jsDoButtonSave + JAVASCRIPT_POSTFIX);
            }
        });
        loadUrlOnUiThread(JAVASCRIPT_PREFIX + JAVASCRIPT_INTERFACE + ".findElement(" + jsExistButtonSave + ");" + JAVASCRIPT_POSTFIX);
    }

    /**
     * The last step of the save chain. With no button, it posts closeWebView to the UI thread.
     */
    protected void tryFinishLater(){
        webAppInterface.setElementFindListener(new WebAppInterface.OnElementFindListener() {
            @Override
            public void onElementNotFound() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeWebView();
                    }
                });
            }
            @Override
            public void onElementFound() {
                loadUrlOnUiThread(JAVASCRIPT_PREFIX + jsDoButtonFinishLater + JAVASCRIPT_POSTFIX);
            }
        });
        loadUrlOnUiThread(JAVASCRIPT_PREFIX + JAVASCRIPT_INTERFACE + ".findElement(" + jsExistButtonFinishLater + ");" + JAVASCRIPT_POSTFIX);

    }

    /**
     * Empty hook, called with each starting URL after shouldFinish is computed.
     */
    protected void checkTaskStatus(String url) {

    }

    protected void resetButton(){

        // Only for buttonCode 0x2 is the menu button tied to the page. The menu is rebuilt only
        // when buttonVisible actually changes.
        if(buttonCode==0x2){
            webAppInterface.setElementFindListener(new WebAppInterface.OnElementFindListener() {
                @Override
                public void onElementNotFound() {
                    if (buttonVisible) {
                        buttonVisible = false;
                        resetOptionsMenu();
                    }
                }

                @Override
                public void onElementFound() {
                    if(!buttonVisible) {
                        buttonVisible = true;
                        resetOptionsMenu();
                    }
                }
            });
            // The expression from jsRuleForResetButton becomes the findElement argument, so
            // subclasses can change which elements keep the button shown.
            loadUrlOnUiThread(JAVASCRIPT_PREFIX + JAVASCRIPT_INTERFACE + ".findElement(" + jsRuleForResetButton() + ");"+"})()");
        }
    }

    protected void enableWebView(boolean enabled) {
        // The web view is forced visible even when disabled, so a dimmed page shows under the
        // loader.
        if(webView.getVisibility() != View.VISIBLE) {
            webView.setVisibility(View.VISIBLE);
        }
        webView.setClickable(enabled);
        // A disabled page is drawn at half opacity.
        WPAndroidAPI.setAlpha(webView, enabled ? 1.0f : 0.5f);
    }

    protected void resetOptionsMenu() {
        // Invalidating makes Android prepare the options menu again, so the new buttonVisible can
        // be applied.
        invalidateOptionsMenu();
    }

    /**
     * Worked cases: "err.asp" gives false. "default.asp" with neither mode nor action gives false.
     * "inside.asp?mode=error,x" gives false because the first comma part is "error". Every other
     * page, including "default.asp?mode=apptmake", gives true.
     */
    protected boolean isValidPage(String url) {
        Uri javascriptActionUri = Uri.parse(url);
        String pageName = javascriptActionUri.getLastPathSegment();
        String queryStringMode = javascriptActionUri.getQueryParameter(MODE_KEY_IN_URL);
        String queryStringAction = javascriptActionUri.getQueryParameter(ACTION_KEY_IN_URL);
        //a url without a path segment is none of the special pages
        if(pageName == null){
            return true;
        }
        if(pageName.equalsIgnoreCase(ERROR_PAGE)){
            return false;
        }
        if(pageName.equalsIgnoreCase(DEFAULT_PAGE)){
            if(queryStringMode == null && queryStringAction == null)
                return false;
        }
        if(pageName.equalsIgnoreCase(INSIDE_PAGE)){
            if(queryStringMode != null){
                String[] parts = queryStringMode.split(",");
                if(parts!= null && parts.length > 0 && parts[0].equalsIgnoreCase(MODE_ERROR_VALUE)){
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The guard flag is cleared as soon as this script is loaded, not when the whole chain ends.
     */
    protected void loadUrlOnUiThread(final String urlOrJsCode){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(urlOrJsCode);
                isJsWorking.set(false);
            }
        });
    }

    @Override
    protected void setTaskDone(boolean isTaskDone){
        setTaskDone(isTaskDone, null);
    }

    protected void setTaskDone(boolean isTaskDone, Intent intent){
        this.isTaskDone = isTaskDone;
        // The result code is RESULT_OK only when the task is done. The intent, if given, goes back
        // to the caller with it.
        int resultCode = this.isTaskDone ? RESULT_OK : RESULT_CANCELED;
        if(intent == null) {
            setResult(resultCode);
        } else {
            setResult(resultCode, intent);
        }
    }

    /**
     * Blank values are rejected. The list is created on first use, and duplicates are appended
     * again.
     */
    protected boolean addAllowedHost(String jsVal) {
        if(WPString.isNullOrWhiteSpace(jsVal))
            return false;
        if(allowedHosts==null) {
            allowedHosts = new ArrayList<>();
        }
        allowedHosts.add(jsVal);
        return true;
    }

    /**
     * Evaluates to the count of continuelater buttons, which findElement receives.
     */
    protected String jsRuleForResetButton() {
        return "document.getElementsByClassName('button continuelater').length||" +
                "document.getElementsByClassName('button continuelater').length";
    }

    protected void parseLoginTokenResponse (String result) {
        // Every allowed host from the response is added, then the redirect URL's host, and baseUrl
        // becomes that redirect URL.
        GetLoginTokenResponse tokenResponse = WPXML.parseObject(result,
                "GetMyChartLoginTokenResponse", GetLoginTokenResponse.class);

        // Turn Allowed Hosts Into a List
        for(String mhost:tokenResponse.getAllowedHosts()){
            addAllowedHost(mhost);
        }

        baseUrl = tokenResponse.getRedirectURL();
        addAllowedHost(Uri.parse(baseUrl).getHost());
        // For an SSO post, the parameters are joined with "&" using each Parameter's string form,
        // so three parameters a, b, c give "a&b&c". No parameters gives an empty postData.
        if (tokenResponse.isSSOPost()) {
            StringBuilder buf = new StringBuilder();
            boolean first = true;
            List<Parameter> parameters = tokenResponse.getSsoParams();
            if(parameters!=null && parameters.size() > 0) {
                for(Parameter parameter: parameters) {
                    if(first) {
                        first = false;
                    } else {
                        buf.append("&");
                    }
                    buf.append(parameter);
                }
            }
            postData = buf.toString();
        }
    }

    //region Build Web View
    protected void buildWebView() {
        // The superclass setup runs first, so webView exists before the interface is added.
        super.setupBasicLayout();
        // Without a prior token response, only the host of baseUrl is allowed.
        if(allowedHosts == null) {
            Uri redirectURI = Uri.parse(baseUrl);
            if(redirectURI != null) {
                String host = redirectURI.getHost();
                if(!WPString.isNullOrEmpty(host)){
                    allowedHosts = new ArrayList<String>();
                    allowedHosts.add(host);
                }
            }
        }

        webAppInterface = new WebAppInterface(this);

        // Registering under "Android" is what lets every injected script call findElement,
        // getUriPath and closeWindow.
        webView.addJavascriptInterface(webAppInterface, JAVASCRIPT_INTERFACE);
        
        webView.setBackgroundColor(Color.WHITE);
    }
    //endregion

    public static boolean isMobileOptimizedFeatureAvailable() {
        // Reports whether the MobileOptimizedWeb feature is available, as judged by WPUtil.
        return WPUtil.isFeatureAvailable2015(AuthenticateResponse.Available2015Features.MobileOptimizedWeb);
    }
    //endregion

    //special section. Used in this class only
    private static final long timeout = 60000;
    /**
     * Holds the timeout for the current page load, replaced on each pageStarted.
     */
    private Timer timeoutTimer = null;
    /**
     * Shared between the UI thread and interface callbacks. It is set when a back or save chain
     * starts and cleared by loadUrlOnUiThread.
     */
    private final AtomicBoolean isJsWorking = new AtomicBoolean(false);
}
