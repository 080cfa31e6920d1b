/*
 * Displays the phone number and email passed to setupLayout and lets the user pick one through a
 * radio group as the destination for the login code. Each selection stores both the chosen channel
 * type and its contact value, then reruns validatePage. validatePage marks the page Complete only
 * once both are set. Callers read the choice through getSelectedContactPoint and getSelectedType.
 */
package org.lanvedor.myhealth.twofactorauth;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import epic.mychart.android.library.R;

import org.lanvedor.myhealth.workflowframework.ValidationResult;
import org.lanvedor.myhealth.workflowframework.WorkflowHost;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;

/**
 * The page to show user's contact info and allows them to choose which one to use to complete login
 */
public class TwoFactorContactSelectionPage extends WorkflowPage {

    private View mRootView;
    private RadioGroup mRadioGroup;
    private TextView mPhoneNumberView;
    private TextView mEmailView;
    private String mPhoneNumber;
    private String mEmail;
    private String mSelectedContactPoint;
    private ContactPointType mContactPointType;

    /**
     * Each constant carries the channel string, SMS or EMAIL, returned by getContactPointType.
     * These are the same strings the code verification page switches on as contact method types.
     */
    public enum ContactPointType {
        MobilePhone("SMS"),
        Email("EMAIL");

        private String contactPointType;

        ContactPointType(String contactPointType) {
            this.contactPointType = contactPointType;
        }

        public String getContactPointType() {
            return contactPointType;
        }
    }

    /**
     * public constructor for TwoFactorContactSelectionPage
     *
     * @param context      - The source activity context
     * @param pageName     - The name of the page shown in the title
     * @param workflowHost - The WorkflowHost controlling navigation
     */
    public TwoFactorContactSelectionPage(Context context, String pageName, WorkflowHost workflowHost) {
        super(context, pageName, workflowHost);

        setPageView();
    }

    @Override
    public void setPageView() {
        setContentView(mRootView = LayoutInflater.from(getContext()).inflate(R.layout.two_factor_contact_selection_page, this.getPageContainerLayout(), false));
        this.mRadioGroup = mRootView.findViewById(R.id.radio_group);
        mPhoneNumberView = mRootView.findViewById(R.id.text_view_phone_number);
        mEmailView = mRootView.findViewById(R.id.text_view_email);

        setListeners();
    }

    /**
     * Must run before the user picks an option. The listener copies mPhoneNumber or mEmail at
     * selection time, and a later call does not update an existing selection.
     */
    public void setupLayout(String phoneNumber, String email) {
        mPhoneNumber = phoneNumber;
        mEmail = email;
        mPhoneNumberView.setText(phoneNumber);
        mEmailView.setText(email);
    }

    public void setListeners() {
        mRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Any other checked id, such as -1 when the group is cleared, leaves the previous
            // choice in place, but validation still runs.
            if (checkedId == R.id.radio_button_text_message) {
                mContactPointType = ContactPointType.MobilePhone;
                mSelectedContactPoint = mPhoneNumber;
            } else if (checkedId == R.id.radio_button_email) {
                mContactPointType = ContactPointType.Email;
                mSelectedContactPoint = mEmail;
            }
            validatePage();
        });
    }

    @Override
    public ValidationResult validatePage() {
        ValidationResult result = super.validatePage();
        // A selection made before setupLayout stores a null contact point, which keeps the page
        // Incomplete.
        if(mContactPointType != null && mSelectedContactPoint != null){
            setPageState(PageState.Complete);
        } else {
            setPageState(PageState.Incomplete);
        }
        return result;
    }

    public String getSelectedContactPoint() {
        return mSelectedContactPoint;
    }

    public ContactPointType getSelectedType() {
        return mContactPointType;
    }
}
