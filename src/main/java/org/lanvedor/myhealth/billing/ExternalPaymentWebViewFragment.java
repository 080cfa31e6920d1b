/*
 * Shows a payment web page where the user adds a new payment method, and reports success to the
 * hosting activity through its result code. When the view is created the result is preset to
 * cancelled. A request then fetches a payment URL and a session id, and the page loads only when
 * both are non-empty; otherwise an error dialog appears. After each page finishes loading, a
 * one-shot timer queries the session state one second later, and every reply schedules the next
 * query, so polling runs while the fragment stays attached. On destroy the timer stops, and the
 * session is cleared unless a method was added.
 */
package org.lanvedor.myhealth.billing;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.MyChartActivity;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.lanvedor.myhealth.fragments.MyHealthWebViewFragment;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.SHCLog;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.taltara.myhealth.orionapi.model.billing.OrionClearExternalPaymentSession;
import org.taltara.myhealth.orionapi.model.billing.OrionExternalPaymentResult;
import org.taltara.myhealth.orionapi.model.billing.OrionExternalPaymentUrl;

public class ExternalPaymentWebViewFragment extends MyHealthWebViewFragment {
    // region Member Variables
    private static final String TAG = "ExternalPaymentWebViewFragment";
    // endregion

    // region Extra ID Constants
    /**
     * The CSN passed in by the caller
     */
    public static final String EXTRA_CSN = "extra_csn";
    // endregion

    // region Member Constants / Variables
    public static final int SESSION_TIMER_PERIOD_MS = 1000;
    /**
     * One timer is shared by every poll, and each schedule call queues one delayed task on the
     * timer's background thread. It is cancelled in onDestroy, and after that it runs and accepts
     * no further tasks.
     */
    private final Timer mPollSessionTimer = new Timer();
    private String mCsn;
    /**
     * Set from the payment URL response before that response's emptiness check, then reused by
     * every poll and by the clear call in onDestroy.
     */
    private String mSessionId;
    /**
     * Becomes true once a poll reports the ADDED state, which stops onDestroy from clearing the
     * session.
     */
    private boolean mNewPaymentMethodAdded;
    // endregion

    // region Lifecycle
    public static ExternalPaymentWebViewFragment newInstance(String csn) {
        // The CSN travels in the arguments bundle, which onCreate reads back; fragment arguments
        // are kept when the fragment is re-created.
        ExternalPaymentWebViewFragment fragment = new ExternalPaymentWebViewFragment();

        Bundle args = new Bundle();
        args.putString(EXTRA_CSN, csn);

        fragment.setArguments(args);
        return fragment;
    }

    public ExternalPaymentWebViewFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments bundle the CSN becomes an empty string, but a bundle without the key
        // still yields null.
        mCsn = getArguments() != null ? getArguments().getString(EXTRA_CSN) : "";
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        requireActivity().setTitle(getString(R.string.billing_add_newpaymentmethod_label));

        // Needed so that onOptionsItemSelected receives the home (up) button.
        setHasOptionsMenu(true);

        // Set default return code for the container activity so that it knows if they've added a new payment method
        requireActivity().setResult(Activity.RESULT_CANCELED);

