/*
 * Runs the invitation scheduling workflow. onCreate reads the tickets from the
 * SchedulingDataManager singleton, narrows them to one ticket matched by the ticket id or order id
 * in the launching intent, and hands the choice to a ScheduleAppointmentPagesFlow. Results from
 * child screens (panel time slots, insurance update, slot filter) are routed back into that flow.
 * When the flow ends, workflowIsCompleted reads the singleton's decline or review data to pick a
 * message. windowMessageDismissed then reads the same data again, resets it, and finishes with a
 * RESULT_OK intent carrying either the appointment CSN or a TicketDeclined flag, so the reset must
 * stay after the message is chosen.
 */
package org.lanvedor.myhealth.scheduling;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import epic.mychart.android.library.R;
import epic.mychart.utilities.Constants;

import java.util.ArrayList;
import java.util.Arrays;

import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.workflowframework.WorkflowActivity;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionAppointmentSchedulingTicket;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionPanelBundleComponentData;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionPanelBundleComponentReviewInfo;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionPanelBundleSchedulingReview;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionVisitSchedulingReview;

/**
 * Activity controlling all the activity to schedule an appointment based on invitation from the clinic
 */

public class TicketSchedulingActivity extends WorkflowActivity {

    /**
     * Intent extra keys: one opens a particular ticket, the other opens the ticket whose first
     * request id matches an order.
     */
    public static final String EXTRAS_SCHEDULING_TICKET_ID = "SchedulingTicketId";
    public static final String EXTRAS_SCHEDULING_ORDER_ID = "SchedulingOrderId";


    /**
     * Set when the ticket was found through the order id rather than the ticket id.
     */
    boolean isOrderedTestScheduling = false;


