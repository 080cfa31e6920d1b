/*
 * Shows an external payment page for adding a payment method and polls for the outcome.
 * ExternalPaymentWebView loads the page for the CSN and reports back through the listener methods
 * here. Once the page loads, a one-second timer asks the web view for the result, and each result
 * that is not ADDED, or that fails, schedules one more poll. ADDED sets RESULT_OK and shows a
 * success message, while a server error cancels the pending poll and shows an error. On destroy
 * the timer is cancelled, and the payment session is cleared unless a method was added.
 */
package org.lanvedor.myhealth.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.MyChartActivity;
import epic.mychart.fragments.MyChartFragment;
import epic.mychart.mychartapi.model.GetExtPmtResultModel;

import java.util.Timer;
import java.util.TimerTask;

public class ExternalPaymentFragment extends MyChartFragment implements ExternalPaymentWebView.ExternalPaymentWebViewEventListener {
    private static final String TAG = ExternalPaymentFragment.class.getSimpleName();

    public static final String EXTRA_CSN = "extra_csn";

    /**
     * Delay before each one-shot poll. schedule(task, delay) runs only once, so polling continues
     * only because each result reschedules it.
     */
    public static final int SESSION_TIMER_PERIOD_MS = 1000; // poll every 1 second.

    private ViewGroup mRootLayout;
    private View mLoadingView;
    private ExternalPaymentWebView mWebView;

    private boolean mNewPaymentMethodAdded;

    /**
     * One timer thread for the fragment's lifetime. A Timer accepts no new tasks after it is
     * cancelled in onDestroy.
     */
    private final Timer mPollSessionTimer = new Timer();

    /**
     * Kept so onServerError can cancel the poll that is waiting to run.
     */
    private TimerTask mPollTask;

    public static ExternalPaymentFragment newInstance(String csn) {
        ExternalPaymentFragment fragment = new ExternalPaymentFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_CSN, csn);
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.external_payment_fragment, container, false);
        mRootLayout = view.findViewById(R.id.root_layout);
        mLoadingView = view.findViewById(R.id.loading_view);
        mWebView = view.findViewById(R.id.webview);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        requireActivity().setTitle(getString(R.string.billing_add_newpaymentmethod_title));
        setHasOptionsMenu(true);
        // Canceled is the default result and is replaced by RESULT_OK only when a new payment
        // method is reported added.
        requireActivity().setResult(Activity.RESULT_CANCELED);

        String csn = "";
        if (getArguments() != null) {
            csn = getArguments().getString(EXTRA_CSN);
        }
        mWebView.loadWebpage(csn, mRootLayout, this);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Go back within the web view first, if possible.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // When the web view has no page to go back to, the callback disables itself before
                // re-dispatching back. The dispatcher then reaches the next handler instead of
                // calling this callback again.
                if (!mWebView.tryGoBack()) {
                    setEnabled(false);
                    requireActivity().onBackPressed();
                }
            }
        };
        // Registered with this fragment as lifecycle owner, so the dispatcher drops the callback
        // when the fragment is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        boolean result;

        int itemId = item.getItemId();
        // The up arrow goes through the same back path, so it also steps back within the web view
        // first.
        if (itemId == android.R.id.home) {
            requireActivity().onBackPressed();
            result = true;
        }
        else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onDestroy() {
        // Cancel timer of polling request
        mPollSessionTimer.cancel();

        // Clear the payment session if the user didn't add a payment method.
        if (!mNewPaymentMethodAdded) {
            // Runs only when no ADDED state was seen, so an abandoned session is cleared and a
            // completed one is left alone.
            mWebView.clearPaymentSession();
        }

        super.onDestroy();
    }

    // Timer to call webview to check whether Session is completed or not
    private void scheduleTimer() {
        // Both the scheduling and the task check isAdded and the activity, because the task runs
        // on the timer thread and the fragment may detach in between.
        if (isAdded() && getActivity() != null) {
            mPollSessionTimer.schedule(mPollTask = new TimerTask() {
                @Override
                public void run() {
                    if (isAdded() && getActivity() != null) {
                        mWebView.getExternalPaymentResult();
                    }
                }
            }, SESSION_TIMER_PERIOD_MS);
        }
    }

    @Override
    public void onShowSpinner() {
        if (mLoadingView.getVisibility() != View.VISIBLE) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onHideSpinner() {
        if (mLoadingView.getVisibility() == View.VISIBLE) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onExternalPaymentUrlLoaded() {
        mWebView.setVisibility(View.VISIBLE);
        // The first poll runs one second after the page is made visible.
        scheduleTimer();
    }

    @Override
    public void onExternalPaymentResultReceived(boolean hostedSuccess, int sessionState) {
        // Any session state other than ADDED leads to another poll one second later.
        if (sessionState == GetExtPmtResultModel.MyChartExtPmtResultSessionState.ADDED.getValue()) {
            mNewPaymentMethodAdded = true;
            // The flag is set even when the fragment is detached, so onDestroy still keeps the
            // session.
            if (isAdded() && getActivity() != null) {
                requireActivity().setResult(Activity.RESULT_OK);
                ((MyChartActivity)requireActivity()).displaySuccessMessage(getString(R.string.billing_new_payment_method_added), getString(R.string.dialog_title_success), true);
            }
        }
        else {
            // Not completed yet, schedule timer again
            scheduleTimer();
        }
    }

    @Override
    public void onExternalPaymentResultFailed() {
        // Try again on the next poll
        scheduleTimer();
    }

    @Override
    public void onServerError() {
        // Cancel pending polling request
        if (mPollTask != null) {
            // Cancelling the task stops only a poll that has not run yet. The timer itself stays
            // usable.
            mPollTask.cancel();
        }

        if (isAdded() && getActivity() != null) {
            ((MyChartActivity)requireActivity()).displayErrorMessage(getString(R.string.billing_external_payment_url_failed),
                    getString(R.string.dialog_title_we_are_sorry), true);
        }
    }

    @Override
    public void onShowOpenUrlExternallyDialog(String url) {
        // A request to open a URL outside the web view is handled like a server error: the pending
        // poll is cancelled and the error message is shown.
        onServerError();
    }
}
