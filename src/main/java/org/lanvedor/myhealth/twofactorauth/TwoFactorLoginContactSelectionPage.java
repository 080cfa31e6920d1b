/*
 * Presents a workflow page where the user picks text message or email as the two-factor contact
 * method. Tapping either button records the matching enum value, re-validates so the page state
 * reads Complete, and asks the pages flow passed to the constructor to move on. Callers read the
 * choice back through getSelectedType. The learn-more link opens a details dialog through the
 * host's child fragment manager, so the host must be a TwoFactorAuthLoginFragment.
 */
package org.lanvedor.myhealth.twofactorauth;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import epic.mychart.android.library.R;

import org.lanvedor.myhealth.workflowframework.ValidationResult;
import org.lanvedor.myhealth.workflowframework.WorkflowHost;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;
import org.lanvedor.myhealth.workflowframework.WorkflowPagesFlow;

/**
 * Page for choosing a contact method for two-factor authentication during the login flow.
 */
public class TwoFactorLoginContactSelectionPage extends WorkflowPage {
    /**
     * Determines if the contact point is either a mobile phone (SMS) or an email (Email)
     */
    public enum ContactPointType {
        /**
         * The string each constant carries is what getContactPointType returns, and it differs
         * from the constant's own name, for example MobilePhone yields "SMS".
         */
        MobilePhone("SMS"),
        Email("EMAIL");

        ContactPointType(String contactPointType) {
            this.contactPointType = contactPointType;
        }

        private String contactPointType;

        public String getContactPointType() {
            return contactPointType;
        }
    }

    private View mRootView;
    private Button mTextMessageButton;
    private Button mEmailButton;
    private TextView mLearnMore;

    private ContactPointType mContactPointType;
    private WorkflowPagesFlow mWorkflowPagesFlow;

    public TwoFactorLoginContactSelectionPage(Context context, String pageId, WorkflowHost workflowHost, WorkflowPagesFlow workflowPagesFlow) {
        super(context, pageId, workflowHost);

        // The listeners wired up inside setPageView read mWorkflowPagesFlow only when a button is
        // clicked, so assigning the field afterwards works as long as no click happens during
        // construction.
        setPageView();
        mWorkflowPagesFlow = workflowPagesFlow;
    }

    @Override
    public void setPageView() {
        mRootView = LayoutInflater.from(getContext())
                .inflate(R.layout.two_factor_login_contact_selection_page, getPageContainerLayout(), false);
        setContentView(mRootView);

        mTextMessageButton = mRootView.findViewById(R.id.button_text_message);
        mEmailButton = mRootView.findViewById(R.id.button_email);
        mLearnMore = findViewById(R.id.two_factor_auth_setting_learn_more);

        setListeners();
    }

    /**
     * Hides the navigation buttons because on this page moving forward happens only through the
     * two choice buttons' listeners.
     */
    public void setupLayout() {
        setNavigationButtonVisibility(false);
    }

    public void setListeners() {
        mTextMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContactPointType = ContactPointType.MobilePhone;
                // Validation runs before advancePage so the page state already reads Complete by
                // the time the flow is asked to move.
                validatePage();
                mWorkflowPagesFlow.advancePage();
            }
        });

        mEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContactPointType = ContactPointType.Email;
                validatePage();
                mWorkflowPagesFlow.advancePage();
            }
        });

        mLearnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Open a pop up dialog with the two-factor authentication details
                FragmentManager fragmentManager = ((TwoFactorAuthLoginFragment)getWorkflowHost()).getChildFragmentManager();
                TwoFactorAuthDetailsFragment twoFactorAuthDetailsFragment = new TwoFactorAuthDetailsFragment();
                twoFactorAuthDetailsFragment.show(fragmentManager, "twoFactorAuthDetailsFragment");

            }
        });

    }
    
    @Override
    public ValidationResult validatePage() {
        // The superclass result is returned unchanged; this override only sets the page state,
        // which is Incomplete while no type has been chosen and Complete after either button was
        // tapped.
        ValidationResult validationResult = super.validatePage();

        if(mContactPointType != null) {
            setPageState(PageState.Complete);
        } else {
            setPageState(PageState.Incomplete);
        }

        return validationResult;
    }

    /**
     * Returns null until one of the two choice buttons has been clicked.
     */
    public ContactPointType getSelectedType() {
        return mContactPointType;
    }
}
