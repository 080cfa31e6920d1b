/*
 * Hosts a questionnaire web workflow in a WebView. It first requests a login token for an
 * endpoint, then takes the redirect URL, the allowed hosts and any SSO POST parameters from the
 * response before it configures and loads the page. Page start, finish, progress, navigation and
 * error events become calls on a registered listener, which drives spinners, menus,
 * open-externally dialogs and finishing. Back and save requests become chains of injected
 * JavaScript probes: each probe reports through the "Android" bridge whether a page button exists,
 * and the listener set just before the probe picks the next step. Most callbacks are skipped while
 * the event listener is null, so it should be set before loadWebpage.
 */
package org.lanvedor.myhealth.echeckin.pages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.lifecycle.LifecycleOwner;

import epic.mychart.customactivities.MyChartActivity;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.springboard.WPCustomFeature;
import epic.mychart.utilities.WPAndroidAPI;
import epic.mychart.utilities.WPIntent;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPUtil;
import epic.mychart.utilities.WPWeb;
import epic.mychart.utilities.WPXML;
import epic.mychart.webapp.GetLoginTokenResponse;
import epic.mychart.webapp.Parameter;
import epic.mychart.webapp.WebAppInterface;
import epic.mychart.webapp.WebPageService;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.lanvedor.myhealth.servers.SHCServers;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;

/**
 * The view takes its hosting activity from the Context it is built with. That activity is used for
 * UI-thread posting, the JavaScript bridge, intents and dialogs.
 */
public class QuestionnaireWebView extends WebView {
    /**
     * Page names below are compared case-insensitively with a URL's last path segment. BLANK_PAGE
     * is instead compared with the whole URL using equals.
     */
    public static final String DEFAULT_PAGE = "default.asp";
    public static final String INSIDE_PAGE = "inside.asp";
    public static final String BYE_PAGE = "bye.asp";
    public static final String REFERRING_PAGE = "referringpage.asp";
    public static final String ERROR_PAGE = "err.asp";
    public static final String NETWORK_ERROR_PAGE = "500.aspx";
    public static final String BLANK_PAGE = "about:blank";
    /**
     * Name under which webAppInterface is exposed to page scripts. The injected snippets call
     * Android.findElement, Android.getUriPath and Android.closeWindow through it.
     */
    public static final String JAVASCRIPT_INTERFACE = "Android";

    /**
     * isValidPage reads the mode and action query keys. shouldFinishPage treats the text
     * "action=logout" anywhere in the lowercased URL as a finishing page.
     */
    public static final String MODE_KEY_IN_URL = "mode";
    public static final String MODE_ERROR_VALUE = "error";
    public static final String ACTION_KEY_IN_URL = "action";
    public static final String ACTION_LOGOUT_VALUE = "logout";
    public static final String LOGOUT_PAGE = "Home/Logout";
    private static final String TAG = QuestionnaireWebView.class.getSimpleName();

    /**
     * Milliseconds allowed between onPageStarted and onPageFinished before the timer started in
     * pageStarted reports a server error.
     */
    private static final long timeout = 60000; // 1 minute

    /**
     * Each injected script is wrapped as javascript:(function(){...})() and passed to loadUrl, so
     * it runs in the current page instead of navigating. For example, prefix +
     * "Android.findElement(x);" + postfix runs one bridge call.
     */
    public static final String JAVASCRIPT_PREFIX = "javascript:(function(){";
    public static final String JAVASCRIPT_POSTFIX = "})()";
    /**
     * Evaluates to 1 if any visible element with classes button and previousstep does not have
     * display none, else 0. It also gives 0 on any script error, including when the page has no
     * jQuery $. The value is passed to Android.findElement.
     */
    protected final String jsExistPreviousStep = "(function(){try{var n=0;$('.button.previousstep').filter(':visible').each(function(){if($(this).css('display')!=='none'){n=1;return;}});return n;}catch(err){return 0;}})()";
    /**
     * Clicks the first visible previousstep button whose display is not none. Returning false
     * stops the jQuery each loop after that single click. A script error closes the window through
     * the bridge.
     */
    protected final String jsGoPreviousStep = "try{$('.button.previousstep').filter(':visible').each(function(){if($(this).css('display')==='none'){return;}$(this).click();return false;});}catch(err){Android.closeWindow();}";
    /**
     * The existence probes evaluate to the number of elements with the given class list, and that
     * number is what Android.findElement receives.
     */
    protected final String jsExistCancelWorkflow = "document.getElementsByClassName('button cancelworkflow').length";
    protected final String jsDoCancelWorkflow = "try{document.getElementsByClassName('button cancelworkflow')[0].click();}catch(err){Android.closeWindow();}";
    /**
     * The save probe and the finish-later probe target the same continuelater class, and so do
     * their click scripts.
     */
    protected final String jsExistButtonSave = "document.getElementsByClassName('button continuelater').length"; // this button serves as both save & finish later
    protected final String jsDoButtonSave = "try{document.getElementsByClassName('button continuelater')[0].click();}catch(err){Android.closeWindow();}";
    protected final String jsExistButtonFinishLater = "document.getElementsByClassName('button continuelater').length";
    protected final String jsDoButtonFinishLater = "try{document.getElementsByClassName('button continuelater')[0].click();}catch(err){Android.closeWindow();}";
    /**
     * jsCanGoToByepage calls the page's makeLink function with the logout path and closes the
     * window if that throws. jsGoToByePage is the expression whose value closeWebView hands to
     * Android.getUriPath.
     */
    protected final String jsCanGoToByepage = "try{makeLink('Home/Logout');}catch(err){Android.closeWindow();}";
    protected final String jsGoToByePage = "makeLink('Home/Logout')";

