/*
 * Lists every scheduling ticket as a TicketsView and tracks a single selected ticket. setupLayout
 * decides once, from the decline reasons held by SchedulingDataManager, whether any row may offer
 * Decline. It then adds one row per ticket with this page as the click listener. onClick finds the
 * clicked row through the button's tag, resets the previous row's highlight, and records the
 * ticket and whether Decline was chosen. It then revalidates, and the page becomes complete as
 * soon as any ticket is selected.
 */
package org.lanvedor.myhealth.scheduling;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;

import epic.mychart.android.library.R;

import java.util.ArrayList;

import org.lanvedor.myhealth.workflowframework.ValidationResult;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;
import org.taltara.myhealth.orionapi.model.OrionProviderDepartment;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionAppointmentSchedulingTicket;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionTicketDeclineReasonCode;
import org.taltara.myhealth.orionapi.model.scheduling.ProviderDepartmentMapping;

/**
 * WorkflowPage that displays TicketViews
 */

public class TicketsWorkflowPage extends WorkflowPage implements View.OnClickListener {

    /**
     * Tickets in the order they are shown, one row each.
     */
    ArrayList<OrionAppointmentSchedulingTicket> mSchedulingTickets;
    OrionAppointmentSchedulingTicket mSelectedTicket;
    /**
     * Copied from the clicked row on each click, so it reflects only the most recent button
     * pressed.
     */
    private boolean proceedWithDeclineSelectedTicket = false;
    /**
     * Kept so that the next click can clear this row's highlight, leaving one row highlighted at a
     * time.
     */
    private TicketsView lastSelectedTicketsView;

    private LinearLayoutCompat mTicketsViewHolder;
    View mRootView;

    public TicketsWorkflowPage(Context context, String pageId) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootView = inflater.inflate(R.layout.schedule_tickets_view, null);
        mPageId = pageId;
        this.setContentView(mRootView);
        mPageType = ScheduleAppointmentPagesFlow.ScheduleAppointmentStep.SchedulingTickets.toString();
    }

    public void setupLayout(ArrayList<OrionAppointmentSchedulingTicket> schedulingTickets) {
        mSchedulingTickets = schedulingTickets;
        mTicketsViewHolder = (LinearLayoutCompat) findViewById(R.id.tickets_view_holder);

        // tickets can only be declined when decline reasons are available
        boolean canDeclineTicket = false;
        // One decline setting applies to every row. An absent or empty reason array hides Decline
        // on all tickets.
        OrionTicketDeclineReasonCode[] declineReasons = SchedulingDataManager.getInstance().getVisitSpecialties().getDeclineReasons();
        if (declineReasons != null && declineReasons.length != 0) {
            canDeclineTicket = true;
        }


        // Each row gets the same listener, so selection state lives here rather than in the rows.
        for (OrionAppointmentSchedulingTicket ticket : mSchedulingTickets) {
            TicketsView ticketsView = new TicketsView(getContext());
            ticketsView.setupLayout(getContext(), ticket, canDeclineTicket, this);
            mTicketsViewHolder.addView(ticketsView);
        }

    }

    public ArrayList<ProviderDepartmentMapping> getProviderDepartmentMappings() {
        ArrayList<ProviderDepartmentMapping> mapping = new ArrayList<>();
        // Needs a selected ticket, so call this only after a click has set mSelectedTicket. Each
        // mapping pairs a provider id with the id of the first Orion id entry of that provider's
        // department.
        OrionProviderDepartment[] providerDepartmentMapping = mSelectedTicket.getProviderDepartments();
        for (int i = 0; i < providerDepartmentMapping.length; i++) {
            mapping.add(new ProviderDepartmentMapping(providerDepartmentMapping[i].getOrionAppointmentProvider().getId(),
                    providerDepartmentMapping[i].getOrionAppointmentDepartment().getOrionIds()[0].getId()));
        }
        return mapping;
    }

    @Override
    public void onClick(View view) {
        // Both buttons of a row are tagged with the row itself, so the tag identifies the row
        // whichever button was pressed.
        TicketsView selectedTicketView = (TicketsView) view.getTag();
        if (lastSelectedTicketsView != null) {
            lastSelectedTicketsView.updateBackground(false);
        }
        lastSelectedTicketsView = selectedTicketView;
        mSelectedTicket = selectedTicketView.getSchedulingTicket();
        // Read after the row has updated its flags, because the row sets them before notifying
        // this listener.
        proceedWithDeclineSelectedTicket = selectedTicketView.isDeclineButtonClicked();
        validatePage();
    }

    @Override
    public ValidationResult validatePage() {
        ValidationResult validationResult = new ValidationResult();
        // The only rule for passing is that some ticket has been selected, whether it was
        // scheduled or declined.
        if (mSelectedTicket == null) {
            validationResult.mPassed = false;
        }

        if (validationResult.mPassed) {
            setPageState(PageState.Complete);
        } else {
            setPageState(PageState.Incomplete);
        }
        return validationResult;
    }


    public OrionAppointmentSchedulingTicket getSelectedTicket() {
        return mSelectedTicket;
    }

    public boolean isTicketDeclineClicked() {
        return proceedWithDeclineSelectedTicket;
    }
}
