/*
 * Sets up a one-page flow that lets the user pick which providers the time-slot filter keeps. The
 * constructor registers a single provider-selection page under a random ID and binds the hosting
 * context as the listener for flow events. When the flow moves to that page, the page is filled
 * from the shared filter before the hosting activity shows it. The current selection is read back
 * from that page, and completion is reported to the listener.
 */
package org.lanvedor.myhealth.scheduling;

import android.content.Context;

import java.util.ArrayList;
import java.util.UUID;

import org.lanvedor.myhealth.workflowframework.WorkflowActivity;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;
import org.lanvedor.myhealth.workflowframework.WorkflowPagesFlow;

/**
 * Flow Controller for Time Slots Filter Providers Flow.
 */
public class TimeSlotsFilterProvidersPageFlow extends WorkflowPagesFlow {

    /**
     * Set from the constructor's context, so a constructed flow always has a listener.
     */
    FlowEventsListener mListener;
    /**
     * Passed to the page each time it is shown, so the page reads the filter's current provider
     * state.
     */
    TimeslotsFilter mFilter;

    public TimeSlotsFilterProvidersPageFlow(Context context, TimeslotsFilter filter) {
        super(context, "Filter Providers");

        mFilter = filter;

        // A fresh random ID keys the page both in the page map and in the ordered ID list.
        String newPageID = UUID.randomUUID().toString();
        mWorkflowPages.put(newPageID, new TimeSlotsFilterProvidersWorkflowPage(context, newPageID));
        mPageIds.add(newPageID);

        // Register for callbacks when events occur in the flow
        if (context instanceof FlowEventsListener)
            mListener = (FlowEventsListener) context;
        else
            throw new RuntimeException(context.toString()
                + " must implement FlowEventsListener");
    }

    /**
     * Tells the hosting context that the flow has finished, and does nothing else.
     */
    @Override
    protected void completeFlow() {
        mListener.workflowIsCompleted();
    }

    /**
     * Casts toPage to the provider page and fills it from the filter before recording and
     * displaying it. mContext must be a WorkflowActivity.
     */
    @Override
    protected void tryToAdvancePage(WorkflowPage fromPage, WorkflowPage toPage) {
        TimeSlotsFilterProvidersWorkflowPage newPage = (TimeSlotsFilterProvidersWorkflowPage) toPage;
        newPage.setupLayout(mFilter);
        mCurrentPage = toPage;
        ((WorkflowActivity) mContext).setPageView(mCurrentPage);
    }

    /**
     * Reads from the page last set by tryToAdvancePage.
     */
    public ArrayList<String> getSelectedProviders() {
        return ((TimeSlotsFilterProvidersWorkflowPage)mCurrentPage).getSelectedProviders();
    }
}