    /**
     * Stays false until a non-finishing page finishes loading. While false, back and save call
     * onFinish directly instead of probing the page.
     */
    protected boolean overrideOSButton = false;
    protected boolean buttonClicked = false;
    /**
     * Set once a URL is recognised as a finishing page. From then on, page start and finish only
     * report onShouldFinishQuestionnaire, and enableWebView will not make the view visible again.
     */
    protected boolean shouldFinish = false;
    /**
     * Set by the back-press chain. It makes closeWebView call onFinish instead of loading the bye
     * path.
     */
    private boolean systemBackButtonClicked = false;
    /**
     * Gates the start of a probe chain: back and save proceed only when getAndSet flips it from
     * false to true. loadUrlOnUiThread sets it back to false each time it issues a load.
     */
    private final AtomicBoolean isJsWorking = new AtomicBoolean(false);

    /**
     * Replaced at every page start and cancelled at page finish, so at most one timeout is
     * pending.
     */
    private Timer timeoutTimer = null;
    /**
     * Tracks whether the spinner is shown, so that show and hide are each sent once per change
     * instead of on every progress tick.
     */
    private boolean isSpinningDialogShown = false;

    protected WebAppInterface webAppInterface;

    /**
     * The WebView's pending file-chooser callback. onShowFileChooser stores it, and the launcher's
     * result callback uses it and then clears it.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    private ActivityResultLauncher<Intent> mUploadImageResultLauncher;

    protected boolean didLoadOnce = false;       // Whether a page has been loaded
    protected String baseUrl;
    /**
     * Set both when the base URL and when a tapped link is to be opened outside the view;
     * getOutUrl returns the latest one.
     */
    protected String outUrl;                // URL of a page to be opened outside the app
    /**
     * Null until the first non-blank host is added. It is filled from the token response and the
     * base URL's host, and duplicate hosts are kept.
     */
    protected ArrayList<String> allowedHosts = null;
    /**
     * The SSO parameters joined with '&'. When it is non-empty, the base URL is loaded with POST
     * instead of GET; it stays null when the response is not an SSO post.
     */
    protected String postData = null;

    /**
     * Callbacks through which the view asks its host to manage the UI around it. Those triggered
     * from bridge callbacks are posted with runOnUiThread before they are invoked.
     */
    public interface QuestionnaireWebViewEventListener {
        void onShowSpinner();
        void onHideSpinner();
        void onCheckTaskStatus(String url);
        void onInvalidateOptionsMenu(boolean shouldVisibleFlag);
        void onHandleFailedTask(WPCallInformation callInfo, boolean UIComponentAvalibleFlag);
        void onShowOpenUrlExternallyDialog(String url);

        void onShouldFinishQuestionnaire();
        void onFinish();
        void onServerError();
        void onPageFinishedNoError();
        void onQuestionnaireSubmitted();
    }

    /**
     * Set only when the constructing context is of that activity type.
     */
    private MyChartActivity mActivity;
    private QuestionnaireWebViewEventListener mQuestionnaireWebViewEventListener;

    public QuestionnaireWebView(Context context) {
        this(context, null);
    }

