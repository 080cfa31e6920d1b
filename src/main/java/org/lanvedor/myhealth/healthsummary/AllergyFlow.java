package org.lanvedor.myhealth.healthsummary;

import android.content.Context;

import java.util.UUID;

import org.lanvedor.myhealth.echeckin.pages.ECheckinAllergiesPage;
import org.lanvedor.myhealth.workflowframework.WorkflowActivity;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;
import org.lanvedor.myhealth.workflowframework.WorkflowPagesFlow;

/**
 * Sub-Class of {@link WorkflowPagesFlow} to define the steps of the Allergies flow.<p>
 * Defines a default {@link org.lanvedor.myhealth.workflowframework.WorkflowPage} to open in this flow, i.e. Allergy Page.<p>
 */
public class AllergyFlow extends WorkflowPagesFlow
{
    private static final String TAG = "AllergyFlow";

    private FlowEventsListener mListener;

    /**
     * Constructs a new AllergyFlow object with a required {@link Context}.
     * @param context The {@link Context}, which must implement {@link FlowEventsListener}.
     */
    public AllergyFlow(Context context)
    {
        // The allergy page is created and registered before the listener check, so a bad context
        // still builds the page before the exception is thrown.
        super(context, "AllergyFlow");

        // Adds Allergy Page to start out.
        String allergyPageId = UUID.randomUUID().toString();
        // The random UUID is both the map key and the page's id. It must also be appended to
        // mPageIds so the two collections stay in step.
        mWorkflowPages.put(allergyPageId, new ECheckinAllergiesPage(mContext, allergyPageId, true));
        mPageIds.add(allergyPageId);

        // The check fails fast with a RuntimeException when the context does not implement
        // FlowEventsListener.
        if(!(context instanceof FlowEventsListener))
            throw new RuntimeException(context.toString() + " must implement SchedulingFlowResultListener");

        mListener = (FlowEventsListener) context;
    }

    /**
     * currentPage is ignored. Any nextPage that is not an ECheckinAllergiesPage causes a
     * ClassCastException in setupAllergiesPage.
     */
    @Override
    protected void tryToAdvancePage(WorkflowPage currentPage, WorkflowPage nextPage)
    {
        // Setups the Allergies Page.
        setupAllergiesPage(nextPage);
    }

    /**
     * Nothing is filed on completion. Filing happens in AllergyActivity.onDestroy().
     */
    @Override
    protected void completeFlow()
    {
    }

    private void setupAllergiesPage(WorkflowPage page)
    {
        // The order matters: the layout is set up, then the data is loaded, then the page is
        // shown.
        ECheckinAllergiesPage allergiesPage = (ECheckinAllergiesPage)page;

        allergiesPage.setupLayout();
        allergiesPage.doLoad();
        setNextPage(allergiesPage);
    }

    /**
     * Sets the Next page of this Workflow and displays it in the associated {@link WorkflowActivity}.
     * @param nextPage The {@link WorkflowPage} which needs to be set as the Next Page of this workflow.
     */
    private void setNextPage(WorkflowPage nextPage)
    {
        mCurrentPage = nextPage;

        // mContext must be a WorkflowActivity, or this cast throws.
        WorkflowActivity activity = (WorkflowActivity)mContext;
        activity.updateNavigationAndBottomButtonTitles();
        activity.setPageView(mCurrentPage);
    }

    public void refreshPendingAllergies()
    {
        // This reloads only when an allergies page is current. While mCurrentPage is still null,
        // nothing happens.
        if(mCurrentPage instanceof ECheckinAllergiesPage)
            ((ECheckinAllergiesPage)mCurrentPage).doLoad();
    }
}
