/*
 * Hosts the appointment-scheduling workflow. onCreate reads the appointment CSN, the
 * health-reminder extras and a procedures flag from the launching intent, and builds a
 * ScheduleAppointmentPagesFlow that all later calls go through. Results from child screens, such
 * as lab tests, insurance updates, ticket scheduling, timeslot filters and panel timeslots, are
 * passed into that flow to refresh the matching page. When the workflow completes, review data
 * held by SchedulingDataManager selects a success, not-confirmed or error dialog, with separate
 * paths for single visits and panel bundles. After a success, dismissing the dialog resets that
 * shared data and then either opens the appointments screen or broadcasts the new CSN for a
 * procedure reschedule.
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.springboard.MainActivity;
import epic.mychart.utilities.Constants;

import java.util.ArrayList;
import java.util.Arrays;

import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.workflowframework.WorkflowActivity;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionPanelBundleComponentData;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionPanelBundleComponentReviewInfo;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionPanelBundleSchedulingReview;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionVisitSchedulingReview;

/***
 * Controller for scheduling an appointment.
 */
public class ScheduleAppointmentActivity extends WorkflowActivity{

    /**
     * Read from the "CSN" extra and may be null if the extra is absent. It is passed to the pages
     * flow and sent back as PreviousCSN when a procedure-linked appointment is rescheduled.
     */
    String apptCsn;
    /**
     * Defaults to false when the extra is missing. After a successful single-visit booking, it
     * selects a local broadcast instead of opening the appointments screen.
     */
    private boolean triggeredFromProcedures;

    public static final String EXTRAS_HM_REASON_FOR_VISIT_LINE = "health_reminder_reason_for_visit_line";
    public static final String EXTRAS_HM_REASON_FOR_VISIT_VALUE = "health_reminder_reason_for_visit_value";
    public static final String EXTRAS_HM_TOPIC_ID = "health_reminder_topic_id";

