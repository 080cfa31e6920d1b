/*
 * Lets the user type the login verification code sent to a chosen contact method, shows where it
 * was sent with a 30 minute countdown, and offers a resend. setupLayout must be called with the
 * contact method before sendNewCode, because the resend reads its type. A successful resend calls
 * setupLayout again, which replaces the running timer with a fresh one. Every edit of the code
 * field runs validatePage. The workflow reads the entered code and the remember-device switch
 * through getLoginCode and shouldRememberThisDevice, and cancelTimer stops the countdown.
 */
package org.lanvedor.myhealth.twofactorauth;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import epic.mychart.android.library.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.workflowframework.ValidationResult;
import org.lanvedor.myhealth.workflowframework.WorkflowHost;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.taltara.myhealth.orionapi.model.twofactor.OrionContactMethod;

/**
 * A two factor auth page for entering a two-factor auth verification code.
 */
public class TwoFactorLoginCodeVerificationPage extends WorkflowPage {

    private EditText mVerificationCodeEditText;
    private TextView mContactPointTextView;
    private TextView mTimerTextView;
    private TextView mTipTextView;
    private SwitchCompat mRememberThisDeviceSwitch;
    private CountDownTimer mCountDownTimer;
    private OrionContactMethod mOrionContactMethod;
    private View mRootView;

    public TwoFactorLoginCodeVerificationPage(Context context, String pageName, WorkflowHost workflowHost) {
        super(context, pageName, workflowHost);

        setPageView();
    }

    /**
     * Builds the views once, from the constructor. The code field's watcher re-validates on every
     * change, including the clears done by sendNewCode and clearCode.
     */
    @Override
    public void setPageView() {
        setContentView(mRootView = LayoutInflater.from(getContext()).inflate(R.layout.two_factor_login_code_verification_page, this.getPageContainerLayout(), false));
        this.mBottomButtonTitle = getResources().getString(R.string.two_factor_verify_identity_bottom_button_title);
        this.mVerificationCodeEditText = this.mRootView.findViewById(R.id.verification_code_edittext);
        mVerificationCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                validatePage();
            }
        });

        this.mContactPointTextView = this.mRootView.findViewById(R.id.textview_contact_point);
        this.mTimerTextView = this.mRootView.findViewById(R.id.timer_textview);
        TextView requestNewCodeButton = mRootView.findViewById(R.id.request_new_code_button);
        // Resend goes straight to sendNewCode, which relies on setupLayout having stored the
        // contact method.
        requestNewCodeButton.setOnClickListener(view -> sendNewCode());

        this.mTipTextView = this.mRootView.findViewById(R.id.textview_code_tip);
        this.mRememberThisDeviceSwitch = this.mRootView.findViewById(R.id.switch_remember_this_device);
        this.setListeners();
    }

    /**
     * Sets up the contact point text and starts the code expiration timer.
     *
     * @param orionContactMethod The contact method the code was sent to.
     */
    public void setupLayout(OrionContactMethod orionContactMethod) {
        setNavigationButtonVisibility(true);
        mOrionContactMethod = orionContactMethod;
        // Both known types show the same description with the contact info, and only EMAIL also
        // reveals the tip text. Any other type leaves the description unchanged.
        switch (orionContactMethod.getType()) {
            case "SMS":
                this.mContactPointTextView.setText(getContext().getString(R.string.two_factor_verify_identity_description, orionContactMethod.getContactInfo()));
                break;

            case "EMAIL":
                this.mContactPointTextView.setText(getContext().getString(R.string.two_factor_verify_identity_description, orionContactMethod.getContactInfo()));
                this.mTipTextView.setVisibility(View.VISIBLE);
                break;
        }

        // Cancelling the old timer first means a repeat call, as made after a resend, does not
        // leave two timers writing to the same label.
        if (this.mCountDownTimer != null) {
            this.mCountDownTimer.cancel();
        }
        // 1800000 ms is 30 minutes, with a tick every 1000 ms. Example: with 125000 ms left, the
        // Date is 125 seconds after the epoch, which formats in UTC as 02:05.
        this.mCountDownTimer = new CountDownTimer(1800000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());
                // The remaining time is a duration, so it must not be shifted by the device time zone
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                // The localized string is a format pattern that takes the mm:ss text, and the
                // result is parsed as HTML so any markup in it shows as styled text.
                String timerString = String.format(getContext().getString(R.string.two_factor_verify_identity_timer), dateFormat.format(new Date(millisUntilFinished)));
                mTimerTextView.setText(Html.fromHtml(timerString, Html.FROM_HTML_MODE_LEGACY));
            }

            @Override
            public void onFinish() {
                // Nothing to do here
            }
        };
        this.mCountDownTimer.start();
    }

    /* Setup any user event listeners (e.g. onClick)*/
    private void setListeners() {
        this.mRememberThisDeviceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The switch state is read through shouldRememberThisDevice()
            }
        });
    }

    /**
     * Safely cancels the timer.
     */
    public void cancelTimer() {
        if (this.mCountDownTimer != null) {
            this.mCountDownTimer.cancel();
            this.mCountDownTimer = null;
        }
    }

    /**
     * Supplies the code field as the page's only required input field.
     */
    @Override
    protected ArrayList<View> getRequiredInputFields() {
        ArrayList<View> textFields = new ArrayList<>();
        textFields.add(this.mVerificationCodeEditText);
        return textFields;
    }

    @Override
    public ValidationResult validatePage() {
        // The page state follows the base result directly; the code's format or length is not
        // checked here.
        ValidationResult result = super.validatePage();

        if (result.mPassed) {
            setPageState(PageState.Complete); // This will enable the continue button
        } else {
            setPageState(PageState.Incomplete); // This will disable the continue button
        }
        return result;
    }

    public String getLoginCode() {
        return mVerificationCodeEditText.getText().toString();
    }

    public boolean shouldRememberThisDevice() {
        return mRememberThisDeviceSwitch.isChecked();
    }

    /**
     * Shows the spinner and clears the code field, which fires its watcher and re-validates. It
     * then requests a new code for the username taken from the host activity's launching intent
     * and for the current contact method type. On success it shows a confirmation and restarts the
     * countdown through setupLayout; a connection error shows the generic server error instead.
     * The spinner is hidden in both cases.
     */
    public void sendNewCode() {
        requireWorkflowHost().showSpinner();

        mVerificationCodeEditText.getText().clear();
        Intent intent = getWorkflowHost().getHostActivity().getIntent();
        String username = intent.getStringExtra("username");

        OrionApi.generateTwoFactorLoginCode(username, mOrionContactMethod.getType(), new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult orionAPIResult) {
                // dismiss loading spinner
                requireWorkflowHost().hideSpinner();

                // Only a connection error counts as failure here; nothing else in the result is
                // inspected.
                if (orionAPIResult.getConnectionError() == null) {
                    requireWorkflowHost().showInfoMessage(getContext().getString(R.string.sms_verification_code_page_send_new_code_success_title),
                            getContext().getString(R.string.two_factor_auth_code_page_send_new_code_success_message), false);
                    setupLayout(mOrionContactMethod);
                } else {
                    //display generic server error
                    requireWorkflowHost().showErrorMessage(getContext().getString(R.string.dialog_title_we_are_sorry), getContext().getString(R.string.shc_generic_server_error), false, SHCMessageDialog.DialogType.ErrorDialog);
                }
            }
        });
    }

    /**
     * Clearing also fires the code field's watcher, so the page re-validates with an empty code.
     */
    public void clearCode() {
        mVerificationCodeEditText.getText().clear();
    }

}
