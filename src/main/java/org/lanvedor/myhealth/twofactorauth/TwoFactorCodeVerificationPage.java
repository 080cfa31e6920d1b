/*
 * Shows the code entry screen. The layout is inflated once in the constructor; setupLayout then
 * shows the phone number or email the code went to and starts a 30-minute countdown that redraws
 * every second. Each text change revalidates the page through the workflow framework, marking it
 * Complete or Incomplete from the required code field. sendNewCode, also run by the on-screen
 * request button, clears the field and asks the server again with OrionApi.enableTwoFactorAuth
 * using the stored contact type and point. On success it reruns setupLayout, which restarts the
 * timer. setupLayout must run before sendNewCode, because sendNewCode reuses the values it stores.
 */
package org.lanvedor.myhealth.twofactorauth;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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

/** The page for the user to enter a two factor authentication code sent to his/her phone or email. */
public class TwoFactorCodeVerificationPage extends WorkflowPage {
    private View mRootView;
    private EditText mVerificationCodeEditText;
    private TextView mContactPointTextView;
    private TextView mTimerTextView;
    private TextView mTipTextView;

    /**
     * Only the field matching the contact type last passed to setupLayout is updated; the other
     * keeps any earlier value.
     */
    private String mPhoneNumber;
    private String mEmail;

    /**
     * Null until setupLayout runs, and again after cancelTimer. setupLayout cancels any running
     * timer before replacing it.
     */
    private CountDownTimer mCountDownTimer;

    /**
     * Stored by setupLayout so that sendNewCode can resend to the same contact type and point.
     */
    private TwoFactorContactSelectionPage.ContactPointType mContactPointType;
    private String mContactPoint;

    /* Constructor */
    public TwoFactorCodeVerificationPage(Context context, String pageId, WorkflowHost workflowHost) {
        super(context, pageId, workflowHost);

        // Inflating in the constructor means all views exist before setupLayout,
        // getEnrollmentLoginCode or clearCode touch them.
        setPageView();
    }

    /* Getter / Setter */

    public String getEnrollmentLoginCode() {
        // Returns the current field text, which is an empty string when nothing has been typed.
        return mVerificationCodeEditText.getText().toString();
    }

    @Override
    public void setPageView() {
        // Inflate the page layout from xml.
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with attachToRoot false; setContentView then installs the view as this page's
        // content.
        mRootView = inflater.inflate(R.layout.two_factor_code_verification_page, getPageContainerLayout(), false);
        setContentView(mRootView);

        // Button title
        mBottomButtonTitle = getResources().getString(R.string.two_factor_verify_identity_bottom_button_title);

        // Init verification code edit text
        mVerificationCodeEditText = mRootView.findViewById(R.id.verification_code_edittext);
        mVerificationCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Revalidating on every edit updates the page state as soon as the code is typed
                // or removed.
                validatePage();
            }
        });

        // Init contact point text view to display phone number or email
        mContactPointTextView = mRootView.findViewById(R.id.textview_contact_point);

        // Init timer text view
        mTimerTextView = mRootView.findViewById(R.id.timer_textview);

        // Init request new code button
        TextView requestNewCodeButton = mRootView.findViewById(R.id.request_new_code_button);
        // The request-new-code text view runs the same sendNewCode used by the flow's invalid-code
        // dialog.
        requestNewCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendNewCode();
            }
        });

        mTipTextView = mRootView.findViewById(R.id.textview_code_tip);
    }

    public void setupLayout(TwoFactorContactSelectionPage.ContactPointType contactPointType, String contactPoint) {
        mContactPointType = contactPointType;
        mContactPoint = contactPoint;
        // Only MobilePhone and Email are handled; any other type leaves the description text
        // unchanged. The tip view is made visible only for Email and is never hidden again here.
        switch (contactPointType) {
            case MobilePhone:
                mPhoneNumber = contactPoint;
                mContactPointTextView.setText(getContext().getString(R.string.two_factor_verify_identity_description, mPhoneNumber));
                break;
            case Email:
                mEmail = contactPoint;
                mContactPointTextView.setText(getContext().getString(R.string.two_factor_verify_identity_description, mEmail));
                mTipTextView.setVisibility(View.VISIBLE);
                break;
        }

        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        // 30 * 60 * 1000 = 1,800,000 ms, so the countdown lasts 30 minutes and ticks every 1000
        // ms.
        mCountDownTimer = new CountDownTimer(30 * 60 * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Remaining time is a duration, so format it without a time zone offset
                SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());
                // With UTC, new Date(125000) formats as "02:05", showing remaining minutes and
                // seconds.
                timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                // The remaining time is inserted into the timer string resource, and the result is
                // parsed as HTML in legacy mode, so any markup in the resource renders styled.
                String message = String.format(getContext().getString(R.string.two_factor_verify_identity_timer), timeFormat.format(new Date(millisUntilFinished)));
                mTimerTextView.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
            }

            // Nothing is done when the countdown expires.
            public void onFinish() {

            }
        }.start();
    }

    /**
     * The timer is set to null after cancelling, so a second call does nothing.
     */
    public void cancelTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    /**
     * Tell the workflow framework which input fields are required by this page.
     * Returns only mVerificationCodeEditText.
     */
    @Override
    protected ArrayList<View> getRequiredInputFields() {
        ArrayList<View> requiredInputFields = new ArrayList<>();
        requiredInputFields.add(mVerificationCodeEditText);
        return requiredInputFields;
    }

    @Override
    public ValidationResult validatePage() {
        // The superclass decides pass or fail from the required input fields; this override only
        // maps that result onto the page state.
        ValidationResult validationResult = super.validatePage();
        if (validationResult.mPassed) {
            setPageState(PageState.Complete);
        } else {
            setPageState(PageState.Incomplete);
        }
        return validationResult;
    }


    public void sendNewCode() {
        // The spinner shown here is hidden in the callback in both the success and the error
        // branch.
        requireWorkflowHost().showSpinner();
        // Clear verification code text box
        mVerificationCodeEditText.getText().clear();
        // Uses the static OrionApi.ticketId. mContactPointType is dereferenced, so a
        // NullPointerException results if setupLayout has not run yet.
        OrionApi.enableTwoFactorAuth(OrionApi.ticketId,mContactPointType.getContactPointType(), mContactPoint, new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult apiResult) {
                requireWorkflowHost().hideSpinner();
                if (apiResult.getConnectionError() == null) {
                    requireWorkflowHost().showInfoMessage(getContext().getString(R.string.sms_verification_code_page_send_new_code_success_title),
                            getContext().getString(R.string.two_factor_auth_code_page_send_new_code_success_message),
                            false);
                    // Rerunning setupLayout with the same values refreshes the description and
                    // restarts the timer at 30:00.
                    setupLayout(mContactPointType, mContactPoint);
                }else {
                    requireWorkflowHost().showErrorMessage(getContext().getString(R.string.dialog_title_we_are_sorry),
                            getContext().getString(R.string.shc_generic_server_error),
                            false,
                            SHCMessageDialog.DialogType.ErrorDialog);
                }
            }
        });
    }

    /**
     * Empties the code field without any server call.
     */
    public void clearCode() {
        mVerificationCodeEditText.getText().clear();
    }
}