        loadExternalPaymentUrl();
    }
    // endregion

    // region NavigationView
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is routed to the activity's back handling, so up behaves like back; other
        // items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            requireActivity().onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    // endregion

    @Override
    public void onDestroy() {
        // Cancel first so no queued poll fires while the session is being cleared; a poll request
        // already sent can still call back.
        mPollSessionTimer.cancel();
        // The server-side session is cleared only when no payment method was added; once a method
        // is added the session is left as it is.
        if (!mNewPaymentMethodAdded) {
            clearExternalPaymentSession(mSessionId);
        }

        super.onDestroy();
    }

    // region Event Handlers
    private void loadExternalPaymentUrl() {
        showLoadingSpinner();
        OrionApi.getExternalPaymentUrl(SHCMiscUtilities.getCurrentUserRelationshipId(), mCsn, new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult result) {
                // The reply can arrive after the fragment is detached or its view destroyed, and
                // continuing would make requireActivity throw or touch a dead web view.
                if (!isAdded() || getActivity() == null || getView() == null) {
                    return;
                }
                if (result.getConnectionError() == null) {
                    OrionExternalPaymentUrl externalPaymentUrl = result.getResponseObject().getResponse(new OrionExternalPaymentUrl());

                    String paymentUrl = externalPaymentUrl.getUrl();
                    mSessionId = externalPaymentUrl.getSessionId();
                    // Polling needs the session id, so both values must be present. For example, a
                    // URL with an empty session id falls through to the error dialog. On success
                    // the spinner stays up until onPageFinished hides it.
                    if (!TextUtils.isEmpty(paymentUrl) && !TextUtils.isEmpty(mSessionId)) {
                        createWebView(paymentUrl);
                        return;
                    }
                }

                hideLoadingSpinner();
                MyChartActivity myChartActivity = (MyChartActivity) requireActivity();
                myChartActivity.displayErrorMessage(getString(R.string.billing_external_payment_url_failed), getString(R.string.dialog_title_we_are_sorry), true);
            }
        });
    }

    /**
     * Checks the session state once. On ADDED, and only if still attached, it sets the flag and
     * RESULT_OK. Any other state, an unsuccessful response or a connection error is only logged,
     * and every path ends by scheduling the next poll.
     */
    private void getExternalPaymentResult() {
        OrionApi.getExternalPaymentResult(SHCMiscUtilities.getCurrentUserRelationshipId(), mSessionId, new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult result) {
                if (result.getConnectionError() == null) {
                    OrionExternalPaymentResult orionExternalPaymentResult = result.getResponseObject().getResponse(new OrionExternalPaymentResult());
                    // The session state is an int, compared with the value carried by the ADDED
                    // enum constant.
                    if (orionExternalPaymentResult.getSessionState() == OrionExternalPaymentResult.OrionExternalPaymentSessionState.ADDED.getValue()) {
                        if (isAdded() && getActivity() != null) {
                            mNewPaymentMethodAdded = true;
                            requireActivity().setResult(Activity.RESULT_OK);
                        }
                    } else {
                        if (!orionExternalPaymentResult.isSuccess())  {
                            // This is not fatal and we just poll again
                            SHCLog.e(TAG, "getExternalPaymentResult() returns unsuccessful! sessionId: " + mSessionId);
                        }
                    }
                } else {
                    // This is not fatal and we just poll again
                    Log.e(TAG, "getExternalPaymentResult() connection error!");
                }
                // This runs even after ADDED, so polling goes on until the fragment detaches;
                // scheduleTimer checks attachment itself.
                scheduleTimer();
            }
        });
    }

    /**
     * Sent without waiting for the result, and the callback only logs. It has no attachment check
     * because it runs while the fragment is being destroyed.
     */
    private void clearExternalPaymentSession(String sessionId) {
        OrionApi.clearExternalPaymentSession(SHCMiscUtilities.getCurrentUserRelationshipId(), sessionId, new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult result) {
                if (result.getConnectionError() == null) {
                    OrionClearExternalPaymentSession responseObject = result.getResponseObject().getResponse(new OrionClearExternalPaymentSession());
                    if (!responseObject.isSuccess())  {
                        // This is not fatal
                        SHCLog.e(TAG, "clearExternalPaymentSession() returns unsuccessful! sessionId: " + sessionId);
                    }
                } else {
                    // This is not fatal
                    Log.e(TAG, "clearExternalPaymentSession() connection error!");
                }
            }
        });
    }
    // endregion

    // region Helper Methods
    private void createWebView(String urlToLoad) {
        // JavaScript and DOM storage are switched on for the payment page, and support for
        // multiple windows is enabled.
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportMultipleWindows(true);

        mWebView.clearHistory();

        WebChromeClient webChromeClient = new WebChromeClient();
        mWebView.setWebChromeClient(webChromeClient);

        WebViewClient webViewClient = new WebViewClient() {
            // Every page that finishes hides the spinner and queues another poll, so each
            // navigation inside the page adds one more poll.
            public void onPageFinished(WebView view, String url) {
                hideLoadingSpinner();
                scheduleTimer();
            }
        };
        mWebView.setWebViewClient(webViewClient);

        // Always reload the webview, regardless
        CookieManager.getInstance().removeAllCookies(aBoolean -> {
            // This lambda runs only after cookie removal completes, so the page starts without
            // earlier cookies. The no-cache header asks the server for a fresh copy.
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Cache-Control", "no-cache");
            mWebView.loadUrl(urlToLoad, headers);
        });
    }

    /**
     * Schedules a single poll one second ahead, not a repeating one; the chain continues because
     * each poll reply calls back here. The task runs on the timer thread, so attachment is checked
     * again when it fires.
     */
    private void scheduleTimer() {
        if (isAdded() && getActivity() != null) {
            mPollSessionTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (isAdded() && getActivity() != null) {
                        getExternalPaymentResult();
                    }
                }
            }, SESSION_TIMER_PERIOD_MS);
        }
    }
    // endregion
}