    /**
     * Registered as a field initializer so registration happens before the activity is started, as
     * AndroidX requires. Pages reach the launcher through getPanelTimeslotsResultLauncher.
     */
    private final ActivityResultLauncher<Intent> panelTimeslotsActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Pass the panel components with their selected timeslots on to the pages flow
                    Intent intent = result.getData();
                    // A result with no data intent, for example a cancelled screen, leaves the
                    // pages flow untouched.
                    if (intent != null) {
                        // The PanelComponentsWithSlots extra is read as an array of components and
                        // wrapped in an ArrayList before it is handed to the flow.
                        ArrayList<OrionPanelBundleComponentData> components = new ArrayList<>(
                                Arrays.asList(
                                        (OrionPanelBundleComponentData[])
                                                intent.getSerializableExtra("PanelComponentsWithSlots")));
                        ((ScheduleAppointmentPagesFlow) mPagesFlow)
                                .processPanelTimeslotsSelection(components);
                    }
                }
            });

    // lifecycle =====================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        apptCsn = intent.getStringExtra("CSN");
        String healthReminderReasonForVisitLine = intent.getStringExtra(EXTRAS_HM_REASON_FOR_VISIT_LINE);
        String healthReminderReasonForVisitValue = intent.getStringExtra(EXTRAS_HM_REASON_FOR_VISIT_VALUE);
        String healthReminderTopicId = intent.getStringExtra(EXTRAS_HM_TOPIC_ID);
        triggeredFromProcedures = intent.getBooleanExtra("ProcedureLinkedAppointmentReschedule", false);

        // Created after super.onCreate. Every later lifecycle, back and result handler in this
        // class uses mPagesFlow.
        mPagesFlow = new ScheduleAppointmentPagesFlow(this, apptCsn, healthReminderReasonForVisitLine,
                healthReminderReasonForVisitValue, healthReminderTopicId);


    }

    @Override
    protected void onResume(){
        super.onResume();

        // if current page is the Visit Type (aka Appointment Type) page,
        // then reload the Visit Types data to refresh the filters
        if (mPagesFlow.getCurrentPage() instanceof AppointmentTypeWorkflowPage){
            ((ScheduleAppointmentPagesFlow)mPagesFlow).refreshAppointmentTypePage();
        }
    }
    
    @Override
    public void onBackPressed() {
        // The flow gets the first chance to consume Back. Only if it declines does the activity
        // step back a page or fall through to the default behaviour.
        boolean isHandled = mPagesFlow.onBackPressed();
        if (!isHandled){
            // For example, at page index 2 Back hides the keyboard and returns to page 1, while at
            // index 0 it goes to the superclass handler.
            if ((mPagesFlow.getCurrentPageIndex() > 0)) {
                hideKeyboard();
                mPagesFlow.reversePage();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void workflowIsCompleted() {
    // This branch handles single-visit scheduling, and the else branch handles panel bundles.
    if (!SchedulingDataManager.getInstance().isPanelBundleScheduling()) {
        OrionVisitSchedulingReview reviewData = SchedulingDataManager.getInstance().getVisitReviewData();
        // With no review data, the booking is treated as failed and the error dialog is shown.
        if (reviewData == null) {
            this.showErrorMessage(getResources().getString(R.string.dialog_title_we_are_sorry), getResources().getString(R.string.slotreview_schedulefailed), true, SHCMessageDialog.DialogType.ErrorDialog);
        } else if (reviewData.getIsSuccessful() && !reviewData.getAppointmentCsn().equals("")) {
            this.showSuccessMessage(getResources().getString(R.string.dialog_title_success), getResources().getString(R.string.shc_success_message), false);
        } else {
            this.showSuccessMessage(getResources().getString(R.string.dialog_title_success), getResources().getString(R.string.shc_notconfirmed_message), true);
        }
    } else {

        OrionPanelBundleSchedulingReview reviewData = SchedulingDataManager.getInstance().getPanelBundleReviewData();
        // The booking is assumed successful until a component without a CSN is found; an empty
        // component array leaves this true.
        Boolean isSchedulingSuccessful = true;

        if (reviewData != null) {
            OrionPanelBundleComponentReviewInfo[] reviewArray = reviewData.getComponentsReviewInfo();
            for (OrionPanelBundleComponentReviewInfo reviewInfo : reviewArray) {
                if (TextUtils.isEmpty(reviewInfo.getAppointmentCsn())) {
                    isSchedulingSuccessful = false;
                    break;
                }
            }
            // Both the overall flag and a CSN on every component are required. Either failure,
            // like missing review data, shows the same error dialog.
            if (reviewData.getSuccessful() && isSchedulingSuccessful) {
                this.showSuccessMessage(getResources().getString(R.string.dialog_title_success), getResources().getString(R.string.shc_success_message), false);
            }
            else
                this.showErrorMessage(getResources().getString(R.string.dialog_title_we_are_sorry), getResources().getString(R.string.slotreview_schedulefailed), true, SHCMessageDialog.DialogType.ErrorDialog);
        }
            else
                this.showErrorMessage(getResources().getString(R.string.dialog_title_we_are_sorry), getResources().getString(R.string.slotreview_schedulefailed), true, SHCMessageDialog.DialogType.ErrorDialog);
    }
}


    @Override
    protected void windowMessageDismissed() {
        // Only a successful review leads anywhere. Otherwise, dismissing the dialog leaves the
        // user on the current page.
        if (!SchedulingDataManager.getInstance().isPanelBundleScheduling()) {
            // 	take us to the appointments
            OrionVisitSchedulingReview reviewData = SchedulingDataManager.getInstance().getVisitReviewData();
            // Only the success flag is checked here, so a not-confirmed booking with an empty CSN
            // also resets the data and leaves with that empty CSN.
            if (reviewData != null && reviewData.getIsSuccessful()) {
                // reviewData was read into a local variable before the reset, so the lines below
                // still use it.
                SchedulingDataManager.getInstance().resetData(); // cleanup the system
                if (!triggeredFromProcedures){
                    startActivity(MainActivity.makeAppointmentsIntent(this, reviewData.getAppointmentCsn()));
                    finish();
                } else{
                    // Sent through LocalBroadcastManager, so only receivers registered in this app
                    // process for this action get the new and previous CSN.
                    Intent intent = new Intent("org.lanvedor.myhealth.procedures.appt_rescheduled");
                    intent.putExtra("NewCSN", reviewData.getAppointmentCsn());
                    intent.putExtra("PreviousCSN", apptCsn);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    finish();
                }
            }
        }else{
            OrionPanelBundleSchedulingReview panelBundleReviewData = SchedulingDataManager.getInstance().getPanelBundleReviewData();
            // Uses the same two conditions as the panel-bundle branch of workflowIsCompleted, so
            // navigation happens only after the success dialog was shown.
            if (panelBundleReviewData != null && panelBundleReviewData.getSuccessful()
                    && allComponentsHaveCsn(panelBundleReviewData)) {
                SchedulingDataManager.getInstance().resetData(); // cleanup the system
                // Passes an empty CSN rather than the CSN of any single component.
                startActivity(MainActivity.makeAppointmentsIntent(this, ""));
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
           // Lab test selection. Only a RESULT_OK result passes the MANUAL_LAB_TESTS string to the
           // flow.
           case 1:
               if (resultCode == RESULT_OK) {
                   String labsIdsString = data.getStringExtra("MANUAL_LAB_TESTS");
                   // update data managers labs response immediately updates the labs page
                   ((ScheduleAppointmentPagesFlow)mPagesFlow).updateLabsPageTests(labsIdsString);
               }
               break;

           case Constants.REQUEST_CODE_NEW_INSURANCE_UPDATE_STATUS:
               if (data != null) {
                   boolean updateStatus = data.getBooleanExtra("InsuranceUpdateStatus", false);
                   // A missing extra defaults to false, so the insurance page is refreshed only
                   // when the child screen reports an update.
                   if (updateStatus)
                       ((ScheduleAppointmentPagesFlow)mPagesFlow).refreshInsurancePage();
               }
               break;

           case Constants.REQUEST_CODE_TICKET_SCHEDULING:
               if(data != null) {
                   // Opens the appointments screen for the returned CSN without finishing this
                   // activity.
                   startActivity(MainActivity.makeAppointmentsIntent(this, data.getStringExtra("CSN")));
               }
               break;

           case Constants.REQUEST_CODE_TIMESLOT_FILTER:
               if (data != null) {
                   Log.d("ScheduleAppointActivity", " ****  ScheduleAppointmentActivity: in onActivityResult(), got filter data");
                   // The FilterData extra is cast to TimeslotsFilter and passed to the flow to
                   // reload the timeslots page.
                   TimeslotsFilter filter = (TimeslotsFilter) data.getSerializableExtra("FilterData");
                   ((ScheduleAppointmentPagesFlow)mPagesFlow).refreshTimeslotsPage(filter);
               }
               break;
        }
    }

    /**
     * Returns true for an empty array and false at the first component whose CSN is null or empty.
     * For example, CSNs {"A1", ""} give false.
     */
    private boolean allComponentsHaveCsn(OrionPanelBundleSchedulingReview reviewData) {
        for (OrionPanelBundleComponentReviewInfo reviewInfo : reviewData.getComponentsReviewInfo()) {
            if (TextUtils.isEmpty(reviewInfo.getAppointmentCsn())) {
                return false;
            }
        }
        return true;
    }

    // Getters ===============

    public ActivityResultLauncher<Intent> getPanelTimeslotsResultLauncher() {
        // Lets pages launch the panel timeslot screen so that its result reaches the callback
        // registered above.
        return panelTimeslotsActivityResultLauncher;
    }
}
