/*
 * Hosts an external payment page in a WebView and drives the server calls that produce its URL.
 * loadWebpage sets a proxy cookie and fetches a login token whose response supplies allowed hosts,
 * a redirect URL and optional SSO POST data, then loads that URL. When the keep-alive page
 * finishes, its cookies start a chain of requests (CSRF token, CSN encryption, visit payment data,
 * external payment URL), each started from the previous one's success callback. The token, cookies
 * and session id gathered on the way are shared fields that getExternalPaymentResult and
 * clearPaymentSession reuse, so both depend on the chain having run. Failures are reported through
 * the listener's onServerError, and pages that open a window by user gesture get a popup WebView
 * added to the parent layout.
 */
package org.lanvedor.myhealth.billing;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import epic.mychart.customactivities.MyChartActivity;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.mychartapi.MyChartApi;
import epic.mychart.mychartapi.model.ClearPaymentSessionModel;
import epic.mychart.mychartapi.model.GetExtPmtResultModel;
import epic.mychart.mychartapi.model.GetExtPmtUrlModel;
import epic.mychart.mychartapi.model.LoadVisitPaymentData;
import epic.mychart.mychartapi.model.PaymentPostingDataModel;
import epic.mychart.utilities.WPWeb;
import epic.mychart.utilities.WPXML;
import epic.mychart.webapp.GetLoginTokenResponse;
import epic.mychart.webapp.Parameter;
import epic.mychart.webapp.WebPageService;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.lanvedor.myhealth.SHCApplication;
import org.lanvedor.myhealth.servers.SHCServers;
import org.lanvedor.myhealth.utilities.SHCHttpUtil;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.SHCLog;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.taltara.myhealth.orionapi.model.OrionEncryptDecryptDataList;

/**
 * Class ExternalPaymentWebView act as a container for webview that wrap the external payment
 * URL received from backend
 */
public class ExternalPaymentWebView extends WebView
{
    /**
     * Interface for ExternalPaymentWebView event listeners
     */
    public interface ExternalPaymentWebViewEventListener
    {
        /**
         * To show a spinner
         */
        void onShowSpinner();
        /**
         * To hide a spinner
         */
        void onHideSpinner();

        /**
         * To show open url externally dialog
         */
        void onShowOpenUrlExternallyDialog(String url);

        /**
         * Server error
         */
        void onServerError();

        /**
         * After the external payment URL has finished loading
         */
        void onExternalPaymentUrlLoaded();

        /**
         * Receiving external payment result
         * @param isSuccess payment session successful or not
         * @param sessionState session state
         */
        void onExternalPaymentResultReceived(boolean isSuccess, int sessionState);

        /**
         * When failed during checking external payment result
         */
        void onExternalPaymentResultFailed();
    }

    private static final String TAG = ExternalPaymentWebView.class.getSimpleName();
    /**
     * Hosts the page may load, filled from the login token response and the redirect URL; entries
     * accumulate across calls and duplicates are kept.
     */
    private final ArrayList<String> mAllowedHosts = new ArrayList<>();
    /**
     * Set once from the constructor's context; each chain step checks whether it is finishing
     * before making its next call.
     */
    private final MyChartActivity mParentActivity;
    /**
     * Container the popup WebView is added to and removed from; it is only set by loadWebpage, so
     * popups rely on loadWebpage having run first.
     */
    private ViewGroup mRootLayout;
    /**
     * Popup WebView, non-null only between onCreateWindow and the popup's onCloseWindow; tryGoBack
     * uses it to decide whether a back press was consumed.
     */
    private WebView mGPayWebView;
    /**
     * Cookies captured for the keep-alive URL and sent with every later API call.
     */
    private String mCookies;
    /**
     * CSRF token sent with every API call after getCSRFToken; clearPaymentSession requires it to
     * be non-empty.
     */
    private String mToken;
    /**
     * Encounter CSN kept until encryptCsn runs, which happens only after the keep-alive page has
     * loaded and a CSRF token has arrived.
     */
    private String mCsn;
    /**
     * Form body for an SSO POST; it stays null unless the token response asks for POST, and when
     * non-empty buildWebView uses postUrl instead of loadUrl.
     */
    private String mPostData;
    /**
     * Payment session id from getExternalPaymentUrl; required by clearPaymentSession and sent by
     * getExternalPaymentResult.
     */
    private String mSessionId;
    /**
     * Set when the external payment URL is handed to loadUrl, so that the next non-keep-alive
     * onPageFinished, and only that one, reports the page as loaded.
     */
    private boolean mExternalPaymentUrlReceived;

