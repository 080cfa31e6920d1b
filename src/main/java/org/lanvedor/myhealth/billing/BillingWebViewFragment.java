/*
 * Hosts the billing web feature in a web view and drives a toolbar button from the pages it loads.
 * After each page finishes, the client picks the button: on the launch page or the account summary
 * it offers sending a message, and elsewhere it offers a way back to billing; mShouldSendMessage
 * records which. A click either opens message composition or reloads the feature, and it sets
 * mShouldClearHistory so the next finished page wipes the back history. A global layout listener
 * hides the toolbar while the keyboard is visible, but only after a page has turned
 * mShouldShowToolbar on.
 */
package org.lanvedor.myhealth.billing;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.WindowInsetsCompat;

import epic.mychart.android.library.R;
import epic.mychart.general.AuthenticateResponse;
import epic.mychart.messages.ComposeActivity;
import epic.mychart.utilities.Constants;
import epic.mychart.utilities.Session;
import epic.mychart.utilities.WPUtil;

import org.lanvedor.myhealth.fragments.MyHealthWebViewFragment;
import org.taltara.myhealth.orionapi.api.OrionApi;

public class BillingWebViewFragment extends MyHealthWebViewFragment {

    /**
     * Link that billing pages use to ask for a customer-service message. It is compared ignoring
     * case in shouldOverrideUrlLoading and handled natively, so it never loads in the web view.
     */
    private static final String SEND_BILLING_MESSAGE_URL = "myhealth://sendbillingmessage";

    private boolean mShouldShowToolbar;
    private boolean mShouldClearHistory;
    private boolean mShouldSendMessage;

    private ViewTreeObserver mViewTreeObserver;
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setLoadingViewStyle(LoadingStyle.SPINNER);

        // The custom client is passed here because it handles the send-message link and sets the
        // toolbar state after each page.
        createWebView(new BillingWebViewClient(), new MyHealthWebInterface(), OrionApi.OrionWebFeature.BILLING, null);

        // The observer is kept so onDestroyView removes the same listener from the observer that
        // now holds it.
        mViewTreeObserver = getView().getViewTreeObserver();
        // Hide the toolbar while the keyboard is shown
        mOnGlobalLayoutListener = () -> {
            // Layout callbacks can arrive while the view is detached, when there are no root
            // window insets to read, so those callbacks are ignored.
            if (view.isAttachedToWindow()) {
                WindowInsetsCompat rootWindowInsets = WindowInsetsCompat.toWindowInsetsCompat(view.getRootWindowInsets(), view);
                // Until a finished page has shown the toolbar, keyboard changes leave the toolbar
                // alone.
                if (mShouldShowToolbar) {
                    if (rootWindowInsets.isVisible(WindowInsetsCompat.Type.ime())) {
                        hideToolbar();
                    } else {
                        showToolbar();
                    }
                }
            }
        };

        // Using a ViewTreeObserver that is no longer alive throws, so the listener is only added
        // while the observer is alive.
        if (mViewTreeObserver.isAlive()) {
            mViewTreeObserver.addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        }
    }

    @Override
    public void onDestroyView() {
        // A ViewTreeObserver that is no longer alive must not be used, so removal only happens on
        // a live one. After window attach, the view's current observer holds the listener.
        if (!mViewTreeObserver.isAlive() && getView() != null) {
            mViewTreeObserver = getView().getViewTreeObserver();
        }
        if (mViewTreeObserver.isAlive()) {
            mViewTreeObserver.removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
            // Clearing both references lets the listener, which captures the view and this
            // fragment, be collected with them.
            mOnGlobalLayoutListener = null;
            mViewTreeObserver = null;
        }
        super.onDestroyView();
    }

    @Override
    protected void onBottomButtonClicked() {
        super.onBottomButtonClicked();
        // Set in both branches, so whichever page next finishes loading also clears the web
        // history.
        mShouldClearHistory = true;
        // mShouldSendMessage reflects the last finished page. When false, the button means back to
        // billing, which reloads the web feature.
        if (!mShouldSendMessage) {
            loadWebFeature();
        } else {
            // when clicked on sendMessageButton directly go to compose activity
            launchComposeActivity();
        }
    }

    private void launchComposeActivity() {
        Intent intent = new Intent(getContext(), ComposeActivity.class);
        intent.putExtra("fromActivity", Constants.ACTIVITY_BILLING);
        startActivity(intent);
    }

    /**
     * Messaging needs both the session-level customer-service feature and the CUSTOMERSERVICE web
     * feature. If either is off, the link shows an error dialog instead.
     */
    private boolean canSendMessageToBillingCustomerService() {
        return Session.isFeatureAvailable2019(AuthenticateResponse.Available2019Features.CUSTOMER_SERVICE_MESSAGES) &&
                WPUtil.isFeatureEnabled("CUSTOMERSERVICE");
    }

    private boolean shouldHideToolbar(Uri webViewUri) {
        // Returns false for every URI, so onPageFinished always takes the branch that sets up and
        // shows the toolbar.
        return false;
    }

    private class BillingWebViewClient extends MyHealthWebViewFragment.MyHealthWebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // isAdded guards the getString and activity-start calls, which need an attached
            // fragment; when detached, even the billing link falls through to default handling.
            // Returning true keeps the custom link out of the web view.
            if (SEND_BILLING_MESSAGE_URL.equalsIgnoreCase(request.getUrl().toString()) && isAdded()) {
                if (canSendMessageToBillingCustomerService()) {
                    launchComposeActivity();
                } else {
                    displayErrorMessage(getString(R.string.billing_send_message_unavailable),
                            getString(R.string.dialog_title_we_are_sorry), false);
                }
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, request);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (isAdded()) {
                if (shouldHideToolbar(Uri.parse(view.getUrl()))) {
                    hideToolbar();
                    mShouldShowToolbar = false;
                } else {
                    String lastPathSegment = Uri.parse(view.getUrl()).getLastPathSegment();
                    String url1 = Uri.parse(view.getUrl()).toString();
                    // Example: a URL ending in /launchwebfeature, or any URL containing
                    // /billing/accountsummary, gets the send-message button, while a path such as
                    // /billing/statements gets back-to-billing.
                    if ((!TextUtils.isEmpty(lastPathSegment) && (lastPathSegment.equals("launchwebfeature"))) || (url1.contains("/billing/accountsummary"))) {
                        setupToolbar(getString(R.string.billing_btn_send_message));
                        mShouldSendMessage = true;
                    } else {
                        setupToolbar(getString(R.string.billing_btn_back_to_billing));
                        mShouldSendMessage = false;
                    }
                    showToolbar();
                    mShouldShowToolbar = true;
                }
                // One-shot flag, cleared here so only the first page finished after a button click
                // drops earlier history.
                if (mShouldClearHistory) {
                    mShouldClearHistory = false;
                    view.clearHistory();
                }
            }
            super.onPageFinished(view, url);
        }
    }
}
