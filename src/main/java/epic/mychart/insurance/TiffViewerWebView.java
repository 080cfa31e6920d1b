/*
 * A WebView that loads a document preview page for a document id and reports progress and failures
 * to a listener. Construction clears all cookies and sets a relationship cookie for the preferred
 * server's host. showTiffViewer then runs an asynchronous chain: it encrypts the id, wraps the
 * first encrypted value in an epichttp parameter, and asks the web page service for a redirect
 * URL. Next it records the allowed hosts, sets a session cookie, and either asks the listener to
 * offer an external browser or loads the page into itself. Failures hide the spinner and call
 * onServerError, except an IOException, which goes to the parent activity. The listener must be
 * set before showTiffViewer to receive any of these events.
 */
package epic.mychart.insurance;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import epic.mychart.customactivities.MyChartActivity;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.utilities.WPWeb;
import epic.mychart.webapp.Parameter;
import epic.mychart.webapp.WebPageService;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.lanvedor.myhealth.SHCApplication;
import org.lanvedor.myhealth.servers.SHCServers;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.SHCLog;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.model.OrionEncryptDecryptDataList;

/**
 * This class represents a webview being used to display the TIFF view page.
 */
public class TiffViewerWebView extends WebView
{

    private final static String TAG = "TiffViewerWebView";
    private TiffViewerWebViewEventListener mListener;
    /**
     * Filled from each redirect response plus the redirect's own host; entries are never removed
     * and duplicates are kept.
     */
    private final ArrayList<String> mAllowedHosts = new ArrayList<>();
    /**
     * Kept only to pass IOException failures to the activity's failure handler.
     */
    private final MyChartActivity mParentActivity;

    //========================================
    // Constructors
    //========================================

    public TiffViewerWebView(Context context)
    {
        this(context, null);
    }

    public TiffViewerWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TiffViewerWebView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // The view must be created inside that activity type, or this cast throws
        // ClassCastException.
        mParentActivity = (MyChartActivity)context;