    private ExternalPaymentWebViewEventListener mListener;

    public ExternalPaymentWebView(Context context)
    {
        this(context, (AttributeSet) null);
    }

    public ExternalPaymentWebView(Context context, AttributeSet attributeSet)
    {
        this(context, attributeSet, 0);
    }

    public ExternalPaymentWebView(Context context, AttributeSet set, int defStyle)
    {
        super(context, set, defStyle);
        // The cast throws ClassCastException unless the context passed in is an instance of this
        // activity type.
        mParentActivity = (MyChartActivity) context;
    }

    /**
     * Load up web page with given CSN
     * @param csn encounter csn
     * @param parentLayout the main view that acts as a container for this ExternalPaymentWebView
     */
    public void loadWebpage(String csn, ViewGroup parentLayout, ExternalPaymentWebViewEventListener listener)
    {
        // Stored before any asynchronous call because the callbacks read these fields; the
        // listener may be null, in which case progress and errors are silently dropped.
        mCsn = csn;
        mRootLayout = parentLayout;
        mListener = listener;

        if (listener != null)
        {
            listener.onShowSpinner();
        }

        // Cookies are reset and the proxy cookie is set before the token request, so the page
        // loaded later starts from just that cookie.
        initialize();
        // Requests a login token for the keepalive action; its redirect URL becomes the first page
        // loaded in this view.
        getWebpageLoginToken("keepalive", csn);
    }

    /**
     * Go back in the popup window if it has history, otherwise close it
     * @return true if a popup window was open
     */
    public boolean tryGoBack()
    {
        // When a popup exists, back navigates within it, or, once it has no history,
        // window.close() makes its chrome client's onCloseWindow remove it; in both cases the back
        // press counts as handled.
        if (mGPayWebView != null)
        {
            if (mGPayWebView.canGoBack())
            {
                mGPayWebView.goBack();
            }
            else
            {
                mGPayWebView.evaluateJavascript("window.close()", null);
            }

            return true;
        }

        return false;
    }

    /**
     * Reset cookies and set the proxy cookie for the preferred server
     */
    private void initialize()
    {
        // Drops every stored cookie, including any earlier session's, before the proxy cookie is
        // added.
        CookieManager.getInstance().removeAllCookies(null);
        String currentOrgId = SHCMiscUtilities.getCurrentUserRelationshipId();

        // TextUtils.isEmpty also covers null, so a missing id becomes an empty cookie value.
        if (TextUtils.isEmpty(currentOrgId))
        {
            currentOrgId = "";
        }

        // Fallback host, used only if the preferred server URL is malformed; the parse failure is
        // printed and otherwise ignored.
        String domain = "portal.healthcare.example";
        try
        {
            domain = new URL(SHCServers.getPreferredSHCServer(SHCApplication.getContext()).getUrl()).getHost();
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }

        // For example, id 42 and host h.example give ProxyCookie=42;domain=h.example;path=/;.
        String cookie = "ProxyCookie=" + currentOrgId + ";domain=" + domain + ";path=/;";
        CookieManager.getInstance().setCookie(domain, cookie);
    }

