/*
 * Lets the user enter the code sent by SMS. setupLayout shows the last four digits of the phone
 * number, stores the activation token (also passing it to an SmsSignUpPagesFlow), and starts a
 * countdown adjusted to server time; sendNewCode asks OrionApi for a new code and, on success,
 * calls setupLayout again with the new token and expiry. Every edit of the code field revalidates
 * the page, which is Complete once base validation of that required field passes. setupLayout
 * needs the views from setPageView, which the constructor runs; cancelTimer stops and drops the
 * countdown.
 */
package org.lanvedor.myhealth.prelogin.accountmanagement;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import epic.mychart.android.library.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.lanvedor.myhealth.messagedialog.MessageDlgButtonDescriptor;
import org.lanvedor.myhealth.messagedialog.PopupButtonListAdapter;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.lanvedor.myhealth.workflowframework.ValidationResult;
import org.lanvedor.myhealth.workflowframework.WorkflowHost;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;
import org.lanvedor.myhealth.workflowframework.WorkflowPagesFlow;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.model.OrionSendActivationCodeResponse;

/**
 * This page is use to verify the code sent though via SMS
 */
public class SmsSignUpCodeVerificationPage extends WorkflowPage implements ViewTreeObserver.OnGlobalLayoutListener {
    private TextView mMaskPhoneNumberTextView;
    private TextView mTimerTextView;
    private EditText mVerificationCodeEditText;
    private CountDownTimer mCountDownTimer;
    private View mRootView;
    private String mPhoneNumber;
    private String mToken;
    /**
     * Kept so the token can be handed to the flow, which only happens when it is an
     * SmsSignUpPagesFlow.
     */
    private final WorkflowPagesFlow mPagesFlow;

    /**
     * Constructor for SHC Workflow Page
     *
     * @param context context of the page
     * @param title   initialized title of the page
     * @param host    the WorkflowHost host for the page
     */
    public SmsSignUpCodeVerificationPage(Context context, String title, WorkflowHost host, WorkflowPagesFlow pagesFlow) {
        super(context, title, host);
        mPagesFlow = pagesFlow;
        setPageView();
    }

