/*
 * Drives a one-page filter workflow. The constructor registers a single
 * TimeSlotsFilterWorkflowPage under a random id, and advancing to that page sets it up with the
 * filter and shows it in the hosting activity. Completion is reported to the context through
 * FlowEventsListener.
 */
package org.lanvedor.myhealth.scheduling;

import android.content.Context;

import java.util.ArrayList;
import java.util.UUID;

import org.lanvedor.myhealth.workflowframework.WorkflowActivity;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;
import org.lanvedor.myhealth.workflowframework.WorkflowPagesFlow;

public class TimeSlotsFilterPageFlow extends WorkflowPagesFlow {

    TimeslotsFilter mFilter;
    FlowEventsListener mListener;

    public TimeSlotsFilterPageFlow(Context context, TimeslotsFilter filter) {

        super(context, "Filter Timeslots");

        // The same filter object is handed to the page when it is set up in tryToAdvancePage.
        mFilter = filter;

        // Setup list workflow page.
        String firstPageId = UUID.randomUUID().toString();
        TimeSlotsFilterWorkflowPage firstPage = new TimeSlotsFilterWorkflowPage(context, firstPageId);

        mWorkflowPages.put(firstPageId, firstPage);
        mPageIds.add(firstPageId);

        // The context must implement FlowEventsListener, otherwise the constructor throws a
        // RuntimeException after the page has already been registered.
        if(!(context instanceof FlowEventsListener)){
            throw new RuntimeException(context.toString() + " must implement FlowEventsListener");
        }

        mListener = (FlowEventsListener) context;

    }

    @Override
    protected void completeFlow() {

        mListener.workflowIsCompleted();
    }

    @Override
    protected void tryToAdvancePage(WorkflowPage lastPage, WorkflowPage pageToAdvance) {


        // Setup the page and prepare for display.
        TimeSlotsFilterWorkflowPage filterPage = (TimeSlotsFilterWorkflowPage)pageToAdvance;
        filterPage.setupLayout(mFilter);

        // mCurrentPage is the page that refreshFilterPageWithProviders later updates.
        mCurrentPage = pageToAdvance;
        // Display the filter page
        WorkflowActivity activity = (WorkflowActivity) mContext;
        // The context is cast to WorkflowActivity here, so the flow also needs an activity
        // context.
        activity.setPageView(mCurrentPage);
        activity.setDataIsReady(true);
    }

    /**
     * Passes the chosen provider list, or null after a cancel, to the current filter page.
     */
    public void refreshFilterPageWithProviders(ArrayList<String> selectedProviders){

        TimeSlotsFilterWorkflowPage pageToBeRefreshed = (TimeSlotsFilterWorkflowPage)mCurrentPage;
        pageToBeRefreshed.updateFilterWithProviders(selectedProviders);
    }

}