    /**
     * Grab the "allowed hosts" and the redirect URL from the web service.
     * @param action the login token action
     * @param csn encounter csn passed in as a query parameter
     */
    private void getWebpageLoginToken(String action, String csn)
    {
        try
        {
            List<Parameter> extraQueryParams = new ArrayList<>();
            // The csn query parameter is sent only when it is non-empty.
            if (!TextUtils.isEmpty(csn))
            {
                extraQueryParams.add(new Parameter("csn", csn));
            }

            WebPageService.getLoginToken(action, extraQueryParams, true, new WebPageService.OnGetLoginTokenListener()
            {
                @Override
                public void onGetLoginToken(String response)
                {
                    // An empty redirect URL is treated as a failure, the same as a failed request.
                    String url = parseLoginTokenResponse(response);
                    if (!TextUtils.isEmpty(url))
                    {
                        buildWebView(url);
                    }
                    else
                    {
                        Log.e(TAG, "No URL from get login token!");
                        finishOnServerError();
                    }
                }

                @Override
                public void onNotGetLoginToken(WPCallInformation callInformation)
                {
                    Log.e(TAG, "Failed to get login token!");
                    finishOnServerError();
                }
            });
        }
        catch(IOException e)
        {
            // Only an IOException thrown while starting the request lands here; later failures
            // arrive through onNotGetLoginToken.
            e.printStackTrace();
            finishOnServerError();
        }
    }

    /**
     * Parse the redirect URL and acceptable hosts from the login token response
     * @param response the XML response
     * @return the redirect URL
     */
    private String parseLoginTokenResponse(String response)
    {
        GetLoginTokenResponse tokenResponse = WPXML.parseObject(
                response,
                "GetMyChartLoginTokenResponse",
                GetLoginTokenResponse.class
        );

        // Every allowed host from the response is added, then the redirect URL's own host, so the
        // first page is allowed whenever its URL has a host.
        for (String host : tokenResponse.getAllowedHosts())
        {
            addAllowedHost(host);
        }

        String redirectURL = tokenResponse.getRedirectURL();

        Uri uri = Uri.parse(redirectURL);
        addAllowedHost(uri.getHost());

        // POST data is built only for SSO POST responses; otherwise mPostData keeps its previous
        // value.
        if (tokenResponse.isSSOPost())
        {
            StringBuilder postData = new StringBuilder();
            List<Parameter> ssoParams = tokenResponse.getSsoParams();

            // Parameters are joined with & using each Parameter's string form, so three parameters
            // give p1&p2&p3; with none, mPostData becomes an empty string and buildWebView falls
            // back to a GET.
            if (ssoParams != null && ssoParams.size() > 0)
            {
                boolean isFirstParam = true;
                for (Parameter param : ssoParams)
                {
                    if (isFirstParam)
                    {
                        isFirstParam = false;
                    }
                    else
                    {
                        postData.append("&");
                    }
                    postData.append(param);
                }
            }

            mPostData = postData.toString();
        }

        return redirectURL;
    }

    /**
     * Adds a hostname to the list of acceptable load URLs.
     * @param host the hostname
     * @return true if successful, false if bad.
     */
    private boolean addAllowedHost(String host)
    {
        // Null or empty hosts are rejected; anything else is appended, even if it is already
        // present.
        if (TextUtils.isEmpty(host))
        {
            return false;
        }
        else
        {
            mAllowedHosts.add(host);
            return true;
        }
    }

    /**
     * Build the web view
     * @param urlMobile url for redirection
     */
    private void buildWebView(final String urlMobile)
    {
        // If the URL should be handled outside the app, let the listener offer to open it externally and exit!
        if (WPWeb.applicationShouldHandleUrlWithAllowedHosts(urlMobile, mAllowedHosts))
        {
            if (mListener != null)
            {
                mListener.onShowOpenUrlExternallyDialog(urlMobile);
            }
            return;
        }

        // Clearing the cache and history keeps earlier pages from being reused or reached by going
        // back.
        clearCache(true);
        clearHistory();

        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Multiple-window support lets the chrome client's onCreateWindow receive the page's
        // window.open requests for the popup.
        webSettings.setSupportMultipleWindows(true);

        // Clients are installed before loading so that the first page's onPageFinished is
        // observed.
        setWebChromeClient(webChromeClient());
        setWebViewClient(webViewClient());

        // Load the page.
        if (TextUtils.isEmpty(mPostData))
        {
            loadUrl(urlMobile);
        }
        else
        {
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            postUrl(urlMobile, mPostData.getBytes());
        }

        // If no hosts are allowed yet, allow the host of the original URL.
        if (mAllowedHosts.isEmpty())
        {
            Uri uri = Uri.parse(urlMobile);
            if (uri != null)
            {
                String host = uri.getHost();
                if (!TextUtils.isEmpty(host))
                {
                    mAllowedHosts.add(host);
                }
            }
        }
    }