    @Override
    public void setPageView() {
        mBottomButtonTitle = getContext().getString(R.string.sms_verification_code_page_bottom_button_title);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        mRootView = inflater.inflate(R.layout.sms_sign_up_code_verification_page, getPageContainerLayout(), false);
        setContentView(mRootView);

        mVerificationCodeEditText = mRootView.findViewById(R.id.verification_code_edittext);
        // Revalidating after each change keeps the page state in step with the field, including
        // when sendNewCode clears it.
        mVerificationCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                validatePage();
            }
        });
        // The keyboard is hidden when the code field loses focus; the root view listener below
        // also hides it when the background gains focus.
        mVerificationCodeEditText.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) requireWorkflowHost().getHostActivity().hideKeyboard();
        });
        mMaskPhoneNumberTextView = mRootView.findViewById(R.id.masked_phone_number_textview);
        mTimerTextView = mRootView.findViewById(R.id.timer_textview);
        Button sendNewCodeButton = mRootView.findViewById(R.id.send_new_code_button);
        sendNewCodeButton.setOnClickListener(view -> sendNewCode());

        mRootView.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) getWorkflowHost().getHostActivity().hideKeyboard();
        });

        // The layout listener is registered only while the root view is attached and removed on
        // detach.
        mRootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                mRootView.getViewTreeObserver().addOnGlobalLayoutListener(SmsSignUpCodeVerificationPage.this);
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(SmsSignUpCodeVerificationPage.this);
            }
        });
    }

    /**
     * This method is used to setup the layout for this page for showing the masked phone number and setting up the timer for expiration time
     *
     * @param phoneNumber    - phoneNumber we use to show the masked phone number
     * @param activationCode - activation code we set it so we can use it later for user validations
     * @param currentTime    - currentTime of the Orion server when this was last activated
     * @param expirationTime - to know when the expiration time
     */
    public void setupLayout(String phoneNumber, String activationCode, long currentTime, int expirationTime) {
        mPhoneNumber = phoneNumber;
        // The number must have at least four characters or substring throws; e.g. "5551234567"
        // shows "4567".
        mMaskPhoneNumberTextView.setText(getContext().getString(R.string.sms_verification_code_page_sent_to_message,
                mPhoneNumber.substring(mPhoneNumber.length() - 4)));
        mToken = activationCode;
        if (mPagesFlow instanceof SmsSignUpPagesFlow) {
            ((SmsSignUpPagesFlow) mPagesFlow).setToken(mToken);
        }
        // Cancelling the previous countdown first keeps a resend from leaving two timers writing
        // to the same text view.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        // Offset the time to use the server time
        long offsetTime = currentTime * 1000 - System.currentTimeMillis();
        // The long literal makes the multiplication use long arithmetic, so a large int threshold
        // cannot overflow.
        long totalExpirationTime = offsetTime + expirationTime * 1000L;
        // Ticks once per second; onFinish is empty, so when time runs out the text keeps the last
        // tick's value.
        mCountDownTimer = new CountDownTimer(totalExpirationTime, 1000) {
            public void onTick(long millisUntilFinished) {
                // Formatting the remaining milliseconds as a UTC date with "mm:ss" yields minutes
                // and seconds, e.g. 125,000 ms shows "02:05"; an hour or more wraps, because hours
                // are not shown.
                SimpleDateFormat format = new SimpleDateFormat("mm:ss", Locale.getDefault());
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                String timeFormat = format.format(new Date(millisUntilFinished));
                // The resource is used as a format template, and the filled-in result is parsed as
                // HTML before display.
                String strTime = String.format(getContext().getString(R.string.sms_verification_code_page_timer), timeFormat);
                mTimerTextView.setText(Html.fromHtml(strTime, Html.FROM_HTML_MODE_LEGACY));
            }

            public void onFinish() {
            }
        }.start();
    }

    /**
     * Nulling the field makes repeated calls harmless and means the next setupLayout has nothing
     * to cancel.
     */
    public void cancelTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    @Override
    public void onGlobalLayout() {
        // Hides the navigation buttons at once while the keyboard is open and posts their return
        // to the main looper.
        if (SHCMiscUtilities.isKeyboardOpen(mRootView)) {
            setNavigationButtonVisibility(false);
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> setNavigationButtonVisibility(true));
        }
    }

    @Override
    protected ArrayList<View> getRequiredInputFields() {
        ArrayList<View> views = new ArrayList<>();
        views.add(mVerificationCodeEditText);
        return views;
    }

    @Override
    public ValidationResult validatePage() {
        ValidationResult validationResult = super.validatePage();

        // Only base validation decides the state here; this page keeps no separate field error.
        if (!validationResult.mPassed) {
            setPageState(PageState.Incomplete);
        } else {
            setPageState(PageState.Complete);
        }
        return validationResult;
    }

    /**
     * Making api calls to send new code.
     */
    public void sendNewCode() {
        // The spinner is shown before the request and hidden first thing in the callback, whatever
        // the result.
        requireWorkflowHost().showSpinner();
        // Clearing the old code also fires the text watcher, so the page is revalidated.
        mVerificationCodeEditText.getText().clear();
        // Sends the token from the last setupLayout; before any setupLayout call it is null.
        OrionApi.sendActivationCode(mToken, result -> {
            requireWorkflowHost().hideSpinner();
            // A JSONException while reading the reply is only printed: no message is shown and the
            // old token and timer stay in place.
            if (result.getConnectionError() == null) {
                try {
                    OrionSendActivationCodeResponse response = new OrionSendActivationCodeResponse();
                    // The server time and expiry threshold come from the top-level JSON, while the
                    // new activation code comes from its nested "response" object.
                    long currentTime = result.getResponseObject().getOrionResponseJSONObject().getLong("currentTime");
                    int expirationTime = result.getResponseObject().getOrionResponseJSONObject().getInt(
                            "signupActivationTokenExpirationThreshold");
                    response.setJSONObject(result.getResponseObject().getOrionResponseJSONObject().getJSONObject("response"));
                    requireWorkflowHost().showInfoMessage(getContext().getString(R.string.sms_verification_code_page_send_new_code_success_title),
                                                          getContext().getString(R.string.sms_verification_code_page_send_new_code_success_message),
                                                          false);
                    setupLayout(mPhoneNumber, response.getActivationCode(), currentTime, expirationTime);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A connection error shows an error dialog whose only button opens
                // SHCNewAccountActivity.
                final SHCMessageDialog exceedLimitDlg = new SHCMessageDialog.Builder(getContext()).setTitle(
                        getContext()
                                .getString(
                                        R.string.dialog_title_we_are_sorry)).setMessage(
                        getContext()
                                .getString(R.string.sms_verification_phone_number_page_send_code_error_message)).setDialogType(

                        SHCMessageDialog.DialogType.ErrorDialog).applySpan(false).create();


                MessageDlgButtonDescriptor button2 = new MessageDlgButtonDescriptor();
                button2.title =
                        getContext().getString(R.string.sms_verification_code_page_invalid_code_dialog_use_another_method_button_title);
                button2.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Secondary;
                button2.listener = view -> {
                    exceedLimitDlg.dismiss();
                    // The activity is started from the page's context after the dialog is
                    // dismissed.
                    Intent intent = new Intent(getContext(), SHCNewAccountActivity.class);
                    getContext().startActivity(intent);
                };
                ArrayList<MessageDlgButtonDescriptor> buttons = new ArrayList<>();
                buttons.add(button2);
                PopupButtonListAdapter adapter = new PopupButtonListAdapter(getContext(), exceedLimitDlg, buttons);
                exceedLimitDlg.getButtonListView().setAdapter(adapter);
                // The dialog is shown over the page's root view.
                exceedLimitDlg.showWindow(getRootView());

            }
        });
    }

    /**
     * Reads the field's current text each time rather than a stored copy.
     */
    public String getVerificationCode() {
        return mVerificationCodeEditText.getText().toString();
    }

    /**
     * The activation code from the last setupLayout, which sendNewCode replaces on success.
     */
    public String getToken() {
        return mToken;
    }
}
