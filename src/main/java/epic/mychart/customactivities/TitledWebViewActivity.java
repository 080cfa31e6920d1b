/*
 * Hosts one web page inside a titled MyChart screen, with hooks that subclasses override to change
 * caching, cookies, buttons and navigation. makeIntent builds the launch intent. onCreate sets a
 * ProxyCookie for the preferred server's host and then reads the extras through onIntentReceive.
 * setupBasicLayout either offers to hand the URL to an outside browser or sets up the WebView and
 * loads the page by GET or POST. The chrome and view clients forward WebView events to protected
 * hooks, and file-chooser requests wait in mFilePathCallback until the activity result launcher
 * answers them. didLoadOnce decides whether answering the browser hand-off alert also closes the
 * screen.
 */
package epic.mychart.customactivities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;

import epic.mychart.android.library.R;
import epic.mychart.springboard.WPCustomFeature;
import epic.mychart.utilities.WPIntent;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPUtil;
import epic.mychart.utilities.WPWeb;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.lanvedor.myhealth.servers.SHCServers;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;

/**
 * Each protected method returning a fixed value is a default that subclasses override to change
 * behaviour without touching the lifecycle code.
 */
public class TitledWebViewActivity extends TitledMyChartActivity {
    // Currently Displayed
    protected WebView webView              = null;
    /**
     * Loaded by setupBasicLayout; an empty value closes the screen there.
     */
    protected String  baseUrl              = null;  // Url given
    /**
     * Turns true once overrideUrlLoading lets the WebView navigate or pageFinished runs; while
     * false, any answer to the browser alert finishes the activity.
     */
    protected boolean didLoadOnce          = false;
    /**
     * Filled by onIntentReceive only from a non-empty extra, so it stays null when the extra is
     * missing or empty.
     */
    protected ArrayList<String> allowedHosts = null;
    /**
     * When non-empty, the page is loaded with postUrl instead of loadUrl.
     */
    protected String  postData             = null;
    protected Intent  intent               = null;
    protected String  viewTitle            = null;
    /**
     * Holds one of the BUTTON_ codes and picks which menu onCreateOptionsMenu inflates.
     */
    protected int     buttonCode;
    /**
     * Read and written only through isTaskDone() and setTaskDone here.
     */
    protected boolean isTaskDone           = false;

    // Private keys for saving and restoring state
    private static final String BASE_URL = "epic.mychart.customactivities.TitledWebViewActivity#baseurl";
    /**
     * Keys used by packInstanceState and unpackInstanceState; a change would stop state saved
     * under the old keys from being restored.
     */
    private static final String OUT_URL = "epic.mychart.customactivities.TitledWebViewActivity#outurl";
    private static final String DID_LOAD_ONCE = "epic.mychart.customactivities.TitledWebViewActivity#didloadonce";
    private static final String POST_DATA = "epic.mychart.customactivities.TitledWebViewActivity#postdata";
    private static final String ALLOWED_HOSTS = "epic.mychart.customactivities.TitledWebViewActivity#allowedhosts";

    // Request key for action bar close button
    public static final int BUTTON_NONE = 0;
    /**
     * Values for EXTRAS_BUTTON; any other value, BUTTON_NONE included, adds no menu item.
     */
    public static final int BUTTON_CLOSE = 1;
    public static final int BUTTON_FINISH_LATER = 2;

    /**
     * URL waiting on the yes/no browser alert; each alert answer resets it to "" after use.
     */
    protected String outUrl = null;

    // Extras
    public static final String EXTRAS_URL = "titled web url";
    /**
     * makeIntent sets neither title nor button, so callers that want them must add these extras
     * themselves.
     */
    public static final String EXTRAS_TITLE = "epic.mychart.customactivities.JavaScriptWebViewActivity#title";
    public static final String EXTRAS_BUTTON = "epic.mychart.customactivities.JavaScriptWebViewActivity#button";
    public static final String EXTRAS_ALLOWEDHOSTS = "titled web allowed hosts";
    public static final String EXTRAS_POSTDATA = "titled web post data";