    /**
     * Registered as a field initializer so registration happens before the activity starts, as the
     * Activity Result API requires. The flow obtains it through getPanelTimeslotsResultLauncher.
     */
    private final ActivityResultLauncher<Intent> panelTimeslotsActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {

            Intent data = result.getData();

            // A result without data is ignored; otherwise the components with their chosen slots
            // are passed to the flow as a list.
            if (data != null) {
                OrionPanelBundleComponentData[] selectedPanelComponentsWithSlots = (OrionPanelBundleComponentData[]) data.getSerializableExtra("PanelComponentsWithSlots");

                ArrayList<OrionPanelBundleComponentData> panelComponentsArray = new ArrayList<> (Arrays.asList(selectedPanelComponentsWithSlots));

                ((ScheduleAppointmentPagesFlow)mPagesFlow).processPanelTimeslotsSelection(panelComponentsArray);
            }
        }
    });





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mWorkflowTitle = getString(R.string.invitations_title);

        OrionAppointmentSchedulingTicket[] ticketObjs = SchedulingDataManager.getInstance().getVisitSpecialties().getSchedulingTickets();

        // A null ticket array is replaced by an empty one, so the searches below and the
        // all-tickets fallback need no null checks.
        if (ticketObjs != null) {
            // restore data lost after DTS serialization
            for (OrionAppointmentSchedulingTicket ticket : ticketObjs) {
                ticket.restoreDataAfterDTS();
            }
        }
        else {
            ticketObjs = new OrionAppointmentSchedulingTicket[0];
        }

        // find out which ticket is open
        String respondingTicketId = getIntent().getStringExtra(EXTRAS_SCHEDULING_TICKET_ID);

        OrionAppointmentSchedulingTicket respondingTicket = null;
        if (!TextUtils.isEmpty(respondingTicketId)) {
            for (OrionAppointmentSchedulingTicket ticket : ticketObjs) {
                // The first ticket that reports itself active for the id wins.
                if (ticket.isTicketActive(respondingTicketId)) {
                    respondingTicket = ticket;
                    // no need to look for more
                    break;
                }
            }
        }

        String orderIdToSchedule = getIntent().getStringExtra(EXTRAS_SCHEDULING_ORDER_ID);

        // Runs after the ticket-id search, so an order match replaces a ticket found by id. Only
        // the first request id of each ticket is compared, and tickets with no request ids are
        // skipped.
        if (!TextUtils.isEmpty(orderIdToSchedule)) {
            // in case we are coming from order to schedule
            for (OrionAppointmentSchedulingTicket ticket : ticketObjs) {
                if (!ticket.getRequestIdList().isEmpty()) {
                    if (orderIdToSchedule.equals(ticket.getRequestIdList().get(0))) {
                        respondingTicket = ticket;
                        isOrderedTestScheduling = true;
                        break;
                    }
                }
            }
        }

        ArrayList<OrionAppointmentSchedulingTicket> ticketsChoice = new ArrayList<>();

        // With a match the flow gets that single ticket; otherwise it gets every loaded ticket,
        // possibly none.
        if (respondingTicket != null) {
            // schedule only the ticket from which we were called
            ticketsChoice.add(respondingTicket);
        }
        else {
            // if no particular ticket passed to show, just prepare all for scheduling
            ticketsChoice.addAll(Arrays.asList(ticketObjs));

        }


        // From here the flow owns the pages. Other methods reach it through mPagesFlow and cast it
        // to ScheduleAppointmentPagesFlow for the scheduling-specific calls.
        mPagesFlow = new ScheduleAppointmentPagesFlow(this, ticketsChoice);

    }

    @Override
    public void onBackPressed() {

        // flow will decide if it handles it or not
        boolean isHandled = mPagesFlow.onBackPressed();

        if (!isHandled) {
            if (mPagesFlow.getCurrentPageIndex() > 0) {
                hideKeyboard();
                mPagesFlow.reversePage();
            }
            else {
                super.onBackPressed();
            }
        }

    }

    @Override
    public void workflowIsCompleted() {

        // Decline attempts are checked first, so a decline never reaches the review branches
        // below.
        if (SchedulingDataManager.getInstance().isTriedToDecline()) {

            // check for success/failure
            if(SchedulingDataManager.getInstance().isTicketDeclined()) {
                showSuccessMessage("Invitation Declined", "If you need a new invitation, contact the clinic at 555-010-0199.", false);
            }
            else {
                showErrorMessage(getResources().getString(R.string.dialog_title_we_are_sorry), "This invitation cannot be declined at the moment. Please try again later", false, SHCMessageDialog.DialogType.ErrorDialog);
            }

        }
        else {
            if (!SchedulingDataManager.getInstance().isPanelBundleScheduling()) {
                OrionVisitSchedulingReview visitReviewData = SchedulingDataManager.getInstance().getVisitReviewData();

                // Missing review data is shown as a scheduling failure.
                if (visitReviewData == null) {
                    showErrorMessage(getResources().getString(R.string.dialog_title_we_are_sorry), getResources().getString(R.string.slotreview_schedulefailed), false, SHCMessageDialog.DialogType.ErrorDialog);
                } else {

                    // A successful review with a non-empty CSN gets the confirmed message. Any
                    // other review, successful without a CSN or unsuccessful, gets the success
                    // title with the not-confirmed text.
                    if (visitReviewData.getIsSuccessful() && !visitReviewData.getAppointmentCsn().equals("")) {
                        showSuccessMessage(getResources().getString(R.string.dialog_title_success), getResources().getString(R.string.shc_success_message), false);
                    } else {
                        showSuccessMessage(getResources().getString(R.string.dialog_title_success), getResources().getString(R.string.shc_notconfirmed_message), false);
                    }
                }
            }
            else {
                // handling the panel bundle
                // pick apart the panel bundle review data

                OrionPanelBundleSchedulingReview panelBundleReviewData = SchedulingDataManager.getInstance().getPanelBundleReviewData();

                if (panelBundleReviewData != null) {
                    // check for CSNs for all components
                    boolean hasControlNumbers = true;

                    // Every component must carry a non-empty CSN. For components A, B, C where B's
                    // CSN is empty, the loop stops at B and the error is shown even if the bundle
                    // reports success. An empty component list leaves the flag true, so the
                    // outcome then rests on getSuccessful alone.
                    for (OrionPanelBundleComponentReviewInfo componentReviewInfo : panelBundleReviewData.getComponentsReviewInfo()) {
                        if (TextUtils.isEmpty(componentReviewInfo.getAppointmentCsn())) {
                            hasControlNumbers = false;
                            break;
                        }
                    }

                    if (panelBundleReviewData.getSuccessful() && hasControlNumbers) {
                        showSuccessMessage(getResources().getString(R.string.dialog_title_success), getResources().getString(R.string.shc_success_message), false);
                    }
                    else {
                        showErrorMessage(getResources().getString(R.string.dialog_title_we_are_sorry), getResources().getString(R.string.slotreview_schedulefailed), true, SHCMessageDialog.DialogType.ErrorDialog);
                    }
                }
                else {
                    showErrorMessage(getResources().getString(R.string.dialog_title_we_are_sorry), getResources().getString(R.string.slotreview_schedulefailed), true, SHCMessageDialog.DialogType.ErrorDialog);

                }
            }



        }

    }

    @Override
    protected void windowMessageDismissed() {
        // An empty CSN selects the second return path below.
        String CSN = "";
        String arrivalTime = "";
        // All three flags are read before any reset, so the result reflects the attempt that just
        // finished.
        boolean panelBundleSchedulingant = SchedulingDataManager.getInstance().isPanelBundleScheduling();
        boolean triedDecline = SchedulingDataManager.getInstance().isTriedToDecline();
        boolean isDeclined = SchedulingDataManager.getInstance().isTicketDeclined();

        if(!triedDecline) {
            if(!panelBundleSchedulingant) {
                OrionVisitSchedulingReview visitReviewData = SchedulingDataManager.getInstance().getVisitReviewData();
                // The review is read out and then cleared, so a later workflow starts without
                // stale results. CSN and arrival time are kept only from a successful review.
                SchedulingDataManager.getInstance().resetReviewData();
                if (visitReviewData != null && visitReviewData.getIsSuccessful()) {
                    CSN = visitReviewData.getAppointmentCsn();
                    arrivalTime = visitReviewData.getArrivalTime();
                }
            }
            else {
                // for panel/bundle scheduling
                // it's a bit more complicated as the data is for multiple visits
                // so the CSN belongs to each visit
                OrionPanelBundleSchedulingReview panelBundleReviewData = SchedulingDataManager.getInstance().getPanelBundleReviewData();

                // The bundle review is read and cleared, but CSN stays empty, so this path always
                // returns through the TicketDeclined branch below.
                SchedulingDataManager.getInstance().resetReviewData();

                if (panelBundleReviewData != null && panelBundleReviewData.getSuccessful()) {
                    // no visit info is passed back for panel/bundle scheduling
                }

            }
        }
        else {
            // has to do the following after getting the messages above
            if(triedDecline) {
                // Decline state is cleared only here, after workflowIsCompleted has already used
                // it to pick its message.
                SchedulingDataManager.getInstance().resetTicketDeclineData();
            }
        }

        // A single-visit success with a CSN returns the CSN and arrival time. Every other outcome,
        // bundles and declines included, returns the TicketDeclined flag captured before the
        // reset.
        if (!TextUtils.isEmpty(CSN)) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("CSN", CSN);
            returnIntent.putExtra("appointmentTime", arrivalTime);
            // Both branches return RESULT_OK with RequestCode REQUEST_CODE_TICKET_SCHEDULING and
            // finish. The caller tells them apart by the CSN or TicketDeclined extra.
            returnIntent.putExtra("RequestCode", Constants.REQUEST_CODE_TICKET_SCHEDULING);
            setResult(RESULT_OK, returnIntent);
            finish();
        }
        else {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("RequestCode", Constants.REQUEST_CODE_TICKET_SCHEDULING);
            returnIntent.putExtra("TicketDeclined", isDeclined);
            setResult(RESULT_OK, returnIntent);
            finish();
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass handles the result first. Only the two request codes below are routed to
        // the flow; other codes and null data are ignored here.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case Constants.REQUEST_CODE_NEW_INSURANCE_UPDATE_STATUS:
                // from insurance activity
                if (data != null) {

                    // The flow refreshes the insurance page only when the insurance screen reports
                    // a successful update.
                    boolean success = data.getBooleanExtra("InsuranceUpdateStatus", false);

                    if (success) {
                    ((ScheduleAppointmentPagesFlow)mPagesFlow).refreshInsurancePage();
                    }
                }
                break;

            case Constants.REQUEST_CODE_TIMESLOT_FILTER:
                // from filter activity
                if (data != null) {
                    Log.d("TicketScheduling", " ****  TicketSchedulingActivity: in onActivityResult(), got filter data");
                    // The saved filter is passed straight to the flow, which reloads the time
                    // slots page with it.
                    TimeslotsFilter savedFilter = (TimeslotsFilter) data.getSerializableExtra("FilterData");
                    ((ScheduleAppointmentPagesFlow)mPagesFlow).refreshTimeslotsPage(savedFilter);
                }
                break;

        }

    }

    public ActivityResultLauncher<Intent> getPanelTimeslotsResultLauncher() {
        return panelTimeslotsActivityResultLauncher;
    }

}
