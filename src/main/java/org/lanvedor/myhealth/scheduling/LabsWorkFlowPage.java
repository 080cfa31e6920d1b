/*
 * A scheduling step where the patient picks lab tests from a list and can add extra tests as free
 * text on a separate screen. setupLayout adds one row per ordered test. Each row's changes call
 * validatePage, which concatenates every row's selection plus the manual text into a single
 * string. That string decides whether the page is complete, and getSelectedLabs returns it. The
 * manual text is opened for editing from the header and supplied back through
 * updateManualLabTests.
 */
package org.lanvedor.myhealth.scheduling;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;

import java.util.List;

import org.lanvedor.myhealth.labs.LabsItemView;
import org.lanvedor.myhealth.questionnaireviews.ValidationListener;
import org.lanvedor.myhealth.workflowframework.ValidationResult;
import org.lanvedor.myhealth.workflowframework.WorkflowActivity;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionOrderedLabTest;

/**
 * Workflow page for selecting lab tests
 */
public class LabsWorkFlowPage extends WorkflowPage
{
    /**
     * Kept so new rows and the manual-tests Intent can be built later; it must be a
     * WorkflowActivity for the header click to work.
     */
    private Context mContext;
    View mlabItemsView;
    /**
     * Result of the last validatePage run; empty until validation first happens.
     */
    String mFinalComments = "";
    /**
     * Current free-text manual tests, folded into every validation and passed to the manual-tests
     * screen for editing.
     */
    String mManualLabTests = "";
    TextView mAddManualTextView;

    public LabsWorkFlowPage(Context context, String pageId)
    {
        super(context);

        //Inflate the layout view
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent and then set as the page's content view, so later lookups go
        // through this view.
        mlabItemsView = inflater.inflate(R.layout.schedule_labs_view, null);

        mPageId = pageId;   // unique Id associated to this page.

        // set the content view to page
        setContentView(mlabItemsView);

        mPageType = ScheduleAppointmentPagesFlow.ScheduleAppointmentStep.Labs.toString();

        mContext = context;

        mAddManualTextView = (TextView) findViewById(R.id.labs_manual_test_header);
        mAddManualTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
               // Tapping the manual-tests header opens the separate entry screen.
               onAddManualLabsClicked();
            }
        });
    }

    /**
     * Set up the dynamic list of lab items
     */
    public void setupLayout(List<OrionOrderedLabTest> labTests)
    {
        // Set the main text
        if (labTests.isEmpty())
        {
            //If there are no lab tests then change the label to manually add them
            TextView textView = (TextView) findViewById(R.id.maintext);
            // An empty list only changes the heading text; the loop below simply adds no rows.
            textView.setText(R.string.titleLabTestsEmpty);
        }
        // For each lab test, create a row item on the page
        LinearLayout labsLinearLayout = (LinearLayout) mlabItemsView.findViewById(R.id.dynamic_labs_layout);
        // Each call appends rows and does not clear earlier ones, so calling it twice would show
        // duplicates.
        for (OrionOrderedLabTest labTest : labTests)
        {
            LabsItemView labsItemView = LabsItemView.buildLabsItemView(mContext, labTest);

            labsItemView.setValidationListener(new ValidationListener()
            {
                @Override
                public void validateOnInputChange()
                {
                    // Any change in a row re-runs validation, keeping the page state and
                    // getSelectedLabs current.
                    validatePage();
                }
            });

            labsLinearLayout.addView(labsItemView);
        }
    }

    /**
     * Validates the Page
     */
    @Override
    public ValidationResult validatePage()
    {
        // Reset first so a failed or partial run never leaves an older selection string behind.
        mFinalComments = "";
        ValidationResult validationResult = new ValidationResult();

        String finalString = "";
        LinearLayout labsLinearLayout = (LinearLayout) mlabItemsView.findViewById(R.id.dynamic_labs_layout);
        final int count = labsLinearLayout.getChildCount();
        for (int index = 0; index < count; index++)
        {
            // The cast assumes every child of the container is a LabsItemView, which holds as long
            // as setupLayout is the only thing adding children.
            LabsItemView labsItemView = (LabsItemView) labsLinearLayout.getChildAt(index);
            finalString += labsItemView.getSelectedLabInformation();
        }

        finalString +=mManualLabTests;

        mFinalComments = finalString;

        // Example: no row selected and no manual text gives "" and the page fails with the prompt
        // message. Any non-empty part from a row or the manual text passes.
        if(mFinalComments.isEmpty())
        {
            validationResult.mPassed = false;
            validationResult.mErrorMessage = "Please select test(s) to proceed.";
        }
        // mPassed is only ever cleared here, so on the passing path the ValidationResult's own
        // initial value decides the state.
        if (validationResult.mPassed)
        {
            setPageState(PageState.Complete);
        }
        else
        {
            setPageState(PageState.Incomplete);
        }

        return validationResult;
    }

    /*
    To show the manual tests if any
     */
    public void updateManualLabTests(String manualLabTests)
    {
        RelativeLayout manualLabTestsView = (RelativeLayout) findViewById(R.id.manual_labs_layout);

        // manualLabTests must not be null, since isEmpty is called on it directly.
        if(manualLabTests.isEmpty())
        {
            //If no manual tests, hide the area
            mManualLabTests="";
            manualLabTestsView.setVisibility(View.GONE);
        }
        else
        {
            //Set the tests and show them with Edit button
            manualLabTestsView.setVisibility(View.VISIBLE);

            TextView textView = (TextView) findViewById(R.id.manual_labs_comments);
            textView.setText(manualLabTests);

            mManualLabTests = manualLabTests;
            // Once manual tests exist the header reads as an edit action instead of an add action.
            mAddManualTextView.setText(getResources().getText(R.string.editTestsManually));
        }

        // Re-validates so the page state reflects the new manual text at once.
        validatePage();
    }

    /**
     * open another page to add manual labs
     */
    private void onAddManualLabsClicked()
    {
        Intent addLabsIntent = new Intent(mContext, AddManualTestsActivity.class);
        final String WORKFLOW_TITLE = "WORKFLOW_TITLE";
        addLabsIntent.putExtra(WORKFLOW_TITLE, "Add Tests Manually");
        final String MANUAL_LAB = "MANUAL_LAB_TESTS";
        addLabsIntent.putExtra(MANUAL_LAB, mManualLabTests);
        // The context must be a WorkflowActivity, or this cast throws; request code 1 identifies
        // this launch when a result comes back to that activity.
        final WorkflowActivity activity = (WorkflowActivity) mContext;
        activity.startActivityForResult(addLabsIntent, 1);
    }

    /**
     * Returns the string built by the most recent validatePage, not a fresh computation.
     */
    public String getSelectedLabs()
    {
        return mFinalComments;
    }
}