    /**
     * WebViewClient for this WebView.
     * @return the WebViewClient
     */
    private WebViewClient webViewClient()
    {
        return new WebViewClient()
        {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
                SHCLog.i(TAG, "onPageStarted() " + url);
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                SHCLog.i(TAG, "onPageFinished() " + url);

                // The keep-alive page finishing triggers the API chain; its cookies are read for
                // that URL and reused by every later call.
                if (MyChartApi.isKeepAliveUrl(url))
                {
                    mCookies = CookieManager.getInstance().getCookie(url);
                    getCSRFToken();
                }
                else
                {
                    // Other page loads are ignored unless the external payment URL was just
                    // requested; clearing the flag first keeps later navigations inside the
                    // payment page from repeating the callbacks.
                    if (mExternalPaymentUrlReceived)
                    {
                        mExternalPaymentUrlReceived = false;

                        if (mListener != null)
                        {
                            mListener.onHideSpinner();
                            mListener.onExternalPaymentUrlLoaded();
                        }
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                // Any error reported through this callback ends the flow via onServerError, and
                // nothing retries it.
                Log.e(TAG, "onReceivedError(), (" + errorCode + ") " + description + ". url = " + failingUrl);

                finishOnServerError();
            }
        };
    }

    /**
     * WebChromeClient for this WebView.
     * @return the WebChromeClient
     */
    private WebChromeClient webChromeClient()
    {
        return new WebChromeClient()
        {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg)
            {
                // Only windows opened by a user gesture get a popup; returning false tells the
                // WebView that no window was created.
                if (isUserGesture)
                {
                    createGPayWebView();

                    // The new WebView has to be placed in the transport and the message sent back
                    // for the page's window.open to bind to it.
                    WebView.WebViewTransport webViewTransport = (WebView.WebViewTransport) resultMsg.obj;
                    webViewTransport.setWebView(mGPayWebView);
                    resultMsg.sendToTarget();
                    return true;
                }

                return false;
            }
        };
    }

