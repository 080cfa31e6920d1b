package org.lanvedor.myhealth.twofactorauth;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import epic.mychart.android.library.R;

import org.lanvedor.myhealth.workflowframework.ValidationResult;
import org.lanvedor.myhealth.workflowframework.WorkflowHost;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;

/**
 * The intro page of the forced two factor enrollment workflow.
 */
public class TwoFactorForcedEnrollmentIntroPage extends WorkflowPage {

    private View mRootView;

    /**
     * public constructor for TwoFactorForcedEnrollmentIntroPage
     *
     * @param context      - The source activity context
     * @param pageName     - The name of the page shown in the title
     * @param workflowHost - The WorkflowHost controlling navigation
     */
    public TwoFactorForcedEnrollmentIntroPage(Context context, String pageName, WorkflowHost workflowHost) {
        super(context, pageName, workflowHost);

        setPageView();
    }

    @Override
    public void setPageView() {
        // This page has no inputs, so there are no listeners to attach.
        setContentView(mRootView = LayoutInflater.from(getContext()).inflate(R.layout.two_factor_forced_enrollment_intro_page, this.getPageContainerLayout(), false));
        TextView titleTextView = mRootView.findViewById(R.id.text_view_forced_enrollment_title);
        // The title is shown explicitly, whatever visibility the layout gives it.
        titleTextView.setVisibility(View.VISIBLE);
    }

    /**
     * set the page state to complete
     *
     * @return the validation result of the base page
     */
    @Override
    public ValidationResult validatePage() {
        ValidationResult result = super.validatePage();
        // With nothing to fill in, the continue button is always enabled.
        setPageState(PageState.Complete);
        return result;
    }

}