    /**
     * Returns null for a null context or a null or empty URL, so callers must check before
     * starting it; the host list is only attached when non-null.
     */
    public static Intent makeIntent(Context context, String url, ArrayList<String> allowedHosts) {

        if(context == null || WPString.isNullOrEmpty(url)){
            return null;
        }
        Intent intent = new Intent(context, TitledWebViewActivity.class);
        intent.putExtra(EXTRAS_URL, url);
        if (allowedHosts != null) {
            intent.putExtra(EXTRAS_ALLOWEDHOSTS, allowedHosts);
        }
        return intent;
    }

    //
    // Getters, Setters, and Options
    //

    // Clear caching.
    protected boolean clearCache() {
        // With the false defaults of these three hooks, no cookies or cache are cleared in
        // onCreate, setupBasicLayout or onDestroy.
        return false;
    }

    // Clear Cookie
    protected boolean clearCookie() {
        return false;
    }

    // Include webview disk files when app clears web cache
    protected boolean includeDiskFilesWhenClearCache() {
        return false;
    }

    // Whether cancel sync task.
    protected boolean isTaskDone() {
        return isTaskDone;
    }

    protected void setTaskDone(boolean isTaskDone) {
        this.isTaskDone = isTaskDone;
    }

    // For showing/hiding the button (css display isn't always reliable on certain pages for controlling this)
    protected boolean isButtonVisible() {
        return true;
    }

    // Enable JavaScript.
    protected boolean enableJavaScript() {
        return true;
    }

    // Enable Zoom Controls
    protected boolean useZoomControls() {
        return true;
    }

    // Helpers to determine if data is available and has been displayed.
    // Subclasses will want to override these.
    protected boolean isDataReady() {
        return true;
    }

    protected boolean isDataDisplayed() {
        return true;
    }

    @Override
    protected int layoutID() {
        return R.layout.wp_webview;
    }

    // Next level life cycle methods
    protected Object packNonConfigurationInstance() {
        return null;
    }

    //
    // Lifecycle Event Handlers
    //
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // When clearCookie is on, all cookies are removed first, so the ProxyCookie set below is
        // the one that survives.
        super.onCreate(savedInstanceState);
        if (clearCookie()) {
            CookieManager.getInstance().removeAllCookies(null);
        }

        // An empty or null relationship id becomes "", giving a cookie of
        // "ProxyCookie=;domain=...".
        String relationshipId = SHCMiscUtilities.getCurrentUserRelationshipId();
        if (TextUtils.isEmpty(relationshipId)) {
            relationshipId = "";
        }
        String domain = "";
        try {
            URL url = new URL(SHCServers.getPreferredSHCServer(TitledWebViewActivity.this).getUrl());
            domain = url.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            domain = "portal.example";
        }

        // With relationship id "abc" and host "host.example" this builds
        // "ProxyCookie=abc;domain=host.example;path=/;".
        String cookieStr = "ProxyCookie=" + relationshipId + ";domain=" + domain + ";path=/;";
        CookieManager.getInstance().setCookie(domain, cookieStr);

