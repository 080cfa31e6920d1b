/*
 * Shows a fixed instructions step of the e-check-in workflow. The constructor inflates its layout
 * and tags the page with the instructions step ID. setupLayout then writes the given title and
 * subtitle into the embedded header, which hides the subtitle when it is empty.
 */
package org.lanvedor.myhealth.echeckin.pages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import epic.mychart.android.library.R;

import org.lanvedor.myhealth.workflowframework.ValidationResult;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;
import org.taltara.myhealth.orionapi.model.echeckin.OrionECheckinStatus;

/**
 * View for showing E Check In instructions page
 */
public class ECheckinInstructionsPage extends WorkflowPage {
    public ECheckinInstructionsPage(Context context, String pageId) {
        super(context);
        LayoutInflater layoutInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.echeckin_instructions_view, null);
        mPageId = pageId;
        this.setContentView(view);

        mPageType = OrionECheckinStatus.CheckinSteps.SHCECheckinInstructions.geteCheckInStepID();
    }

    public void setupLayout(String instructionsTitle, String moreInstructions) {
        ECheckinHeaderView headerView = (ECheckinHeaderView)findViewById(R.id.echeckin_header_view);
        headerView.setupView(instructionsTitle, moreInstructions);
    }

    @Override
    public ValidationResult validatePage() {
        // Returns an empty result without setting the page state, so this page never marks itself
        // Complete or Incomplete here.
        return new ValidationResult();
    }
}
