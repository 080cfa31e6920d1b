/*
 * Builds a workflow of timeslot-selection pages for a panel or bundle of appointment components
 * and moves the user between them. In flexible mode each component gets its own page; otherwise
 * one page covers all components. tryToAdvancePage sets up the next page from the component data
 * and scheduling options held in the fields. Each page then reports through its layout listener,
 * which either shows the page or raises an error dialog. The hosting context must supply the flow
 * events listener and must also be a WorkflowActivity, since pages are displayed through it.
 */
package org.lanvedor.myhealth.scheduling;

import android.content.Context;

import epic.mychart.android.library.R;

import java.util.ArrayList;
import java.util.UUID;

import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.workflowframework.SetupLayoutListener;
import org.lanvedor.myhealth.workflowframework.ValidationResult;
import org.lanvedor.myhealth.workflowframework.WorkflowActivity;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;
import org.lanvedor.myhealth.workflowframework.WorkflowPagesFlow;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionPanelBundleComponentData;

public class PanelTimeslotsPagesFlow extends WorkflowPagesFlow {

    /**
     * Chooses between one page per component and a single page for all components;
     * tryToAdvancePage reads it to decide how to set up the next page.
     */
    private boolean isTimeslotsSelectionFlexible;
    /**
     * Stays -1 until the first advance in flexible mode, then holds the component index given to
     * the page being set up.
     */
    int currentComponentIndex = -1;
    ArrayList<OrionPanelBundleComponentData> componentsData;
    String schedulingIndex;
    boolean isTicketScheduling;

    String ticketFromDate, ticketToDate;
    boolean isBundleAppointmentScheduling;

    public PanelTimeslotsPagesFlow(Context context, boolean multipleTimeslotsSelection,
        ArrayList<OrionPanelBundleComponentData> componentsData, String schedulingIndex,
        boolean isTicketScheduling, boolean isBundleAppointmentScheduling, String ticketFromDate,
        String ticketToDate) {
        super(context, "Panel Timeslots");

        this.isTimeslotsSelectionFlexible = multipleTimeslotsSelection;
        this.componentsData = componentsData;
        this.isTicketScheduling = isTicketScheduling;
        this.ticketFromDate = ticketFromDate;
        this.ticketToDate = ticketToDate;
        this.schedulingIndex = schedulingIndex;
        this.isBundleAppointmentScheduling = isBundleAppointmentScheduling;

        // One page is registered per component, so the page count equals componentsData.size().
        // Each page gets a random UUID id, which is added to both the page map and the ordered id
        // list.
        if(multipleTimeslotsSelection) {
            for(int i=0; i < componentsData.size(); i++) {
                final String pageId = UUID.randomUUID().toString();
                final TimeSlotsWorkflowPage timeSlotsPage = new TimeSlotsWorkflowPage(context, pageId);
                // A passed layout result makes this page current and shows it; a failed one shows
                // the page's error text in an error dialog instead.
                timeSlotsPage.setSetupLayoutListener(new SetupLayoutListener() {
                    @Override
                    public void onLayoutComplete(ValidationResult result) {
                        if(result.mPassed) {
                            setNextPage(timeSlotsPage);
                        }
                        else {
                            mListener.showErrorMessage(
                                    mContext.getResources().getString(R.string.dialog_title_we_are_sorry),
                                    result.mErrorMessage,
                                    true,
                                    SHCMessageDialog.DialogType.ErrorDialog);
                        }
                    }
                });

                mWorkflowPages.put(pageId, timeSlotsPage);
                mPageIds.add(pageId);
            }
        }
        else {
            // A single page is registered, so the base flow holds one page id.
            final String pageId = UUID.randomUUID().toString();
            final TimeSlotsWorkflowPage timeSlotsPageForCards = new TimeSlotsWorkflowPage(context, pageId);
            timeSlotsPageForCards.setSetupLayoutListener(new SetupLayoutListener() {
                @Override
                public void onLayoutComplete(ValidationResult result) {
                    if(result.mPassed) {
                        setNextPage(timeSlotsPageForCards);
                    }
                    else {
                        mListener.showErrorMessage(
                                mContext.getResources().getString(R.string.dialog_title_we_are_sorry),
                                result.mErrorMessage,
                                true,
                                SHCMessageDialog.DialogType.ErrorDialog);
                    }
                }
            });

            mWorkflowPages.put(pageId, timeSlotsPageForCards);
            mPageIds.add(pageId);
        }

        // The context must implement FlowEventsListener, or construction throws a
        // RuntimeException.
        if(context instanceof FlowEventsListener) {
            mListener = (FlowEventsListener) context;
        }
        else {
            throw new RuntimeException(context.toString()
                    + " must implement FlowResultListener");
        }
    }

    @Override
    protected void completeFlow() {
        mListener.workflowIsCompleted();
    }

    @Override
    protected void tryToAdvancePage(WorkflowPage currentPage, WorkflowPage nextPageToSetup) {

        // The single page is given all components with index -1 and the flexible flag set to
        // false.
        if(!isTimeslotsSelectionFlexible) {
            ((TimeSlotsWorkflowPage) nextPageToSetup)
                    .setupLayoutForMultiAppointments(componentsData, schedulingIndex, -1, false, isTicketScheduling, isBundleAppointmentScheduling, ticketFromDate, ticketToDate ,true);
        }
        else {
            // The first page starts at component 0. Each later page takes the previous page's
            // component index plus one, so leaving the page for component 1 sets up component 2.
            if (currentPage == null) {
                currentComponentIndex = 0;
            } else {
                currentComponentIndex = ((TimeSlotsWorkflowPage) currentPage).getPanelComponentIndex() + 1;
            }

            ((TimeSlotsWorkflowPage) nextPageToSetup)
                    .setupLayoutForMultiAppointments(componentsData, schedulingIndex, currentComponentIndex, true, isTicketScheduling,isBundleAppointmentScheduling,ticketFromDate, ticketToDate , true);
        }

    }

    /**
     * mCurrentPage is updated before the view changes, so refreshTimeslotsPage acts on the page
     * now on screen.
     */
    private void setNextPage(WorkflowPage page) {
        mCurrentPage = page;
        ((WorkflowActivity) mContext).setPageView(page);
    }

    public void refreshTimeslotsPage(TimeslotsFilter timeslotsFilter) {
        // Does nothing when the current page is not a timeslots page, including before any page
        // has been shown.
        if(mCurrentPage instanceof TimeSlotsWorkflowPage) {
            ((TimeSlotsWorkflowPage)mCurrentPage).refreshPage(timeslotsFilter);
        }
    }
}