    public QuestionnaireWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Each constructor ends here, so the cookie setup in initialize runs for every instance.
     */
    public QuestionnaireWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * Clears every cookie, then sets a ProxyCookie holding the current relationship id (an empty
     * string when there is none), scoped to the preferred server's host. For example, an empty id
     * and host h produce "ProxyCookie=;domain=h;path=/;".
     */
    public void initialize(Context context) {
        if (context instanceof MyChartActivity) {
            mActivity = (MyChartActivity) context;
        }
        // remove cookies first
        CookieManager cookieManager = CookieManager.getInstance();
        // A null callback means no notice is wanted when the removal completes.
        cookieManager.removeAllCookies(null);

        String proxyString = SHCMiscUtilities.getCurrentUserRelationshipId();
        if (TextUtils.isEmpty(proxyString)) proxyString = "";
        // Used as the cookie host when the preferred server URL cannot be parsed.
        String server = "mobile.portal.example"; // default
        try {
            URL url = new URL(SHCServers.getPreferredSHCServer(mActivity).getUrl());
            // set the proxy cookie for the host of the preferred server
            server = url.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // The cookie is keyed by host only, with path "/" so it goes with every request to that
        // server.
        String cookie = "ProxyCookie=" + proxyString + ";domain=" + server + ";path=/;";
        CookieManager.getInstance().setCookie(server, cookie);
    }


    /**
     * Registers, under a fixed key, a launcher whose result is delivered to the pending file
     * chooser. The lifecycle-aware register overload requires the owner not to be STARTED yet.
     * onShowFileChooser passes this launcher to the attachment dialog, so it must be registered
     * before any chooser opens.
     */
    public void registerUploadImageResultLauncher(ActivityResultRegistry activityResultRegistry, LifecycleOwner lifecycleOwner) {
        String registrationKey = "image_upload_key";
        mUploadImageResultLauncher =
                activityResultRegistry.register(registrationKey, lifecycleOwner, new ActivityResultContract<Intent, Intent>() {
                    private String mMediaUriString;
                    @Override
                    public Intent createIntent(Context context, Intent input) {
                        // Remembers the media URI extra from the outgoing intent, so parseResult
                        // can copy it onto the result.
                        mMediaUriString = input.getStringExtra("extras_media_uri_string");
                        return input;
                    }

                    @Override
                    public Intent parseResult(int resultCode, Intent intent) {
                        // A null result intent is replaced by an empty one, so the result code and
                        // URI extras can still be attached.
                        if (intent == null) {
                            intent = new Intent();
                        }
                        // The result code travels as an extra because the callback receives only
                        // the intent.
                        intent.putExtra("extras_result_code", resultCode);
                        intent.putExtra("extras_media_uri_string", mMediaUriString);
                        return intent;
                    }
                }, new ActivityResultCallback<Intent>() {
                    @Override
                    public void onActivityResult(Intent result) {

                        int resultCode = Activity.RESULT_CANCELED;
                        String mediaUriString = null;
                        if (result != null) {
                            resultCode = result.getIntExtra("extras_result_code", Activity.RESULT_CANCELED);
                        }

                        if (result != null) {
                            mediaUriString = result.getStringExtra("extras_media_uri_string");
                        }

                        if (mFilePathCallback != null) {
                            if (!TextUtils.isEmpty(mediaUriString)) {
                                Intent intent = new Intent();
                                intent.setDataAndType(Uri.parse(mediaUriString), "image/*");
                                result = intent;
                            }
                            mFilePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, result));
                        }
                        // Cleared after delivery, so a later result cannot reach a callback the
                        // WebView has already had.
                        mFilePathCallback = null;
                    }
                });
    }

    /**
     * Kick off the fetching of aspx page
     * @param endPoint the name of page
     * @param csn the CSN used for login token request
     */
    public void loadWebpage(String endPoint, String csn) {
        // The spinner shown here is hidden by whichever token callback runs, or by the IOException
        // path.
        if (mQuestionnaireWebViewEventListener != null)
            mQuestionnaireWebViewEventListener.onShowSpinner();

        getWebpageLoginToken(endPoint, csn);
    }

    /**
     * Get login token
     * @param endPoint the name of page
     * @param csn the CSN sent with the request, if any
     */
    private void getWebpageLoginToken(String endPoint, String csn) {
        try {
            // The csn parameter is sent only when it is non-empty.
            List<Parameter> params = new ArrayList<Parameter>();
            if(!TextUtils.isEmpty(csn)) {
                params.add(new Parameter("csn", csn));
            }
            // On success the response is parsed, and the WebView is built only if that yields a
            // non-blank base URL; otherwise a server error is reported.
            WebPageService.getLoginToken(endPoint, params, true, new WebPageService.OnGetLoginTokenListener() {
                @Override
                public void onGetLoginToken(String response) {
                    if (mQuestionnaireWebViewEventListener != null)
                        mQuestionnaireWebViewEventListener.onHideSpinner();

                    parseLoginTokenResponse(response);

                    if (!WPString.isNullOrWhiteSpace(baseUrl)) {
                        buildWebView();
                    } else {
                        finishOnServerError();
                    }
                }

                @Override
                public void onNotGetLoginToken(WPCallInformation callInfo) {
                    // Failures go to the host's failed-task handler with the flag set to true.
                    if (mQuestionnaireWebViewEventListener != null) {
                        mQuestionnaireWebViewEventListener.onHideSpinner();
                        mQuestionnaireWebViewEventListener.onHandleFailedTask(callInfo, true);
                    }
                }
            });
        } catch (IOException e) {
            // An IOException while starting the request is wrapped in call info, so the host
            // handles it like a failed response.
            WPCallInformation callInfo = new WPCallInformation();
            callInfo.setException(e);

            // Set the spinner to go away
            if (mQuestionnaireWebViewEventListener != null) {
                mQuestionnaireWebViewEventListener.onHideSpinner();
                mQuestionnaireWebViewEventListener.onHandleFailedTask(callInfo, true);
            }
        }

    }

    /**
     * Adds the response's allowed hosts, then sets baseUrl to the redirect URL and adds its host
     * as well. For an SSO post, the parameters are joined by '&' in their string form: parameters
     * a and b give "a&b". A null or empty list gives "", which setupBasicLayout treats as no POST
     * data.
     */
    private void parseLoginTokenResponse(String response) {
        GetLoginTokenResponse tokenResponse =
                WPXML.parseObject(response, "GetMyChartLoginTokenResponse", GetLoginTokenResponse.class);
        for (String allowedHost : tokenResponse.getAllowedHosts()) addAllowedHost(allowedHost);
        baseUrl = tokenResponse.getRedirectURL();
        Uri uri = Uri.parse(baseUrl);
        addAllowedHost(uri.getHost());

        boolean isSSOPost = tokenResponse.isSSOPost();
        if(isSSOPost) {
            StringBuilder sb = new StringBuilder();
            List<Parameter> ssoParams = tokenResponse.getSsoParams();
            if (ssoParams != null && ssoParams.size() > 0) {
                boolean first = true;
                for (Parameter p : ssoParams){
                    if (first) {
                        first = false;
                    } else {
                        sb.append("&");
                    }
                    sb.append(p);
                }
            }
            postData = sb.toString();
        }

    }

    /**
     * Ignores null or blank hosts and creates the list on first use. It returns whether the host
     * was added.
     */
    private boolean addAllowedHost(String host) {
        boolean value = false;
        if (!WPString.isNullOrWhiteSpace(host)) {
            if (allowedHosts == null) {
                allowedHosts = new ArrayList<String>();
            }
            allowedHosts.add(host);
            value = true;
        }

        return value;
    }

    /**
     * Set up the WebView and its JavaScript interface
     */
	@SuppressWarnings("deprecation")
	private void buildWebView() {
		// setupBasicLayout validates and starts loading first. The host fallback, the bridge
		// object and the background colour are applied afterwards.
		setupBasicLayout();
		
		// Fallback used only when no host was collected at all: the base URL's host becomes the
		// single allowed host.
		if (this.allowedHosts == null) {
			Uri baseUri = Uri.parse(this.baseUrl);
			if (baseUri != null) {
				String baseUrlHost = baseUri.getHost();
				if (!WPString.isNullOrEmpty(baseUrlHost)) {
					this.allowedHosts = new ArrayList<String>();
					allowedHosts.add(baseUrlHost);
				}
			}
		}
		
		// Bridge methods are invoked off the UI thread, so closeWindow posts onFinish to the UI
		// thread.
		webAppInterface = new WebAppInterface(mActivity) {
            /**
             * Called when the webpage wants to close the window.
             */
            @Override
            public void closeWindow() {
                if (mQuestionnaireWebViewEventListener != null) {
                    mActivity.runOnUiThread(() -> mQuestionnaireWebViewEventListener.onFinish());
                }
            }
		};
		this.addJavascriptInterface(webAppInterface, JAVASCRIPT_INTERFACE);
		this.setBackgroundColor(Color.WHITE);
	}

    /**
     * Set up the basic layout of the work flow
     */
	@SuppressWarnings("deprecation")
	private void setupBasicLayout() {
		// With no base URL, a server error is reported and nothing is configured or loaded.
		if (WPString.isNullOrEmpty(baseUrl)) {
			finishOnServerError();
			return;
		} else {
            // When the allowed-host check returns true for the base URL, it is kept in outUrl and
            // offered through the open-externally dialog, and the WebView is left unconfigured.
            if (WPWeb.applicationShouldHandleUrlWithAllowedHosts(baseUrl, this.allowedHosts)) {
                outUrl = baseUrl;
                if (mQuestionnaireWebViewEventListener != null)
                    mQuestionnaireWebViewEventListener.onShowOpenUrlExternallyDialog(baseUrl);
                return;
            }
            // true also clears disk-cached files, so the workflow starts without cached pages.
            this.clearCache(true);
            
			// Set web options to allow JavaScript and zooming
			WebSettings settings = this.getSettings();
            settings.setJavaScriptEnabled(true);
			settings.setBuiltInZoomControls(true);

	        this.setWebChromeClient(webChromeClient(mActivity));
			this.setWebViewClient(webViewClient());

            // POST body bytes use the platform default charset.
            if (WPString.isNullOrEmpty(postData)) {
                this.loadUrl(baseUrl);
            } else {
                this.postUrl(baseUrl, postData.getBytes());
            }
		}
	}

    /**
     * Back button was clicked.
     */
    public void onBackPressed() {
        // Before the first normal page finish, back simply finishes. After that it starts the
        // chain previous step, then cancel workflow, then bye page. A back press is ignored while
        // isJsWorking is set.
        if (!overrideOSButton) {
            if (mQuestionnaireWebViewEventListener != null)
                mQuestionnaireWebViewEventListener.onFinish();
        } else {
            // previousstep/cancelworkflow/finishlater
            if (!isJsWorking.getAndSet(true)) {
                buttonClicked = true;
                systemBackButtonClicked = true;
                tryGoBack();
            }
        }
    }

    /**
     * The save button was clicked. This was the save button in the action bar
     */
    public void closeWindowAndSave() {
        // Runs the chain save, then finish later, then bye page, under the same isJsWorking gate
        // and pre-load shortcut as onBackPressed.
        if (!overrideOSButton) {
            if (mQuestionnaireWebViewEventListener != null)
                mQuestionnaireWebViewEventListener.onFinish();
        } else {
            if (!isJsWorking.getAndSet(true)) {
                tryDoSave();
            }
        }
    }

    /**
     * Go to the previous page
     */
    private void tryGoBack() {
        // The listener is installed before the probe is loaded so that the bridge's reply reaches
        // it. If no previous-step button is found, the chain falls through to tryDoCancel.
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
        loadUrlOnUiThread(JAVASCRIPT_PREFIX + "Android.findElement(" + jsExistPreviousStep + ");" + JAVASCRIPT_POSTFIX);
    }


    /**
     * Cancel the workflow
     */
    private void tryDoCancel() {
        // When no cancel button exists, closeWebView is posted to the UI thread to head for the
        // bye page.
        webAppInterface.setElementFindListener(new WebAppInterface.OnElementFindListener() {
                                                   @Override
                                                   public void onElementNotFound() {
                                                       mActivity.runOnUiThread(new Runnable() {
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
                                               }
        );
        loadUrlOnUiThread(JAVASCRIPT_PREFIX + "Android.findElement(" + jsExistCancelWorkflow + ");" + JAVASCRIPT_POSTFIX);
    }

    /**
     * Save
     */
    private void tryDoSave() {
        // If no continuelater button is found, control passes to tryFinishLater. Otherwise the
        // click script is injected.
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
        loadUrlOnUiThread(JAVASCRIPT_PREFIX + "Android.findElement(" + jsExistButtonSave + ");" + JAVASCRIPT_POSTFIX);
    }

    /**
     * Exit the workflow
     */
    private void tryFinishLater() {
        // Last step of the save chain: a found button is clicked, otherwise closeWebView runs.
        webAppInterface.setElementFindListener(new WebAppInterface.OnElementFindListener() {
            @Override
            public void onElementNotFound() {
                // no finish-later button: close the questionnaire window
                closeWebView();
            }

            @Override
            public void onElementFound() {
                loadUrlOnUiThread(JAVASCRIPT_PREFIX + jsDoButtonFinishLater + JAVASCRIPT_POSTFIX);
            }
        });
        loadUrlOnUiThread(JAVASCRIPT_PREFIX + "Android.findElement(" + jsExistButtonFinishLater + ");" + JAVASCRIPT_POSTFIX);
    }

    /**
     * Run the javascript on the WebView
     * @param urlOrJsCode The code to run
     */
    private void loadUrlOnUiThread(final String urlOrJsCode) {
        // WebView calls must run on the UI thread, so every load is posted there. isJsWorking is
        // cleared after each load is issued, not when the whole chain ends.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadUrl(urlOrJsCode);
                isJsWorking.set(false);
            }
        });
    }

    /**
     * Go to the workflow close page
     */
    public void closeWebView() {
		webAppInterface.setPathGetListener(new WebAppInterface.OnPathGetListener() {
			@Override
			public void onPathNotGot() {
                if (mQuestionnaireWebViewEventListener != null)
                    mActivity.runOnUiThread(() -> mQuestionnaireWebViewEventListener.onFinish());
			}

			@Override
			public void onPathGot(String path) {
				if (systemBackButtonClicked) {
                    if (mQuestionnaireWebViewEventListener != null)
                        mActivity.runOnUiThread(() -> mQuestionnaireWebViewEventListener.onFinish());
				} else {
                    Uri baseUri = Uri.parse(baseUrl);
					loadUrlOnUiThread(baseUri.getScheme() + "://" + baseUri.getHost() + path);
				}
			}
		});
        loadUrlOnUiThread(JAVASCRIPT_PREFIX + jsCanGoToByepage + "Android.getUriPath(" + jsGoToByePage + ");" + JAVASCRIPT_POSTFIX);		
	}

	/**
     * Customized chrome client
     * @param activity MyChartActivity
     * @return customized chrome client
     */
    private WebChromeClient webChromeClient(MyChartActivity activity) {
		 // Forwards window-close requests to onFinish and progress to progressChanged, and handles
		 // file uploads.
		 return new WebChromeClient() {
			    @Override
			    public void onCloseWindow(WebView window) {
			    	super.onCloseWindow(window);
                    if (mQuestionnaireWebViewEventListener != null)
                        mQuestionnaireWebViewEventListener.onFinish();
			    }

                @Override
                public void onProgressChanged(WebView view, int progress) {
                   progressChanged(view, progress);
                }
				
		        @Override
		        public boolean onShowFileChooser(WebView webView,
		        	ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
					// Returning true tells the WebView that the app will deliver the file value.
					// Cancel and failure in the attachment dialog deliver null, which ends the
					// request with no files. A chosen file arrives through
					// mUploadImageResultLauncher.
					mFilePathCallback = filePathCallback;

                    SHCMiscUtilities.createAddAttachmentDialog(activity, "Upload", null, true,
                                    false, true, 0, null,
                                    WPIntent.getFileChooserIntent(fileChooserParams), mUploadImageResultLauncher, new SHCMiscUtilities.AddAttachmentDialogCallback() {
                                @Override
                                public void onCancelled() {
                                    filePathCallback.onReceiveValue(null);
                                }

                                @Override
                                public void onFailure() {
                                    filePathCallback.onReceiveValue(null);
                                }
                            }).showWindow(activity.getWindow().getDecorView());
		            return true;
		        }
			};
	}

    /**
     * Customized web view client
     * @return customized web view client
     */
	private WebViewClient webViewClient() {
		// Every load error reported here becomes a server error, and navigation decisions go to
		// overrideUrlLoading.
		return new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "shouldOverrideUrlLoading(), url = " + url);
                return overrideUrlLoading(view, url);
			}					

		    @Override
		    public void onPageStarted(WebView view, String url, Bitmap favicon) {
		       super.onPageStarted(view, url, favicon);
                Log.d(TAG, "onPageStarted(), url = " + url);
		       pageStarted(view, url, favicon);
		    }

		   @Override
		   public void onPageFinished(WebView view, String url) {
			   super.onPageFinished(view, url);
               Log.d(TAG, "onPageFinished(), url = " + url);
               pageFinished(view, url);
		   }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e(TAG, "onReceivedError(), (" + errorCode + ") " + description + ". url = " + failingUrl);
                finishOnServerError();
            }
		};
	}

    /**
     * Handle the progress change on the WebView
     * @param view The web view
     * @param progress The progress
     */
    private void progressChanged(WebView view, int progress) {
        // The spinner is shown, and the view dimmed and disabled, at the first progress below 100;
        // this is undone once progress reaches 100. For example, ticks 10, 50, 100 give one show
        // at 10 and one hide at 100.
        if (progress == 100) {
            if (isSpinningDialogShown) {
                if (mQuestionnaireWebViewEventListener != null)
                    mQuestionnaireWebViewEventListener.onHideSpinner();
                enableWebView(true);
                isSpinningDialogShown = false;
            }
        } else {
            if (!isSpinningDialogShown) {
                if (mQuestionnaireWebViewEventListener != null)
                    mQuestionnaireWebViewEventListener.onShowSpinner();
                enableWebView(false);
                isSpinningDialogShown = true;
            }
        }
    }

    /**
     * Enable or disable using the web view
     * @param enable Should be used
     */
	private void enableWebView(boolean enable) {
		// The view is made visible again only when enabling and not finishing, so a view hidden
		// for finishing stays hidden. While disabled it is drawn at half opacity.
		if (enable) {
			if (this.getVisibility() != View.VISIBLE && !shouldFinish) {
                setVisibility(View.VISIBLE);
            }
		}
		setClickable(enable);
		WPAndroidAPI.setAlpha(this, enable ? 1.0f : 0.5f);
	}

    /**
     * Method called when a page is loading.
     *
     * @param view the WebView instance that sent the message.
     * @param urlString the URL that is about to be loaded
     * @return **true** if handled, **false** if not.
     * @see WebViewClient
     */
    private boolean overrideUrlLoading(WebView view, String urlString) {
        // The URL is lowercased for every check below; outUrl, the open-externally dialog and the
        // view intent get the URL in its original case.
        final String lowerUrl = urlString.toLowerCase(Locale.US);
        // Only http and https URLs are checked against the allowed hosts. Any other scheme, or
        // none, is handed to a view intent in its original case, and true stops the WebView from
        // loading it.
        Uri uri = Uri.parse(lowerUrl);
        if (uri != null) {
            String scheme = uri.getScheme();
            if(scheme != null && (scheme.equals("http") || scheme.equals("https"))) {
                // When the check returns true, the link is kept in outUrl and offered through the
                // open-externally dialog instead of being loaded.
                if (WPWeb.applicationShouldHandleUrlWithAllowedHosts(lowerUrl, this.allowedHosts)) {
                    outUrl = urlString;
                    if (mQuestionnaireWebViewEventListener != null)
                        mQuestionnaireWebViewEventListener.onShowOpenUrlExternallyDialog(urlString);
                    return true;
                }
            }
            else {
                final Intent intent = WPIntent.getViewIntent(Uri.parse(urlString), null);
                WPUtil.launchIntentOrPlayStore(mActivity, intent, "UNKNOWN", false, 0, WPCustomFeature.WPFeatureType.UNKNOWN);
                return true;
            }
        }

        // The referring page with status login_failure reports a server error and cancels the
        // navigation.
        if (uri != null) {
            String lastPath = uri.getLastPathSegment();
            if (lastPath != null && lastPath.equalsIgnoreCase(this.REFERRING_PAGE)) {
                String status = uri.getQueryParameter("status");
                if (status != null && status.equalsIgnoreCase("login_failure")) {
                    finishOnServerError();

                    return true;
                }
            }

            if (!lowerUrl.equals(this.BLANK_PAGE)) {
                // The submitted check comes first, so a URL with qtnstatus=finished only notifies
                // the host and is not tested for finishing here.
                if (isQuestionnaireSubmitted(uri)) {
                    if (mQuestionnaireWebViewEventListener != null) {
                        mQuestionnaireWebViewEventListener.onQuestionnaireSubmitted();
                    }
                } else if (shouldFinishPage(lowerUrl)) {
                    shouldFinish = true;
                    // Hide web view while the questionnaire is finishing
                    setVisibility(GONE);
                }
            }
        }

        // Returning false lets the WebView load the URL itself.
        this.didLoadOnce = true;
        return false;
    }

    /**
     * Called when a WebView has started loading a page.
     *
     * @param view WebView view.
     * @param url The URL being loaded.
     * @param favicon The favicon of the page, if any.
     */
    private void pageStarted(WebView view, String url, Bitmap favicon) {
        // Once finishing, page starts only notify the host. Otherwise the timeout is restarted;
        // its Timer thread posts the server error to the UI thread.
        if (shouldFinish) {
            if (mQuestionnaireWebViewEventListener != null)
                mQuestionnaireWebViewEventListener.onShouldFinishQuestionnaire();
        } else {
            if (timeoutTimer != null) timeoutTimer.cancel();
            timeoutTimer = new Timer();
            timeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finishOnServerError();
                        }
                    });
                }
            }, timeout);

            // shouldFinish is recomputed from the URL as given, not lowercased, for every
            // non-blank page start.
            if (!url.equals(this.BLANK_PAGE)) {
                shouldFinish = shouldFinishPage(url);
            }

            if (mQuestionnaireWebViewEventListener != null) {
                mQuestionnaireWebViewEventListener.onCheckTaskStatus(url);
            }
        }
    }


    /**
     * Called when a page has finished loading.
     * @param view WebView view.
     * @param url The URL that was loaded.
     */
    private void pageFinished(WebView view, String url) {
        // The timer is cancelled before anything else, so a finished load never reports a timeout.
        if (timeoutTimer != null) timeoutTimer.cancel();

        if (WPString.isNullOrWhiteSpace(url)) {
            finishOnServerError();
        } else if (shouldFinish) {
            if (mQuestionnaireWebViewEventListener != null)
                mQuestionnaireWebViewEventListener.onShouldFinishQuestionnaire();
        } else {
            // From the first normal page finish, back and save probe the page instead of closing
            // directly.
            if (!overrideOSButton) {
                overrideOSButton = true;
            }

            didLoadOnce = true;

            // An invalid page reports a server error and skips onPageFinishedNoError.
            if (!isValidPage(url)) {
                finishOnServerError();
                return;
            }

            String lastPathSegment = "";

            Uri uri = Uri.parse(url);
            if (uri != null) {
                lastPathSegment = uri.getLastPathSegment();
            }

            if (!url.equals(this.BLANK_PAGE) && !TextUtils.isEmpty(lastPathSegment) && !lastPathSegment.equals(this.NETWORK_ERROR_PAGE)) {
                if (mQuestionnaireWebViewEventListener != null)
                    mQuestionnaireWebViewEventListener.onPageFinishedNoError();
            }
        }
    }

    private boolean shouldFinishPage(String urlString) {
        Uri uri = Uri.parse(urlString);
        if (!urlString.equals(this.BLANK_PAGE)) {
            String moWorkflow = uri.getQueryParameter("moworkflow");
            Boolean workFlowEnded = moWorkflow != null && moWorkflow.equalsIgnoreCase("completeandclose");

            String lastPathSegment = uri.getLastPathSegment();
            if (WPString.isNullOrEmpty(lastPathSegment)) {
                return false;
            }

            if ((!WPString.isNullOrEmpty(lastPathSegment) && lastPathSegment.equalsIgnoreCase(this.BYE_PAGE)) || workFlowEnded) {
                return true;
            } else {
                String urlStringLowerCase = urlString.toLowerCase(Locale.US);
                if (urlStringLowerCase.contains(ACTION_KEY_IN_URL + "=" + ACTION_LOGOUT_VALUE)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The match is case-insensitive, so qtnstatus=Finished counts too. A missing parameter gives
     * false.
     */
    private boolean isQuestionnaireSubmitted(Uri uri) {
        String qtnstatus = uri.getQueryParameter("qtnstatus");
        return qtnstatus != null && qtnstatus.equalsIgnoreCase("finished");
    }

    /**
     * The blank page and URLs with no last segment are valid. err.asp is invalid, as is
     * default.asp with neither mode nor action. inside.asp is invalid when the first
     * comma-separated part of mode is "error"; for example, mode=error,5 gives args[0] "error" and
     * returns false.
     */
    private boolean isValidPage(String url) {
        if (url.equals(this.BLANK_PAGE)) {
            return true;
        }

        Uri uri = Uri.parse(url);
        String lastPathSegment = uri.getLastPathSegment();
        String mode = uri.getQueryParameter(MODE_KEY_IN_URL);
        String action = uri.getQueryParameter(ACTION_KEY_IN_URL);

        if (lastPathSegment == null) {
            return true;
        }

        if (lastPathSegment.equalsIgnoreCase(this.ERROR_PAGE)) {
            return false;
        }

        if (lastPathSegment.equalsIgnoreCase(this.DEFAULT_PAGE) && mode == null && action == null) {
            return false;
        }

        if (lastPathSegment.equalsIgnoreCase(this.INSIDE_PAGE) && mode != null) {
            String[] args = mode.split(",");
            if (args != null && args.length > 0) {
                if (args[0].equalsIgnoreCase(this.MODE_ERROR_VALUE)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Probes for a continuelater button and tells the host whether its option items should be
     * visible. Both callbacks post to the UI thread.
     */
    private void resetButton() {
        webAppInterface.setElementFindListener(new WebAppInterface.OnElementFindListener() {
            @Override
            public void onElementNotFound() {
                mActivity.runOnUiThread(() -> mQuestionnaireWebViewEventListener.onInvalidateOptionsMenu(false));
            }

            @Override
            public void onElementFound() {
                mActivity.runOnUiThread(() -> mQuestionnaireWebViewEventListener.onInvalidateOptionsMenu( true));
            }
        });
        loadUrlOnUiThread(JAVASCRIPT_PREFIX + "Android.findElement(" + jsRuleForResetButton() + ");" + JAVASCRIPT_POSTFIX);
    }

    /**
     * All error paths end here, leaving the response to the host.
     */
    private void finishOnServerError() {
        if (mQuestionnaireWebViewEventListener != null)
            mQuestionnaireWebViewEventListener.onServerError();
    }

    /**
     * Builds "countA||countB", which in JavaScript evaluates to the first count if it is non-zero
     * and otherwise to the second.
     */
    private String jsRuleForResetButton() {
        return jsExistButtonSave + "||" + jsExistButtonFinishLater;
    }

    /**
     * Null until some URL has been chosen for opening outside the view.
     */
    public String getOutUrl() {
        return outUrl;
    }

    /**
     * Replaces any previous listener. While it is null, most events are dropped.
     */
    public void setQuestionnaireWebViewEventListener(QuestionnaireWebViewEventListener questionnaireWebViewEventListener) {
        mQuestionnaireWebViewEventListener = questionnaireWebViewEventListener;
    }
}
