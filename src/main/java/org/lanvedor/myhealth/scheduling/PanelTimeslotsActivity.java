package org.lanvedor.myhealth.scheduling;

import android.content.Intent;
import android.os.Bundle;

import epic.mychart.utilities.Constants;

import java.util.ArrayList;
import java.util.Arrays;

import org.lanvedor.myhealth.workflowframework.WorkflowActivity;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionPanelBundleComponentData;

/**
 * Runs the panel timeslot pages flow and returns the components with their selected slots to the
 * screen that launched it.
 */
public class PanelTimeslotsActivity extends WorkflowActivity {

    /* Variable to hold if timeslots get selected via cards or component flow. */
    private boolean isTimeslotsSelectionFlexible = false;

    /* Variable to hold if this is part of ticket scheduling or direct scheduling. */
    private boolean isTicketScheduling;

    /* Variable to hold if this is bundle appointment or just imported appointments. */
    private boolean isBundleAppointment;

    /** List of components and their scheduling data. */
    OrionPanelBundleComponentData[] panelData;

    /* Variable to hold scheduling index. */
    private String encryptedSchedulingIndex;

    /* Start Date for ticket scheduling. */
    private String ticketFromDate = "";

    /* End Date for ticket scheduling. */
    private String ticketToDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = getIntent();
        // These extra keys must match the ones PanelTimeslotsDecisionWorkflowPage puts when it
        // launches this activity.
        isTimeslotsSelectionFlexible = i.getBooleanExtra("TimeslotsSelectionFlexible", false);
        isTicketScheduling = i.getBooleanExtra("IsTicketScheduling", false);
        isBundleAppointment = i.getBooleanExtra("isBundleAppointment", false);

        // Get the panel components data received from previous screen.
        panelData = (OrionPanelBundleComponentData[]) i.getSerializableExtra("PanelComponentsData");
        // PanelComponentsData must be present, or Arrays.asList throws. The list holds the same
        // component objects as panelData, so slots set through the flow are what
        // workflowIsCompleted returns.
        ArrayList<OrionPanelBundleComponentData> panelComponentsList = new ArrayList<OrionPanelBundleComponentData>(Arrays.asList(panelData));

        // Get the encrypted scheduling index.
        encryptedSchedulingIndex = i.getStringExtra("SchedulingIndex");

        // A missing date extra keeps the empty-string default.
        if(i.hasExtra("TicketFromDate")) {
            ticketFromDate = i.getStringExtra("TicketFromDate");
        }

        if(i.hasExtra("TicketToDate")) {
            ticketToDate = i.getStringExtra("TicketToDate");
        }

        if(isTicketScheduling)  {
            this.setTitle("Invitations");
        }
        else  {
            this.setTitle("Make Appointment");
        }
        mPagesFlow = new PanelTimeslotsPagesFlow(this, isTimeslotsSelectionFlexible, panelComponentsList, encryptedSchedulingIndex,
                isTicketScheduling, isBundleAppointment, ticketFromDate, ticketToDate);
    }

    @Override
    public void doLoad() {
        // The base load runs only when the flow has no current page. Otherwise the data is just
        // marked ready.
        if (mPagesFlow.getCurrentPage() == null) {
            super.doLoad();
        } else {
            this.setDataIsReady(true);
        }
    }

    @Override
    public void workflowIsCompleted() {
        Intent resultIntent = new Intent();
        // Sends back the same array that was received, now carrying the slots chosen in the flow.
        resultIntent.putExtra("PanelComponentsWithSlots", panelData);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void cleanupOnCancel() {
        super.cleanupOnCancel();
        // Clear the selected slots for the panel components.
        for(OrionPanelBundleComponentData comp : panelData)  {
            comp.setSelectedTimeSlot(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode)  {
            // Only a result for REQUEST_CODE_TIMESLOT_FILTER with a TimeslotsFilter under
            // "FilterData" refreshes the page. Anything else is ignored.
            case Constants.REQUEST_CODE_TIMESLOT_FILTER:
                if (data != null) {
                    TimeslotsFilter timeslotsFilter = (TimeslotsFilter) data.getSerializableExtra("FilterData");
                    if(timeslotsFilter != null) {
                        // Update the new filter.
                        ((PanelTimeslotsPagesFlow)mPagesFlow).refreshTimeslotsPage(timeslotsFilter);
                    }
                }
                break;
            default:
                break;
        }
    }
}