    /**
     * Builds a full-size popup WebView with JavaScript and DOM storage, attaches it to the root
     * layout and stores it in mGPayWebView; closing the window undoes both.
     */
    private void createGPayWebView()
    {
        mGPayWebView = new WebView(getContext());
        ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        mGPayWebView.setLayoutParams(layoutParams);

        WebSettings webSettings = mGPayWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        mGPayWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
            {
                // Delegating to the default returns false, so every link loads inside the popup
                // itself.
                return super.shouldOverrideUrlLoading(view, request);
            }
        });

        mGPayWebView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onCloseWindow(WebView window)
            {
                super.onCloseWindow(window);
                // Removing the view and nulling the field makes tryGoBack return false again.
                mRootLayout.removeView(mGPayWebView);
                mGPayWebView = null;
            }
        });

        mRootLayout.addView(mGPayWebView);
    }

    /**
     * First step of the chain: it fetches a CSRF token with the keep-alive cookies and, if one
     * comes back, encrypts the CSN; a finishing activity stops the chain here without any error
     * report.
     */
    private void getCSRFToken()
    {
        if (mParentActivity.isFinishing())
        {
            return;
        }

        MyChartApi.getCSRFToken(mCookies, new SHCHttpUtil.CompletionListener()
        {
            @Override
            public void onSuccess(String jsonResult)
            {
                // Get the model and extract the token parameter out from it
                mToken = MyChartApi.parseCSRFToken(jsonResult);

                if (!TextUtils.isEmpty(mToken))
                {
                    encryptCsn(mCsn);
                }
                else
                {
                    Log.e(TAG, "No token received!");
                    finishOnServerError();
                }
            }

            @Override
            public void onFailure()
            {
                Log.e(TAG, "Failed to get token!");
                finishOnServerError();
            }
        });
    }

    /**
     * @param csn encounter csn to be encrypted
     */
    private void encryptCsn(String csn)
    {
        ArrayList<String> csnList = new ArrayList<>();
        csnList.add(csn);

        // Stopping here when the activity is finishing ends the chain silently, without
        // onServerError.
        if (mParentActivity.isFinishing())
        {
            return;
        }

        OrionApi.encryptDecryptData(csnList, true, new OrionCompletionHandler()
        {
            @Override
            public void onOrionCallCompleted(OrionAPIResult orionAPIResult)
            {
                // A response without a connection error must also carry at least one encrypted
                // entry; only the first entry's value is used, matching the single CSN sent.
                if (orionAPIResult.getConnectionError() == null)
                {
                    OrionEncryptDecryptDataList encryptDecryptDataResponseData =
                            orionAPIResult.getResponseObject().getResponse(new OrionEncryptDecryptDataList());

                    if (encryptDecryptDataResponseData != null &&
                            encryptDecryptDataResponseData.getEncryptedDataList() != null &&
                            encryptDecryptDataResponseData.getEncryptedDataList().length > 0)
                    {
                        String encryptedCsn = encryptDecryptDataResponseData.getEncryptedDataList()[0].getResponseValue();
                        loadVisitPaymentData(encryptedCsn);
                    }
                    else
                    {
                        Log.e(TAG, "encryptDecryptData() failed!");
                        finishOnServerError();
                    }
                }
                else
                {
                    Log.e(TAG, "encryptDecryptData() connection error!");
                    finishOnServerError();
                }
            }
        });
    }

    /**
     * Fetches payment data for the encrypted CSN using the CSRF token and cookies; a response
     * missing the posting data model is treated as a server error.
     */
    private void loadVisitPaymentData(String encryptedCsn)
    {
        if (mParentActivity.isFinishing())
        {
            return;
        }

        MyChartApi.loadVisitPaymentData(mToken, mCookies, encryptedCsn, new SHCHttpUtil.CompletionListener()
        {
            @Override
            public void onSuccess(String jsonResult)
            {
                // Get the model and extract the paymentPostingDataModel parameter out from it
                Gson gson = new GsonBuilder().create();
                // Gson returns null for an empty body, which the null checks below turn into a
                // server error.
                LoadVisitPaymentData loadVisitPaymentData = gson.fromJson(jsonResult, LoadVisitPaymentData.class);

                if (loadVisitPaymentData != null && loadVisitPaymentData.getData() != null &&
                        loadVisitPaymentData.getData().getPaymentPostingDataModel() != null)
                {
                    PaymentPostingDataModel paymentPostingDataModel = loadVisitPaymentData.getData().getPaymentPostingDataModel();
                    getExternalPaymentUrl(paymentPostingDataModel);
                }
                else
                {
                    Log.e(TAG, "loadVisitPaymentData() invalid data!");
                    finishOnServerError();
                }
            }

            @Override
            public void onFailure()
            {
                Log.e(TAG, "loadVisitPaymentData() failed!");
                finishOnServerError();
            }
        });
    }

    /**
     * Asks for the external payment URL and session id; the success flag, the URL and the session
     * id must all be present for the page to load.
     */
    private void getExternalPaymentUrl(PaymentPostingDataModel paymentPostingDataModel)
    {
        if (mParentActivity.isFinishing())
        {
            return;
        }

        MyChartApi.getExternalPaymentUrl(mToken, mCookies, paymentPostingDataModel, new SHCHttpUtil.CompletionListener()
        {
            @Override
            public void onSuccess(String jsonResult)
            {
                // Get the model and extract the url and session id out from it
                Gson gson = new GsonBuilder().create();
                GetExtPmtUrlModel getExtPmtUrlModel = gson.fromJson(jsonResult, GetExtPmtUrlModel.class);
                String url = getExtPmtUrlModel.getUrl();
                // The session id is stored before validation, so it may be set even when the
                // response is rejected.
                mSessionId = getExtPmtUrlModel.getSessionId();

                SHCLog.d(TAG, "getExternalPaymentUrl(), isSuccess: " + getExtPmtUrlModel.isSuccess() + ", sessionId: " + mSessionId + ", url: " + url);

                if (getExtPmtUrlModel.isSuccess() && !TextUtils.isEmpty(url) && !TextUtils.isEmpty(mSessionId))
                {
                    // Indicate that we've received it, but wait for the WebView to load in onPageFinished()
                    mExternalPaymentUrlReceived = true;
                    loadUrl(url);
                }
                else
                {
                    Log.e(TAG, "getExternalPaymentUrl() invalid data! isSuccess: " + getExtPmtUrlModel.isSuccess());
                    finishOnServerError();
                }
            }

            @Override
            public void onFailure()
            {
                Log.e(TAG, "getExternalPaymentUrl() failed!");
                finishOnServerError();
            }
        });
    }

    /**
     * Asks for the outcome of the session created in getExternalPaymentUrl using the stored token,
     * cookies and session id, so it depends on that step having succeeded; it has no finishing
     * check, and failures go to onExternalPaymentResultFailed rather than onServerError.
     */
    public void getExternalPaymentResult()
    {
        MyChartApi.getExternalPaymentResult(mToken, mCookies, mSessionId, new SHCHttpUtil.CompletionListener()
        {
            @Override
            public void onSuccess(String jsonResult)
            {
                Gson gson = new GsonBuilder().create();
                GetExtPmtResultModel model = gson.fromJson(jsonResult, GetExtPmtResultModel.class);

                SHCLog.i(TAG, "getExternalPaymentResult(), isSuccess: " + model.isSuccess() + ", state: " + model.getSessionState());

                if (mListener != null)
                {
                    mListener.onExternalPaymentResultReceived(model.isSuccess(), model.getSessionState());
                }
            }

            @Override
            public void onFailure()
            {
                Log.e(TAG, "getExternalPaymentResult() failed!");

                if (mListener != null)
                {
                    mListener.onExternalPaymentResultFailed();
                }
            }
        });
    }

    /**
     * Ends the server-side payment session only when the token, cookies and session id are all
     * set, so it does nothing before the chain reaches getExternalPaymentUrl; results are only
     * logged.
     */
    public void clearPaymentSession()
    {
        if (!TextUtils.isEmpty(mToken) && !TextUtils.isEmpty(mCookies) && !TextUtils.isEmpty(mSessionId))
        {
            MyChartApi.clearPaymentSession(mToken, mCookies, mSessionId, new SHCHttpUtil.CompletionListener()
            {
                @Override
                public void onSuccess(String jsonResult)
                {
                    Gson gson = new GsonBuilder().create();
                    ClearPaymentSessionModel model = gson.fromJson(jsonResult, ClearPaymentSessionModel.class);

                    if (!model.isSuccess())
                    {
                        Log.e(TAG, "clearPaymentSession() not successful!");
                    }
                }

                @Override
                public void onFailure()
                {
                    Log.e(TAG, "clearPaymentSession() failed!");
                }
            });
        }
    }

    /**
     * Only notifies the listener; it neither stops the WebView nor clears state, and without a
     * listener the error goes unreported.
     */
    private void finishOnServerError()
    {
        if (mListener != null)
        {
            mListener.onServerError();
        }
    }
}