        // Read the extras after setting the cookie
        intent = getIntent();
        // Runs on every create, so viewTitle and buttonCode, which are not in the saved bundle,
        // come back from the intent after recreation.
        onIntentReceive();
    }

    @Override
    protected void onDestroy(){
        // webView is null when setupBasicLayout handed the URL to the browser, so cache clearing
        // is skipped then.
        if(clearCookie()){
            CookieManager.getInstance().removeAllCookie();
            CookieSyncManager.getInstance().sync();
        }
        if(webView != null && clearCache()){
            webView.clearCache(includeDiskFilesWhenClearCache());
        }
        super.onDestroy();
    }

    protected void onIntentReceive(){
        if (intent != null){
            baseUrl = intent.getStringExtra(EXTRAS_URL);
            viewTitle = intent.getStringExtra(EXTRAS_TITLE);
            buttonCode = intent.getIntExtra(EXTRAS_BUTTON, BUTTON_NONE);
            ArrayList<String> allowedHostsIntent = intent.getStringArrayListExtra(EXTRAS_ALLOWEDHOSTS);
            // The extra's entries are copied one by one into a new list; an empty extra leaves
            // allowedHosts as it was.
            if(allowedHostsIntent != null && !allowedHostsIntent.isEmpty()) {
                allowedHosts = new ArrayList<>(allowedHostsIntent.size());
                for(String allowedHost : allowedHostsIntent) {
                    allowedHosts.add(allowedHost);
                }
            }
            postData = intent.getStringExtra(EXTRAS_POSTDATA);
        }
    }
    @Override
    protected void doLoad() {
        super.doLoad();
        // The navigation drawer is set up after the base class has loaded.
        shcNavDrawerSetUp();
    }

    @Override
    protected void packInstanceState(Bundle outState){
        outState.putString(BASE_URL, baseUrl);
        outState.putString(OUT_URL, outUrl);
        outState.putBoolean(DID_LOAD_ONCE, didLoadOnce);
        // Skipped when null; unpackInstanceState then gets null from getString, so the value
        // round-trips either way.
        if (postData != null) {
            outState.putString(POST_DATA, postData);
        }
        // Stored as a Serializable ArrayList, which is why unpackInstanceState casts it back.
        outState.putSerializable(ALLOWED_HOSTS, allowedHosts);
    }


    @Override
    protected void unpackInstanceState(Bundle savedInstanceState){
        baseUrl = savedInstanceState.getString(BASE_URL);
        outUrl = savedInstanceState.getString(OUT_URL);
        didLoadOnce = savedInstanceState.getBoolean(DID_LOAD_ONCE);
        postData = savedInstanceState.getString(POST_DATA);
        allowedHosts = (ArrayList<String>)savedInstanceState.getSerializable(ALLOWED_HOSTS);
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object nonConfigurationInstance) {
        // Nothing is carried across configuration changes, matching packNonConfigurationInstance
        // returning null.
        return false;
    }

    @Override
    protected void displayData() {
    }

    @Override
    protected void setupBasicLayout() {
        if(WPString.isNullOrEmpty(baseUrl)){
            finish();
        }

        // Should we hand off to the browser
        if (WPWeb.applicationShouldHandleUrlWithAllowedHosts(baseUrl, allowedHosts)) {
            outUrl = baseUrl;
            displayYesNoAlert(R.string.web_goto_browser, 0, R.string.generic_continue, R.string.web_no, baseUrl);
            return;
        }
        // An explicit title wins; without one, onReceivedTitle shows the page's own title.
        if(!WPString.isNullOrEmpty(viewTitle)){
            setTitle(viewTitle);
        }
        webView = (WebView) findViewById(R.id.WebView_WebView);
        if (clearCache()) {
            webView.clearCache(includeDiskFilesWhenClearCache());
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(enableJavaScript());
        settings.setBuiltInZoomControls(useZoomControls());

        // A hook returning null leaves the WebView's default client in place.
        WebChromeClient chromeClient = webChromeClient(this);
        if (chromeClient != null) {
            webView.setWebChromeClient(chromeClient);
        }
        WebViewClient webViewStdClient = webViewClient();
        if (webViewStdClient != null) {
            webView.setWebViewClient(webViewStdClient);
        }


        // The POST body is postData encoded with the platform default charset.
        if (WPString.isNullOrEmpty(postData)) {
            webView.loadUrl(baseUrl);
        } else {
            webView.postUrl(baseUrl, postData.getBytes());
        }
    }

    //
    // Menu Events
    //

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        if(isButtonVisible()){
            // findItem checks prevent a second copy of the item when the menu is built again.
            switch (buttonCode) {
                case BUTTON_CLOSE:
                    if (menu.findItem(R.id.wp_webview_close) == null) {
                        getMenuInflater().inflate(R.menu.wp_webview_close, menu);
                    }
                    break;
                case BUTTON_FINISH_LATER:
                    if (menu.findItem(R.id.wp_webview_finishlater) == null) {
                        getMenuInflater().inflate(R.menu.wp_webview_finishlater, menu);
                    }
                    break;
                default:
                    break;
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Both handlers just finish by default; subclasses override them to tell discarding from
        // saving. The base class still sees the item.
        int itemId = item.getItemId();
        if (itemId == R.id.wp_webview_close) {
            closeWindowNotSave();
        } else if (itemId == R.id.wp_webview_finishlater) {
            closeWindowAndSave();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Shows a short server-error toast, then closes the screen.
     */
    protected void finishOnServerError(){
        Toast.makeText(this, R.string.generic_servererr, Toast.LENGTH_SHORT).show();
        finish();
    }

    // Close button pushed and should not save state
    protected  void closeWindowNotSave(){
        finish();
    }

    // Close button pushed and should save state
    protected  void closeWindowAndSave(){
        finish();
    }

    // Logic for the back button being pressed, whether to use webView go back.
    @Override
    public void onBackPressed() {
        // Back steps through the WebView's history first and only leaves the screen when there is
        // none.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    //
    // Alert View Callbacks
    //

    @Override
    public void yesClicked() {
        // Yes click event for an actionable message control
        WPWeb.launchBrowser(this, outUrl);
        // After the browser opens, the screen closes only if nothing has loaded in it, as with a
        // hand-off from setupBasicLayout; otherwise the user stays on the current page.
        outUrl = "";
        // Finish
        if (!didLoadOnce) {
            finish();
        }
    }

    @Override
    public void noClicked() {
        // No clicked for actionable message control
        outUrl = "";
        // Finish
        if (!didLoadOnce) {
            finish();
        }
    }

    @Override
    protected void nothingClicked() {
        // Dismissing the alert without a choice behaves like noClicked.
        outUrl = "";
        if (!didLoadOnce) {
            finish();
        }
    }



    //
    // WebChromeClient logic
    //


    protected WebChromeClient webChromeClient(final MyChartActivity activity){
        // activity is the screen the attachment dialog is anchored to.
        return new WebChromeClient(){
            // Window Close
            public void onCloseWindow(WebView mwindow){
                super.onCloseWindow(mwindow);
                finish();
            }

            // Title Received
            public void onReceivedTitle(WebView view, String title){
                super.onReceivedTitle(view, title);
                // Matches a title holding a three-digit number starting with 4 or 5 with no digit
                // next to it: "404 Not Found" and "Room 450" match, "Error 5003" does not.
                if(title.matches("(^|.*\\D)[45]\\d\\d(\\D.*|$)")){
                    finishOnServerError();
                }
                else if(WPString.isNullOrEmpty(viewTitle)){
                    setTitle(title);
                }
            }

            // Icon Received
            public void onReceivedIcon(WebView view, Bitmap icon){
                super.onReceivedIcon(view, icon);
                // The page's icon becomes the action bar logo.
                actionBar.setLogo(new BitmapDrawable(getResources(), icon));
            }

            // Progress
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                TitledWebViewActivity.this.progressChanged(view, newProgress);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // Keep the callback so the chosen file can be delivered later
                mFilePathCallback = filePathCallback;

                // Cancel and failure answer the pending callback with null, so the page learns no
                // file was chosen.
                SHCMiscUtilities.createAddAttachmentDialog(activity, "Upload", null, true, false, true, 0L, null, WPIntent.getFileChooserIntent(fileChooserParams), mUploadImageResultLauncher, new SHCMiscUtilities.AddAttachmentDialogCallback() {
                    @Override
                    public void onCancelled() {
                        filePathCallback.onReceiveValue(null);
                    }

                    @Override
                    public void onFailure() {
                        filePathCallback.onReceiveValue(null);
                    }
                }).showWindow(activity.getWindow().getDecorView());

                // Returning true tells the WebView this code will answer filePathCallback itself.
                return true;
            }
        };
    }

    private ValueCallback<Uri[]> mFilePathCallback;

    /**
     * Registered as a field initializer, so registration happens during construction, before the
     * activity starts, as the Activity Result API requires. The contract passes the intent
     * through, remembers its media URI extra, and packs the result code and that URI into the
     * returned intent.
     */
    private final ActivityResultLauncher<Intent> mUploadImageResultLauncher = registerForActivityResult(new ActivityResultContract<Intent, Intent>() {
        private String mMediaUriString;

        @Override
        public Intent createIntent(Context context, Intent inputIntent) {
            mMediaUriString = inputIntent.getStringExtra("extras_media_uri_string");
            return inputIntent;
        }

        @Override
        public Intent parseResult(int resultCode, Intent intent) {
            // A null result intent is replaced so the result code and URI can still be attached.
            if (intent == null) {
                intent = new Intent();
            }
            intent.putExtra("extras_result_code", resultCode);
            intent.putExtra("extras_media_uri_string", mMediaUriString);
            return intent;
        }
    }, new ActivityResultCallback<Intent>() {
        @Override
        public void onActivityResult(Intent intent) {
            // Stays RESULT_CANCELED when no intent arrives.
            int resultCode = RESULT_CANCELED;
            if (intent != null) {
                resultCode = intent.getIntExtra("extras_result_code", RESULT_CANCELED);
            }
            String mediaUriString = null;
            if (intent != null) {
                mediaUriString = intent.getStringExtra("extras_media_uri_string");
            }
            if (mFilePathCallback != null) {
                // When a media URI was supplied, it replaces the returned data, so
                // FileChooserParams.parseResult yields that URI. With no intent, the result code
                // stays RESULT_CANCELED, so the page receives null.
                if (!TextUtils.isEmpty(mediaUriString)) {
                    intent = new Intent();
                    intent.setDataAndType(Uri.parse(mediaUriString), "image/*");
                }
                mFilePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            }
            // Cleared after each result so one chooser request is never answered twice.
            mFilePathCallback = null;
        }
    });

    //
    // WebViewClient Event Handlers
    //

    protected WebViewClient webViewClient(){
        return new WebViewClient() {
            // Override URL Loading
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each override forwards to a protected hook, so subclasses change behaviour
                // without replacing the client.
                return TitledWebViewActivity.this.overrideUrlLoading(view, url);
            }

            // Override Page Started
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favIcon) {
                super.onPageStarted(view, url, favIcon);
                TitledWebViewActivity.this.pageStarted(view, url, favIcon);
            }

            // Override Page Ended
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                TitledWebViewActivity.this.pageFinished(view, url);
            }

            // Catch error and send out error message
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                TitledWebViewActivity.this.receivedError(view, errorCode, description, failingUrl);
            }

        };
    }



    /* When webViewClient receive error message, pass error message and failing url */
    protected void receivedError(WebView view, int errorCode, String description, String failingUrl){};


    //
    // Touch Event hander to trigger focus
    //

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Press and release are consumed and focus goes to the WebView so typing reaches the page;
        // onTouchEvent runs on the UI thread, so the Runnable runs at once. Other actions go to
        // the base class.
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.requestFocus();
                    }
                }
            });
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    //
    // Next Level events
    //

    // Return true if want to overwrite url loading.
    protected boolean overrideUrlLoading(WebView view, String url) {
        // The scheme test below ignores case, so it also matches "HTTP" or "Https".
        // The URL keeps its original case when it is handed to the browser.
        Uri uri  = Uri.parse(url);
        if (uri != null) {
            String scheme = uri.getScheme();
            // A missing scheme or one like "tel" or "mailto" goes to an outside app via a view
            // intent, and true stops the WebView loading it.
            if (scheme == null || !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
                WPUtil.launchIntentOrPlayStore(this, WPIntent.getViewIntent(uri, null), "UNKNOWN", false, 0, WPCustomFeature.WPFeatureType.UNKNOWN);
                return true;
            }
            // Should we hand off to the browser
            if (WPWeb.applicationShouldHandleUrlWithAllowedHosts(url, allowedHosts)) {
                outUrl = url;
                displayYesNoAlert(R.string.web_goto_browser, 0, R.string.generic_continue, R.string.web_no, url);
                return true;
            }
        }
        // Only URLs the WebView will load itself mark the screen as loaded.
        didLoadOnce = true;
        return false;
    }

    // Page start loading.
    protected void pageStarted(WebView view, String url, Bitmap favIcon) {

    }

    // Page completed loading.
    protected void pageFinished(WebView view, String url) {
        // Subclasses that override this must still set didLoadOnce, or the browser alert will
        // close the screen.
        didLoadOnce = true;
    }

    // Progress Change
    protected void progressChanged(WebView view, int newProgress) {
    }

}