        // Runs during construction, so cookies are reset every time this view is created.
        initialize();
    }

    public void showTiffViewer(String docId)
    {
        if (mListener != null) {
            mListener.onShowSpinner();
        }

        encryptDocumentId(docId);
    }

    private void encryptDocumentId(String docId)
    {
        // A one-element list; only the first encrypted value in the reply is used.
        ArrayList<String> decryptedIds = new ArrayList<>();
        decryptedIds.add(docId);
        OrionApi.encryptDecryptData(decryptedIds, true, orionAPIResult -> {
            // A connection error, an empty result list and a null page-service response each take
            // the same route: hide the spinner, then finishOnServerError.
            if (orionAPIResult.getConnectionError() == null) {
                OrionEncryptDecryptDataList encryptDecryptDataList =
                        orionAPIResult.getResponseObject().getResponse(new OrionEncryptDecryptDataList());
                if (encryptDecryptDataList != null && encryptDecryptDataList.getEncryptedDataList() != null && encryptDecryptDataList.getEncryptedDataList().length > 0) {
                    String encryptedId = encryptDecryptDataList.getEncryptedDataList()[0].getResponseValue();
                    List<Parameter> params = new ArrayList<>();
                    Parameter param = new Parameter("epichttp", "epichttp://previewtiff?dcsId=" + encryptedId);
                    params.add(param);
                    getMyChartUrl("handleepichttp", params);

                } else {
                    SHCLog.e(TAG, "encryptDecryptData() failed!");
                    if (mListener != null) {
                        mListener.onHideSpinner();
                    }
                    finishOnServerError();
                }
            } else {
                SHCLog.e(TAG, "encryptDecryptData() connection error!");
                if (mListener != null) {
                    mListener.onHideSpinner();
                }
                finishOnServerError();
            }
        });
    }

    private void getMyChartUrl(String viewName, List<Parameter> params) {
        try {
            WebPageService.getMyChartUrl(viewName, params, response -> {
                if (response != null) {
                    launchUrlRequest(response.getRedirectURL(), response.getAllowedHosts());
                } else {
                    if (mListener != null) {
                        mListener.onHideSpinner();
                    }
                    finishOnServerError();
                }
            });
        } catch (IOException e) {
            // The exception is wrapped in call information and given to the parent activity
            // instead of onServerError; the true flag is passed through unchanged.
            WPCallInformation problem = new WPCallInformation();
            problem.setException(e);
            if (mListener != null) {
                mListener.onHideSpinner();
            }
            mParentActivity.handleFailedTask(problem, true);
        }
    }

    private void launchUrlRequest(String requestUrl, List<String> allowedHosts)
    {
        if (TextUtils.isEmpty(requestUrl)) {
            if (mListener != null) {
                mListener.onHideSpinner();
            }
            finishOnServerError();

        } else {
            Uri redirectURI = Uri.parse(requestUrl);
            // Hosts from the response go in first; null or empty ones are dropped by
            // addAllowedHost.
            for (String host : allowedHosts) {
                addAllowedHost(host);
            }

            // The redirect's own host is added so it is part of the list given to the
            // external-handling check in buildWebView.
            addAllowedHost(redirectURI.getHost());

            WPWeb.setMobileOptimizedCookie(redirectURI);

            // Keeps only the scheme and host, dropping any port, path and query, so the cookie is
            // set for the whole origin.
            String url = redirectURI.getScheme() + "://" + redirectURI.getHost();
            // Set before buildWebView so the first page request already carries the session
            // ticket.
            String cookieString = "SSOToken=" + OrionApi.ticketId;
            CookieManager.getInstance().setCookie(url, cookieString);

            buildWebView(requestUrl);
        }
    }

    /**
     * Initiate class based on set shc cookies.
     */
    private void initialize()
    {
        //Removes the cookies (ProxyCookie) that doesn't need.
        CookieManager.getInstance().removeAllCookies(null);
        // isEmpty also covers null, so a missing id yields an empty cookie value instead of the
        // text "null".
        String value = SHCMiscUtilities.getCurrentUserRelationshipId();
        if(TextUtils.isEmpty(value)){
            value = "";
        }
        // A fallback host, used when the server URL is malformed; in that case the exception is
        // only printed.
        String host = "portal.example";
        try {
            URL appURL = new URL(SHCServers.getPreferredSHCServer(SHCApplication.getContext()).getUrl());
            host = appURL.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // path=/ makes the cookie apply to every path on that host.
        String cookieString = "ProxyCookie=" + value +";domain="+ host +";path=/;";
        CookieManager.getInstance().setCookie(host, cookieString);

    }

    /**
     * Add the allowed host to the list.
     * @param host allowed host.
     */
    private void addAllowedHost(String host)
    {
        // Skips null or empty hosts, such as a redirect URI with no host part.
        if (TextUtils.isEmpty(host)) {
            return;
        }

        mAllowedHosts.add(host);
    }

    /**
     * Builds the Tiff Viewer WebView with the constructed URL.
     * @param requestUrl URL
     */
    private void buildWebView(String requestUrl)
    {
        // When this check is true, nothing is loaded here; the decision is passed to the listener
        // as a dialog.
        if (WPWeb.applicationShouldHandleUrlWithAllowedHosts(requestUrl, mAllowedHosts)) {
            if (mListener != null)
                mListener.onShowOpenUrlExternallyDialog(requestUrl);
        } else {
            //Clear the cache and history from the old url
            clearCache(true);
            // Clearing before the load means the previous page can't be reached through back
            // history or served from cache.
            clearHistory();

            WebSettings settings = getSettings();
            // The settings and client are applied before loadUrl so the first page already uses
            // them.
            settings.setJavaScriptEnabled(true);
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            settings.setDomStorageEnabled(true);

            setWebViewClient(webViewClient());
            loadUrl(requestUrl);
        }
    }

    /**
     * creates the WebViewClient for the WebView.
     *
     * @return WebViewClient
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
                // The spinner stays up through intermediate redirects and is hidden only when the
                // finished URL contains viewdocument, ignoring case.
                if (url.toLowerCase().contains("viewdocument")) {
                    if (mListener != null) {
                        mListener.onHideSpinner();
                        setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error)
            {
                SHCLog.e(TAG,
                        "onReceivedError(), (" + error.getErrorCode() + ") " + error
                                .getDescription() + ". url = " + request.getUrl());
                // Only a main-frame failure ends the screen; failed subresources are just logged.
                if (request.isForMainFrame()) {
                    finishOnServerError();
                }
            }

        };

    }

    /**
     * Calls the listener interface when we finish on a server error.
     */
    private void finishOnServerError()
    {
        // Every failure path ends here; with no listener set, the failure is silent.
        if (mListener != null) {
            mListener.onServerError();
        }
    }

    public void setTiffViewerWebViewEventListener(TiffViewerWebViewEventListener listener) {
        mListener = listener;
    }

    /**
     * Listens for events for displaying and dismissing progress spinners, displaying an alert for
     * external opening of a URL on the system browser, and if a server error has occurred.
     */
    public interface TiffViewerWebViewEventListener
    {
        /**
         * Called when a progress spinner should be shown
         */
        void onShowSpinner();

        /**
         * Called when a progress spinner should be hidden
         */
        void onHideSpinner();

        /**
         * Called when a server error occurs
         */
        void onServerError();

        /**
         * Called when an alert should be shown to allow the user to navigate to an external
         * browser
         *
         * @param url the URL string
         */
        void onShowOpenUrlExternallyDialog(String url);
    }

}
