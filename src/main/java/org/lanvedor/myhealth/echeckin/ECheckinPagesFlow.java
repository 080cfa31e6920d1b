/*
 * Builds and drives the eCheckin wizard as a sequence of pages. The constructor puts an
 * instructions page first, then one page per appointment step whose status is not started or in
 * progress. Each page is stored in mWorkflowPages under a random UUID, and mPageIds holds the page
 * order. When the user leaves a data page, the flow saves its data through OrionApi and then calls
 * updateECheckinStatus, whose callback loads the next page with setupDestinationPage or reports
 * completion to mListener. Loading a page fetches its data, fills its layout, makes it current
 * through setNextPage and moves the progress indicator. State shared across these asynchronous
 * callbacks includes mCurrentPage, the page collections, savedCardsData and stepsIncludedInFlow.
 */
package org.lanvedor.myhealth.echeckin;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import epic.mychart.android.library.R;
import epic.mychart.appointments.Appointment;
import epic.mychart.billing.CreditCard;
import epic.mychart.customactivities.MyChartActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvedor.myhealth.SHCVersionUtil;
import org.lanvedor.myhealth.echeckin.pages.ECheckinAllergiesPage;
import org.lanvedor.myhealth.echeckin.pages.ECheckinCopayPage;
import org.lanvedor.myhealth.echeckin.pages.ECheckinDemographicsPage;
import org.lanvedor.myhealth.echeckin.pages.ECheckinDocumentsPage;
import org.lanvedor.myhealth.echeckin.pages.ECheckinInstructionsPage;
import org.lanvedor.myhealth.echeckin.pages.ECheckinInsurancePage;
import org.lanvedor.myhealth.echeckin.pages.ECheckinMedicationsPage;
import org.lanvedor.myhealth.echeckin.pages.ECheckinQuestionnairePage;
import org.lanvedor.myhealth.esignature.DocumentsManager;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.model.MyHealthDebugLog;
import org.lanvedor.myhealth.utilities.OrionEpicObjectMappingUtil;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.lanvedor.myhealth.workflowframework.WorkflowActivity;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;
import org.lanvedor.myhealth.workflowframework.WorkflowPagesFlow;
import org.taltara.myhealth.orionapi.SHCLog;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.taltara.myhealth.orionapi.api.OrionLogEventType;
import org.taltara.myhealth.orionapi.model.OrionAppointment;
import org.taltara.myhealth.orionapi.model.OrionDemographicChoices;
import org.taltara.myhealth.orionapi.model.OrionPatientPhone;
import org.taltara.myhealth.orionapi.model.billing.OrionCreditCard;
import org.taltara.myhealth.orionapi.model.billing.OrionNewCreditCard;
import org.taltara.myhealth.orionapi.model.billing.OrionPostPaymentResponse;
import org.taltara.myhealth.orionapi.model.billing.OrionSavedPaymentMethod;
import org.taltara.myhealth.orionapi.model.billing.PaymentBankAccount;
import org.taltara.myhealth.orionapi.model.echeckin.OrionECheckinDemographicsResponseWrapper;
import org.taltara.myhealth.orionapi.model.echeckin.OrionECheckinInsuranceCoverages;
import org.taltara.myhealth.orionapi.model.echeckin.OrionECheckinStatus;
import org.taltara.myhealth.orionapi.model.echeckin.OrionECheckinStatus.CheckinStatus;
import org.taltara.myhealth.orionapi.model.echeckin.OrionECheckinStatus.CheckinSteps;
import org.taltara.myhealth.orionapi.model.echeckin.OrionECheckinStepStatus;
import org.taltara.myhealth.orionapi.model.echeckin.OrionESignatureDocument;
import org.taltara.myhealth.orionapi.model.echeckin.OrionPatientDemographics;
import org.taltara.myhealth.orionapi.model.medications_pharmacies.OrionPatientMedicationsAndPharmacies;
import org.taltara.myhealth.orionapi.model.medications_pharmacies.OrionPharmacy;

/**
 * Relies on the inherited mWorkflowPages map, the mPageIds order list, mCurrentPage and mContext.
 * mContext is cast to WorkflowActivity, ECheckinActivity and MyChartActivity in various places, so
 * the hosting context must be all of these as well as a FlowEventsListener.
 */
public class ECheckinPagesFlow extends WorkflowPagesFlow {
    /**
     * Receives spinner, error dialog and completion calls from every asynchronous callback in this
     * flow. It is the same object as the hosting context and is assigned once, in the constructor.
     */
    private final FlowEventsListener mListener;
    private static final String TAG = "ECheckinPagesFlow";
    /**
     * Human-readable labels appended in the order pages are built. Only addStepToFlow appends to
     * this list. Every analytics event sends the whole list under the "steps" key.
     */
    private ArrayList<String> stepsIncludedInFlow = new ArrayList<>(); // keeps track of steps included in the associated workflow for splunk logs
    /**
     * Written by setupCopayPage and refreshCopayPageWithGetSavedCards when a saved-methods fetch
     * succeeds. Both payment senders read getPaymentData() from it, so a payment depends on one of
     * those fetches having succeeded earlier in the flow.
     */
    OrionSavedPaymentMethod savedCardsData;

    /**
     * Construction order matters: the instructions page is added first so it sits at index 0 of
     * mPageIds. getInstructionsInfoText and setupInstructionsPage both rely on that, treating
     * indexes from 1 upward as the remaining steps.
     */
    public ECheckinPagesFlow(Context context) {
        super(context, "eCheckinFlow");
        // Loop through echeckin steps and add them to the flow
        String flowIntroPageID = UUID.randomUUID().toString();
        // Page ids are random UUIDs, so a page is found only through mPageIds or through the id
        // the page itself carries, never by a fixed key.
        mWorkflowPages.put(flowIntroPageID, new ECheckinInstructionsPage(context, flowIntroPageID));
        mPageIds.add(flowIntroPageID);
        // The appointment comes from the ECheckinEngine singleton, so the engine must already hold
        // the loaded appointment before this flow is built.
        OrionAppointment orionAppointment = ECheckinEngine.getCheckinEngineInstance().getOrionAppointment();

        // Pages are appended in the order the server lists the steps, so the wizard order follows
        // the server order rather than the step numbers.
        for(OrionECheckinStepStatus eCheckinStep : orionAppointment.getOrionEcheckinSteps()) {
            if(includeStepInFlow(eCheckinStep.getStatus())) {
                addStepToFlow(eCheckinStep);
            }
        }

        // This check runs after the pages are built. A context that is not a FlowEventsListener
        // therefore fails with a RuntimeException only at the end of construction, and no flow
        // object is returned.
        if (!(context instanceof FlowEventsListener)) {
            throw new RuntimeException(context.toString() + " must implement SchedulingFlowResultListener");
        }
        mListener = (FlowEventsListener) context;
    }

    /**
     * Maps a step id string to a page type. An id outside "1" to "7" adds no page and no label.
     * Steps "4" and "5" are added only when the mobile config's getEnhanceECheckin() is true. For
     * example, step "4" with that flag false leaves mPageIds and stepsIncludedInFlow unchanged.
     * The page id is generated before the switch, so an unused id is simply discarded.
     */
    private void addStepToFlow(OrionECheckinStepStatus eCheckInStep) {
        String pageId = UUID.randomUUID().toString();
        switch (eCheckInStep.getStep()) {
            case "1":
                mWorkflowPages.put(pageId, new ECheckinCopayPage(mContext, pageId));
                mPageIds.add(pageId);
                stepsIncludedInFlow.add("Copay");
                break;
            case "2":
                mWorkflowPages.put(pageId, new ECheckinDemographicsPage(mContext, pageId));
                mPageIds.add(pageId);
                stepsIncludedInFlow.add("Personal Information");
                break;
            case "3":
                mWorkflowPages.put(pageId, new ECheckinInsurancePage(mContext, pageId, ECheckinInsurancePage.InsuranceMode.ECHECKIN_MODE));
                mPageIds.add(pageId);
                stepsIncludedInFlow.add("Insurance");
                break;
            case "4":
                if (SHCVersionUtil.getInstance().getMobileConfig().getEnhanceECheckin()) {
                    mWorkflowPages.put(pageId, new ECheckinMedicationsPage(mContext, pageId));
                    mPageIds.add(pageId);
                    stepsIncludedInFlow.add("Medicines");
                }
                break;
            case "5":
                if (SHCVersionUtil.getInstance().getMobileConfig().getEnhanceECheckin()) {
                    mWorkflowPages.put(pageId, new ECheckinAllergiesPage(mContext, pageId, false));
                    mPageIds.add(pageId);
                    stepsIncludedInFlow.add("Allergies");
                }
                break;
            case "6":
                ECheckinQuestionnairePage questionnairePage = new ECheckinQuestionnairePage(mContext, pageId);
                // The questionnaire page is given the activity's result registry, with the
                // activity as the second argument. This needs mContext to be a MyChartActivity, or
                // the cast throws ClassCastException here during construction.
                questionnairePage.registerUploadImageResultLauncher(((MyChartActivity) mContext).getActivityResultRegistry(), ((MyChartActivity) mContext));
                mWorkflowPages.put(pageId, questionnairePage);
                mPageIds.add(pageId);
                stepsIncludedInFlow.add("Questionnaires");
                break;
            case "7":
                mWorkflowPages.put(pageId, new ECheckinDocumentsPage(mContext, pageId));
                mPageIds.add(pageId);
                stepsIncludedInFlow.add("Documents");
                break;
        }
    }

    /**
     * Helper method to check eCheckStatus. we include the steps not completed and in-progress.
     * @param status eCheckinStatus
     * @return true/false if we should include the step in the flow.
     */
    private boolean includeStepInFlow(String status) {
        // Matches case-insensitively against the in-progress and not-started status strings, so
        // completed steps and any other status are left out. The status is the receiver of
        // equalsIgnoreCase, so a null status throws NullPointerException instead of returning
        // false.
        return (status.equalsIgnoreCase(OrionECheckinStatus.CheckinStatus.SHCECheckInStatusInProgress.geteCheckinStatus()) ||
                status.equalsIgnoreCase(OrionECheckinStatus.CheckinStatus.SHCECheckInStatusNotStarted.geteCheckinStatus()));
    }

    /**
     * Returns the info text string on the instructions page for each workflow
     * @return the info text string on the instructions page for each workflow
     */
    private String getInstructionsInfoText() {
        // Instructions page
        StringBuilder instructionsText = new StringBuilder("To eCheck-in, please confirm your ");

        // there is only one remaining step which is instructions page
        if (mPageIds.size() == 1) {
            // mPageIds still contains the instructions page at index 0, so a size of 1 means no
            // step pages remain and the all-done text replaces the prefix completely.
            instructionsText = new StringBuilder(mContext.getResources().getString(R.string.shc_echeckinAllStepDone));
        } else if (mPageIds.size() == 2) {
            // With a size of 2, index 1 is the only remaining step and the sentence names just
            // that one.
            WorkflowPage nextPage = mWorkflowPages.get(mPageIds.get(1));
            // The "complete" wording is used only when a questionnaire is the single remaining
            // step. When there are several steps, the "confirm" prefix is kept even if a
            // questionnaire is among them.
            if (nextPage.equalsPageType(CheckinSteps.SHCECheckInQuestionnaires)) {
                instructionsText = new StringBuilder("To eCheck-in, please complete your ");
            }
            // The step name comes from CheckinSteps.translatePageType and is lower-cased before
            // the closing period is added.
            instructionsText.append(CheckinSteps.translatePageType(nextPage.getPageType()).toLowerCase()).append(".");
        } else { // there is at least two WorkflowPages left on the flow
            // create the info text based on the remaining steps
            for (int i = 1; i < mPageIds.size(); i++) {
                // Builds a list of names in which i == 1 adds the bare name, middle indexes add ",
                // name" and the last index adds " and name.". With four ids (instructions, A, B,
                // C) this gives "...your a, b and c." With three ids it gives "...your a and b.",
                // because i == 1 is handled first and i == 2 is the last index.
                WorkflowPage wfPage = mWorkflowPages.get(mPageIds.get(i));
                // if it is the last step,
                if (i == mPageIds.size() - 1) {
                    // The last-index test comes before the i == 1 test. At the size of 3 or more
                    // reached here, index 1 is never the last index, so the first name never gets
                    // " and " in front of it.
                    instructionsText.append(" and ").append(CheckinSteps.translatePageType(wfPage.getPageType()).toLowerCase()).append(".");
                } else if (i == 1) {  // if it is the first step
                    instructionsText.append(CheckinSteps.translatePageType(wfPage.getPageType()).toLowerCase());
                } else {
                    instructionsText.append(", ").append(CheckinSteps.translatePageType(wfPage.getPageType()).toLowerCase());
                }
            }
        }
        // The caller passes this text straight to ECheckinInstructionsPage.setupLayout.
        return instructionsText.toString();
    }

    // Moving to or away from the instructions page only sets up the next page.
    // Otherwise the current page is updated and we advance to the next page.
    @Override
    protected void tryToAdvancePage(WorkflowPage currentPage, final WorkflowPage nextPage) {
        // A null currentPage means the flow is just starting. When the first page to show is the
        // instructions page, or when the user is leaving the instructions page, there is no
        // entered data to save, so the destination is loaded directly.
        if ((currentPage == null && nextPage.equalsPageType(CheckinSteps.SHCECheckinInstructions)) ||
                (currentPage != null && currentPage.equalsPageType(CheckinSteps.SHCECheckinInstructions))) {
            // setupDestinationPage fetches the destination's data and makes it current only after
            // that load succeeds.
            setupDestinationPage(nextPage);
        } else {
            // For data pages the save comes first. The destination is loaded only from inside the
            // status-update callback, so a failed save leaves the user on the current page.
            updateDataAndSetupNextPage(currentPage, nextPage);
        }
    }

    /**
     * Every page setup method calls this only on its success path, so mCurrentPage still points at
     * the page being left while a save or load is pending or has failed. Error logs that read
     * mCurrentPage rely on this.
     */
    private void setNextPage(WorkflowPage destinationPage) {
        // mCurrentPage is assigned before the activity is asked to refresh its titles and view, so
        // the new page is already current when the activity refreshes.
        mCurrentPage = destinationPage;
        ((WorkflowActivity) mContext).updateNavigationAndBottomButtonTitles();
        ((WorkflowActivity) mContext).setPageView(destinationPage);
    }

    // For the last step, current page is updated and flow is completed
    @Override
    protected void completeFlow() {
        if (mCurrentPage == null || mCurrentPage instanceof ECheckinInstructionsPage) {
            // Reached when the last remaining page is the instructions page, meaning every step
            // has already been saved. The call passes the signing-documents step id with no
            // destination, so the overall status sent is completed and the callback calls
            // workflowIsCompleted.
            updateECheckinStatus(CheckinSteps.SHCECheckInSigningDocuments.geteCheckInStepID(), CheckinStatus.SHCECheckInStatusCompleted.geteCheckinStatus(), null);
        } else {
            // Passing a null destination makes the save path finish through updateECheckinStatus
            // with an overall completed status and then call mListener.workflowIsCompleted().
            updateDataAndSetupNextPage(mCurrentPage, null);
        }

        // The completion event is built and sent right away, without waiting for the asynchronous
        // save or status update started above to return.
        HashMap<String, Object> eventAttributes = new HashMap<>();
        // csn comes from the engine's appointment object. logTimeStamp is epoch milliseconds sent
        // as a string.
        eventAttributes.put("csn", ECheckinEngine.getCheckinEngineInstance().getEpicAppointment().getCSN());
        eventAttributes.put("logTimeStamp", Long.toString(Calendar.getInstance().getTimeInMillis()));
        // isSubject is true whenever a relationship id is currently set, meaning a non-empty
        // string.
        eventAttributes.put("isSubject", !TextUtils.isEmpty(SHCMiscUtilities.getCurrentUserRelationshipId()));
        // includes all available features associated with an eCheckin Flow
        eventAttributes.put("steps", stepsIncludedInFlow);
        // A fixed "completed" overall status marks this event as the final one of the flow.
        eventAttributes.put("overallStatus", "completed");

        // A null completion handler means the result of the log call is ignored.
        OrionApi.logEvent(OrionLogEventType.E_CHECK_IN, eventAttributes, null);
    }

    // This method is called whenever a eCheckin workflow page is reviewed to advance in the flow
    private void setupDestinationPage(WorkflowPage destinationPage) {
        if (destinationPage.equalsPageType(CheckinSteps.SHCECheckinInstructions)) {
            // The instructions page is told it is the last step when mPageIds holds only itself,
            // which switches its button to the done title.
            setupInstructionsPage(destinationPage, (mPageIds.size() == 1));
        } else {
            // Exactly one setup method runs per page type. A page type that matches none of these
            // branches loads nothing, but the load_page event below is still sent.
            if (destinationPage.equalsPageType(CheckinSteps.SHCECheckInDemographics)) {
                setupDemographicsPage(destinationPage);
            } else if (destinationPage.equalsPageType(CheckinSteps.SHCECheckInInsurance)) {
                setupInsurancePage(destinationPage);
            } else if (destinationPage.equalsPageType(CheckinSteps.SHCECheckInCopay)) {
                setupCopayPage(destinationPage);
            } else if (destinationPage.equalsPageType(CheckinSteps.SHCECheckInSigningDocuments)) {
                setupDocumentsPage(destinationPage);
            } else if (destinationPage.equalsPageType(CheckinSteps.SHCECheckInMedications)) {
                setupMedicationsPage(destinationPage);
            } else if (destinationPage.equalsPageType(CheckinSteps.SHCECheckInAllergies)) {
                setupAllergiesPage(destinationPage);
            } else if (destinationPage.equalsPageType(CheckinSteps.SHCECheckInQuestionnaires)) {
                setupQuestionnairesPage(destinationPage);
            }

            // This event is sent as soon as the load is dispatched. It does not wait for the
            // page's data fetch, so it is logged even if that fetch later fails.
            HashMap<String, Object> eventAttributes = new HashMap<>();
            eventAttributes.put("csn", ECheckinEngine.getCheckinEngineInstance().getEpicAppointment().getCSN());
            eventAttributes.put("logTimeStamp", Long.toString(Calendar.getInstance().getTimeInMillis()));
            eventAttributes.put("isSubject", !TextUtils.isEmpty(SHCMiscUtilities.getCurrentUserRelationshipId()));
            // includes all available features associated with an eCheckin Flow
            eventAttributes.put("steps", stepsIncludedInFlow);
            eventAttributes.put("overallStatus", "inProgress"); // as long as destination page is not instruction page, status will be inProgress
            // currentStep is the lower-cased translated page type, the same form used for the step
            // name in error events.
            eventAttributes.put("currentStep", CheckinSteps.translatePageType(destinationPage.getPageType()).toLowerCase());
            eventAttributes.put("action", "load_page");

            OrionApi.logEvent(OrionLogEventType.E_CHECK_IN, eventAttributes, null);
        }
    }

    /**
     * Sends an in-progress analytics event with the step name, the action ("load_page",
     * "update_page" or "update_checkin_status") and whether the failure was an API error.
     */
    private void sendSplunkLogForError(String step, String action, boolean isApiError, int errorCode) {
        // This method is called when an update failed
        HashMap<String, Object> eventAttributes = new HashMap<>();
        eventAttributes.put("csn", ECheckinEngine.getCheckinEngineInstance().getEpicAppointment().getCSN());
        eventAttributes.put("logTimeStamp", Long.toString(Calendar.getInstance().getTimeInMillis()));
        eventAttributes.put("isSubject", !TextUtils.isEmpty(SHCMiscUtilities.getCurrentUserRelationshipId()));
        // includes all available features associated with an eCheckin Flow
        eventAttributes.put("steps", stepsIncludedInFlow);
        eventAttributes.put("overallStatus", "inProgress");
        eventAttributes.put("currentStep", step);
        eventAttributes.put("action", action);
        eventAttributes.put("isAPIError", isApiError);
        // -1 is the value callers pass when no error code exists, such as a missing response body
        // or a listener that reports no code. In that case the errorCode key is left out of the
        // event.
        if (errorCode != -1) {
            eventAttributes.put("errorCode", errorCode);
        }

        OrionApi.logEvent(OrionLogEventType.E_CHECK_IN, eventAttributes, null);
    }

    private void setupInstructionsPage(WorkflowPage destinationPage, boolean isLastStepOnFlow) {
        ECheckinInstructionsPage instructionsPage = (ECheckinInstructionsPage) destinationPage;
        // The done title is shown when the instructions page is the only page left. Otherwise the
        // next title is shown, because tapping it moves on to the first remaining step.
        String updateButtonTitle = (isLastStepOnFlow) ? mContext.getResources().getString(R.string.shc_echekcinTapDoneToComplete) :
                mContext.getResources().getString(R.string.shc_echeckinTapNext);
        mPageIds.indexOf(destinationPage.getPageId());

        // Update instructions info text
        String instructionsInfoText = getInstructionsInfoText();
        // The layout receives the text built from the pages currently in mPageIds, so steps added
        // or removed earlier are reflected.
        instructionsPage.setupLayout(instructionsInfoText, updateButtonTitle);
        // The instructions page needs no server data, so it becomes current synchronously.
        setNextPage(instructionsPage);
        ((ECheckinActivity) mContext).setProgressIndicator(mWorkflowPages.size(), mPageIds.indexOf(instructionsPage.getPageId()) + 1);
    }

    // Saves the current page's data to the API and also updates the eCheckin status to the API
    private void updateDataAndSetupNextPage(WorkflowPage currentPage, WorkflowPage nextPage) {
        // Dispatches on the type of the page being left. Each branch saves that page's data and
        // then reports the step's status, which in turn loads nextPage. A page type matching no
        // branch starts no request, so the flow does not move.
        if (currentPage.equalsPageType(CheckinSteps.SHCECheckInDemographics)) {
            updateDemographics(currentPage, nextPage);
        } else if (currentPage.equalsPageType(CheckinSteps.SHCECheckInInsurance)) {
            updateInsurance(currentPage, nextPage);
        } else if (currentPage.equalsPageType(CheckinSteps.SHCECheckInCopay)) {
            processCopay(currentPage, nextPage);
        } else if (currentPage.equalsPageType(CheckinSteps.SHCECheckInMedications)) {
            processMedicationsAndPharmacies(currentPage, nextPage);
        } else if (currentPage.equalsPageType(CheckinSteps.SHCECheckInAllergies)) {
            // fileAllergies is called with true, so the allergies step's completed status is sent
            // after filing, even if filing fails.
            fileAllergies(nextPage, true);
        } else if (currentPage.equalsPageType(CheckinSteps.SHCECheckInSigningDocuments) || currentPage.equalsPageType(CheckinSteps.SHCECheckInQuestionnaires)) {
            // Documents and questionnaire pages save no data here and go straight to the status
            // update, and both send the signing-documents step id.
            updateECheckinStatus(CheckinSteps.SHCECheckInSigningDocuments.geteCheckInStepID(), CheckinStatus.SHCECheckInStatusCompleted.geteCheckinStatus(), nextPage);
        }
    }

    /**
     * A null isSelfPay selects the normal path in the full overload, loading the destination or
     * completing the flow, instead of refreshing the step list.
     */
    private void updateECheckinStatus(String currentStep,
                                      String eCheckInStatus,
                                      WorkflowPage destinationPage) {
        updateECheckinStatus(currentStep, eCheckInStatus, null, destinationPage);
    }


    /**
     * Sends two statuses: eCheckInStatus for the single step and an overall status derived from
     * the destination. A non-null destination sends in progress, while a null one sends completed
     * because the flow is ending. Only the insurance save passes a non-null isSelfPay.
     */
    private void updateECheckinStatus(String currentStep,
                                      String eCheckInStatus, Boolean isSelfPay,
                                      WorkflowPage destinationPage) {
        String statusToSend = (destinationPage != null) ? CheckinStatus.SHCECheckInStatusInProgress.geteCheckinStatus() : CheckinStatus.SHCECheckInStatusCompleted.geteCheckinStatus();
        Appointment ECheckinAppointment = ECheckinEngine.getCheckinEngineInstance().getEpicAppointment();
        // For composite appointments the CSN comes from the engine's Orion appointment; otherwise
        // it comes from the engine's other appointment object.
        String csn = (ECheckinEngine.getCheckinEngineInstance().getEpicAppointment().isCompositeAppointment()) ? ECheckinEngine.getCheckinEngineInstance().getOrionAppointment().getCsn() : ECheckinAppointment.getCSN();
        // surgery and upcoming admission visits are flagged in the status update
        boolean isSurgeryOrIP = (ECheckinAppointment.isSurgery() || ECheckinAppointment.getVisitCategory() == Appointment.VisitCategory.UpcomingAdmission);

        // "CSN" is passed along with the csn value to tell the server which kind of identifier it
        // is.
        OrionApi.updateECheckinStatus(SHCMiscUtilities.getCurrentUserRelationshipId(),
                csn,
                "CSN", statusToSend, currentStep, eCheckInStatus, isSelfPay, isSurgeryOrIP, new OrionCompletionHandler() {
                    @Override
                    public void onOrionCallCompleted(OrionAPIResult apiResult) {
                        // The spinner is hidden first, because several callers show it before
                        // saving and leave it up until this status update returns.
                        mListener.hideSpinner();
                        if (apiResult.getConnectionError() == null) {
                            // The non-null check on isSelfPay, rather than its true or false
                            // value, is what sends an insurance save through the step refresh.
                            if (isSelfPay != null) {
                                // after an update to the Insurance page, iterate through eCheckin Status received, in case Copay step is "not started" & add a copay page.
                                refreshECheckinSteps(destinationPage);
                            } else {
                                // normal flow
                                if (destinationPage != null) {
                                    // The next page is loaded only after the server has accepted
                                    // the status update, so the progress on the server and the
                                    // page order stay in step.
                                    setupDestinationPage(destinationPage);
                                } else {
                                    // A null destination means the page just saved was the last
                                    // one, so the host is told the workflow is done.
                                    mListener.workflowIsCompleted();
                                }
                            }
                        } else {
                            MyHealthDebugLog.getInstance().debugCheckin("Update Echeckin FAIL for Current Step " + currentStep + ", Error Code: " + apiResult.getConnectionError().getErrorCode() + ", ErrorMessage: " + apiResult.getConnectionError().getMessage());
                            // The step is taken from mCurrentPage, which is still the page being
                            // left, because setNextPage has not run yet.
                            sendSplunkLogForError(CheckinSteps.translatePageType(mCurrentPage.getPageType()).toLowerCase(), "update_checkin_status", apiResult.getConnectionError().isApiError(), apiResult.getConnectionError().getCode());
                            // Connection failures that are not API errors show the demographics
                            // error text, while API errors show the general API error text.
                            if (!apiResult.getConnectionError().isApiError()) {
                                mListener.showErrorMessage(mContext.getString(R.string.dialog_title_we_are_sorry), mContext.getResources().getString(R.string.shc_echeckingetDemographicsError), false, SHCMessageDialog.DialogType.ErrorDialog);
                            } else {
                                mListener.showErrorMessage(mContext.getString(R.string.dialog_title_we_are_sorry), mContext.getResources().getString(R.string.shc_echeckinAPIError), false, SHCMessageDialog.DialogType.ErrorDialog);
                            }
                        }
                    }
                });
    }

    /**
     * Reloads the appointment from the engine to check whether a copay step is now required. A
     * copay page is inserted or removed accordingly, and then the right next page is loaded. For
     * example, with pages [instructions, demographics, insurance, documents] and insurance current
     * at index 2, a not-started copay step inserts a copay page at index 3, and that copay page is
     * loaded instead of documents.
     */
    private void refreshECheckinSteps(final WorkflowPage destinationPage) {

        ECheckinEngine.getCheckinEngineInstance().refreshOrionAppointment(new ECheckinEngine.ECheckinEngineListener() {
            @Override
            public void onGetECheckinStatus(boolean success) {
                if (success) {
                    // include the Copay page in the eCheckin flow based on the Orion response returned on eCheckinStatus API
                    WorkflowPage nextPage = destinationPage;
                    // Stays false if the copay step is missing from the list or its status is
                    // completed or anything else not accepted by includeStepInFlow.
                    boolean includeCopay = false;
                    OrionAppointment orionAppointment = ECheckinEngine.getCheckinEngineInstance().getOrionAppointment();
                    for (OrionECheckinStepStatus eCheckinStepStatus : orionAppointment.getOrionEcheckinSteps()) {
                        // Only the first step entry whose id matches the copay step id is checked,
                        // because of the break below.
                        if (CheckinSteps.SHCECheckInCopay.equalsStepId(eCheckinStepStatus.getStep())) {
                            if (includeStepInFlow(eCheckinStepStatus.getStatus())) { // if copay step should be included in the flow
                                includeCopay = true;
                                // An existing copay page is kept as it is, and nextPage stays the
                                // destination the caller passed in. A new page is created only
                                // when none is present.
                                if (!isPageTypeInWorkflowPages(CheckinSteps.SHCECheckInCopay.geteCheckInStepID())) {
                                    String pageId = UUID.randomUUID().toString();
                                    // add ecopay page -> next page to destination page & modify destination page
                                    nextPage = new ECheckinCopayPage(mContext, pageId);
                                    mWorkflowPages.put(pageId, nextPage);
                                    int currentIndex = getCurrentPageIndex();
                                    // Inserting right after the current page puts the copay page
                                    // directly after insurance, and every later page moves up by
                                    // one. The progress indicator total grows with it, because it
                                    // uses mWorkflowPages.size().
                                    mPageIds.add(currentIndex + 1, pageId);
                                }
                            }
                            // The loop stops at the first copay entry whether it was included or
                            // not.
                            break;
                        }
                    }

                    // The original destination might itself be a copay page, so after removing
                    // copay pages the next page is recomputed from the pruned list instead of
                    // using destinationPage.
                    if (!includeCopay) { // if the copay step is missing or should be skipped in the flow
                        // we remove the ecopay from WorkflowPages and pageIds
                        removeWorkflowPages(CheckinSteps.SHCECheckInCopay.geteCheckInStepID());
                        // call getNextPage to update destination page
                        nextPage = getNextPage();
                    }

                    // A null next page means no steps remain after insurance, so the flow
                    // completes here.
                    if (nextPage != null) {
                        setupDestinationPage(nextPage);
                    } else {
                        mListener.workflowIsCompleted();
                    }
                } else {
                    // When the refresh fails, no page is loaded and the insurance page stays
                    // current.
                    mListener.showErrorMessage(mContext.getString(R.string.dialog_title_we_are_sorry), mContext.getResources().getString(R.string.shc_echeckinAPIError), false, SHCMessageDialog.DialogType.ErrorDialog);
                }
            }
        });
    }

    private void setupDemographicsPage(WorkflowPage destinationPage) {
        final ECheckinDemographicsPage demographicsPage = (ECheckinDemographicsPage) destinationPage;
        mListener.showSpinner();
        // Makes two calls in a chain. The demographics are fetched first, and only when they are
        // present are the REaL choice lists fetched. The spinner shown above is hidden in every
        // branch that ends the chain.
        OrionApi.getPatientDemographics(SHCMiscUtilities.getCurrentUserRelationshipId(), new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult apiResult) {
                if (apiResult.getConnectionError() == null) {
                    // The response is unwrapped through OrionECheckinDemographicsResponseWrapper.
                    // A null result is handled as a failure even though the connection succeeded.
                    final OrionPatientDemographics orionPatientDemographics = apiResult.getResponseObject().getResponse(new OrionECheckinDemographicsResponseWrapper()).getOrionPatientDemographics();
                    if (orionPatientDemographics != null) {
                        // load the REaL choices for the demographics form
                        OrionApi.getREaLOptionsForDemographics(new OrionCompletionHandler() {
                            @Override
                            public void onOrionCallCompleted(OrionAPIResult apiResult) {
                                // The inner callback is where the chain ends on the success path,
                                // so the spinner is hidden here and not in the outer callback.
                                mListener.hideSpinner();
                                if (apiResult.getConnectionError() == null) {
                                    OrionDemographicChoices orionDemographics = apiResult.getResponseObject().getResponse(new OrionDemographicChoices());
                                    // The page is filled with both the patient's current values
                                    // and the choice lists, so it becomes current only when both
                                    // calls have succeeded.
                                    demographicsPage.setupLayout(orionPatientDemographics, orionDemographics, false);
                                    setNextPage(demographicsPage);
                                    ((ECheckinActivity) mContext).setProgressIndicator(mWorkflowPages.size(), mPageIds.indexOf(demographicsPage.getPageId()) + 1);
                                } else {
                                    showErrorDialog(apiResult.getConnectionError().isApiError());
                                    // Log Splunk error
                                    sendSplunkLogForError(CheckinSteps.translatePageType(demographicsPage.getPageType()).toLowerCase(), "load_page", apiResult.getConnectionError().isApiError(), apiResult.getConnectionError().getCode());
                                }
                            }
                        });
                    } else {
                        mListener.hideSpinner();
                        // This branch has no connection error to inspect, so the generic server
                        // error text is shown by passing false.
                        showErrorDialog(false);
                        // Log Splunk error; there is no connection error to report here
                        sendSplunkLogForError(CheckinSteps.translatePageType(demographicsPage.getPageType()).toLowerCase(), "load_page", false, -1);

                    }
                } else {
                    mListener.hideSpinner();
                    showErrorDialog(apiResult.getConnectionError().isApiError());
                    // Log Splunk error
                    sendSplunkLogForError(CheckinSteps.translatePageType(demographicsPage.getPageType()).toLowerCase(), "load_page", apiResult.getConnectionError().isApiError(), apiResult.getConnectionError().getCode());
                }
            }
        });
    }

    private void updateDemographics(WorkflowPage currentPage, final WorkflowPage destinationPage) {
        final ECheckinDemographicsPage demographicsPage = (ECheckinDemographicsPage) currentPage;
        List<String> addressLines = new ArrayList<>();
        addressLines.add(demographicsPage.getAddressLine1());
        addressLines.add(demographicsPage.getAddressLine2());
        // The phone list is built before the request so that the page's mobile number replaces or
        // adds the Mobile entry.
        JSONArray phoneJSONArray = updatePhone(demographicsPage);
        // The spinner stays up after a successful save, because updateECheckinStatus hides it in
        // its own callback.
        mListener.showSpinner();
        OrionApi.updatePatientDemographics(SHCMiscUtilities.getCurrentUserRelationshipId(),
                addressLines,
                null,
                null,
                demographicsPage.getCity(),
                demographicsPage.getCounty(),
                demographicsPage.getState(),
                "", demographicsPage.getZipCode(),
                phoneJSONArray,
                demographicsPage.getUserEMailList(),
                demographicsPage.getSpokenLanguage(),
                demographicsPage.getWrittenLanguage(),
                demographicsPage.getEthnicity(),
                demographicsPage.getEthnicBackground(),
                demographicsPage.getRace(),
                demographicsPage.getReligion(),
                demographicsPage.getPreferredFirstName(),
                demographicsPage.getGenderIdentity(),
                demographicsPage.getPronounsCategory(),
                demographicsPage.getSexualOrientation(),
                new OrionCompletionHandler() {
                    @Override
                    public void onOrionCallCompleted(OrionAPIResult apiResult) {
                        if (apiResult.getConnectionError() == null) {
                            // The demographics step is reported completed only after the save
                            // succeeds. The status callback then loads destinationPage.
                            updateECheckinStatus(CheckinSteps.SHCECheckInDemographics.geteCheckInStepID(), CheckinStatus.SHCECheckInStatusCompleted.geteCheckinStatus(), destinationPage);
                        } else {
                            mListener.hideSpinner();
                            showErrorDialog(apiResult.getConnectionError().isApiError());
                            // Log Splunk error
                            sendSplunkLogForError(CheckinSteps.translatePageType(demographicsPage.getPageType()).toLowerCase(), "update_page", apiResult.getConnectionError().isApiError(), apiResult.getConnectionError().getCode());

                        }
                    }
                });
    }

    private JSONArray updatePhone(ECheckinDemographicsPage demographicsPage) {
        // Copies each existing phone into a JSON entry and replaces the number of any entry whose
        // type is "Mobile" (compared case-insensitively) with the page's mobile value. For
        // example, [Home, Mobile] keeps Home as it is and sends the edited mobile number, while
        // [Home] alone returns [Home, Mobile]. A null or empty phone array yields a single Mobile
        // entry.
        JSONArray phoneJSONArray = new JSONArray();
        try {
            OrionPatientPhone[] phoneArray = demographicsPage.getPhoneArray();
            if (phoneArray != null && phoneArray.length > 0) {
                boolean mobileExists = false;
                for (OrionPatientPhone orionPatientPhone : phoneArray) {
                    JSONObject json = new JSONObject();
                    json.put("phoneType", orionPatientPhone.getPhoneType());
                    json.put("phoneNumber", orionPatientPhone.getPhoneNumber());
                    // Every entry typed Mobile gets the page's mobile number, so duplicate Mobile
                    // entries all end up with the same number.
                    if ("Mobile".equalsIgnoreCase(orionPatientPhone.getPhoneType())) {
                        // With org.json, putting a null value removes the key, so a null mobile
                        // value leaves that entry without a phoneNumber.
                        json.put("phoneNumber", demographicsPage.getMobilePhone());
                        mobileExists = true;
                    }

                    phoneJSONArray.put(json);
                }

                // The default Mobile entry below is appended only when no existing entry was typed
                // Mobile.
                if (mobileExists) {
                    return phoneJSONArray;
                }
            }

            //If Mobile phone type does not exist in the array. Add with default values from updated patient data
            JSONObject json = new JSONObject();
            // This runs when no Mobile entry was found, including when the array was null or
            // empty.
            json.put("phoneNumber", demographicsPage.getMobilePhone());
            json.put("phoneType", "Mobile");
            phoneJSONArray.put(json);

        } catch (JSONException e) {

        }
        // If a JSONException is thrown, the entries built before the exception are returned.
        return phoneJSONArray;
    }

    /**
     * API errors show the API error text, and other connection failures show the generic server
     * error text, both under the same title.
     */
    private void showErrorDialog(boolean isApiError) {
        String errorMessage;
        if (isApiError) {
            errorMessage = mContext.getResources().getString(R.string.shc_echeckinAPIError);
        } else {
            errorMessage = mContext.getResources().getString(R.string.shc_echeckinGenericServerError);
        }
        mListener.showErrorMessage(mContext.getString(R.string.dialog_title_we_are_sorry), errorMessage, false, SHCMessageDialog.DialogType.ErrorDialog);
    }

    private void setupInsurancePage(WorkflowPage destinationPage) {
        final ECheckinInsurancePage insurancePage = (ECheckinInsurancePage) destinationPage;
        mListener.showSpinner();
        OrionApi.getInsurance(SHCMiscUtilities.getCurrentUserRelationshipId(), new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult apiResult) {
                mListener.hideSpinner();
                if (apiResult.getConnectionError() == null) {
                    OrionECheckinInsuranceCoverages orionEcheckinInsuranceCoverages = apiResult.getResponseObject().getResponse(new OrionECheckinInsuranceCoverages());
                    // The self-pay flag comes from the engine's current eCheckin status, not from
                    // the insurance response.
                    Boolean isSelfPay = ECheckinEngine.getCheckinEngineInstance().getCurrentECheckinStatus().getIsSelfPay();
                    // The page receives both the coverages and that flag, so it can show the
                    // self-pay choice the server already holds.
                    insurancePage.setupLayout(orionEcheckinInsuranceCoverages, isSelfPay);
                    setNextPage(insurancePage);
                    ((ECheckinActivity) mContext).setProgressIndicator(mWorkflowPages.size(), mPageIds.indexOf(insurancePage.getPageId()) + 1);
                } else {
                    MyHealthDebugLog.getInstance().debugCheckin("Get Insurance FAIL ErrorCode: " + apiResult.getConnectionError().getErrorCode() + ", ErrorMessage: " + apiResult.getConnectionError().getMessage());
                    if (!apiResult.getConnectionError().isApiError()) {
                        mListener.showErrorMessage(mContext.getString(R.string.dialog_title_we_are_sorry), mContext.getResources().getString(R.string.shc_echeckinGenericServerError), false, SHCMessageDialog.DialogType.ErrorDialog);
                    } else {
                        mListener.showErrorMessage(mContext.getString(R.string.dialog_title_we_are_sorry), mContext.getResources().getString(R.string.shc_echeckinAPIError), false, SHCMessageDialog.DialogType.ErrorDialog);
                    }
                    sendSplunkLogForError(CheckinSteps.translatePageType(insurancePage.getPageType()).toLowerCase(), "load_page", apiResult.getConnectionError().isApiError(), apiResult.getConnectionError().getCode());
                }
            }
        });
    }

    private void updateInsurance(WorkflowPage currentPage, final WorkflowPage destinationPage) {
        mListener.showSpinner();
        final ECheckinInsurancePage insurancePage = (ECheckinInsurancePage) currentPage;
        // The self-pay choice is read before the request and captured, so the callback passes the
        // value the user had when they tapped next.
        final Boolean isSelfPay = insurancePage.getIsSelfPay();
        // Both arguments are null here, and the page returns the edited coverages as a JSON array
        // for the request.
        JSONArray coverageJSONArray = insurancePage.getEditedInsuranceCoverages(null, null);
        OrionApi.updateInsurance(SHCMiscUtilities.getCurrentUserRelationshipId(), ECheckinEngine.getCheckinEngineInstance().getEpicAppointment().getCSN(), "CSN", coverageJSONArray, new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult apiResult) {
                mListener.hideSpinner();
                if (apiResult.getConnectionError() == null) {
                   // Passing isSelfPay, even when it is false, sends the status callback through
                   // refreshECheckinSteps, so the copay page can be added or removed.
                   updateECheckinStatus(CheckinSteps.SHCECheckInInsurance.geteCheckInStepID(), CheckinStatus.SHCECheckInStatusCompleted.geteCheckinStatus(), isSelfPay, destinationPage);
                } else {
                    if (!apiResult.getConnectionError().isApiError()) {
                        mListener.showErrorMessage(mContext.getString(R.string.dialog_title_we_are_sorry), mContext.getResources().getString(R.string.shc_echeckinGenericServerError), false, SHCMessageDialog.DialogType.ErrorDialog);
                    } else { // API error
                        mListener.showErrorMessage(mContext.getString(R.string.dialog_title_we_are_sorry), mContext.getResources().getString(R.string.shc_echeckinAPIError), false, SHCMessageDialog.DialogType.ErrorDialog);
                    }
                    // Log Splunk error
                    sendSplunkLogForError(CheckinSteps.translatePageType(mCurrentPage.getPageType()).toLowerCase(), "update_page", apiResult.getConnectionError().isApiError(), apiResult.getConnectionError().getCode());

                }
            }
        });
    }

    public void refreshInsurancePage() {
        if (mCurrentPage instanceof ECheckinInsurancePage) {
            ECheckinInsurancePage insurancePage = (ECheckinInsurancePage) mCurrentPage;
            // Does nothing unless the insurance page is current.
            insurancePage.refreshPage(false, true);
        }
    }

    private void setupCopayPage(WorkflowPage destinationPage) {
        final ECheckinCopayPage copayPage = (ECheckinCopayPage) destinationPage;
        OrionAppointment orionAppointment = ECheckinEngine.getCheckinEngineInstance().getOrionAppointment();

        // The copay counts as paid when the Orion copay's payment status is "Authorized" (compared
        // case-insensitively) or the engine's paid flag is set. That flag is set after a
        // successful payment in this flow.
        if ((orionAppointment.getOrionCopay() != null && orionAppointment.getOrionCopay().getPaymentStatus().equalsIgnoreCase("Authorized")) ||
                ECheckinEngine.getCheckinEngineInstance().isCopayPaid()) {
            // If the copay is already paid, use the paid copay layout
            copayPage.setupLayoutForPaidCopay();
            // The paid layout needs no fetch, so savedCardsData is not loaded on this path.
            setNextPage(copayPage);
            ((ECheckinActivity) mContext).setProgressIndicator(mWorkflowPages.size(), mPageIds.indexOf(copayPage.getPageId()) + 1);

        } else {
            // Saved payment methods are fetched before the page is shown, and the response also
            // supplies the payment data used later by both payment senders.
            mListener.showSpinner();
            // fetch the saved payment methods before showing the copay page
            OrionApi.getSavedPaymentMethod(SHCMiscUtilities.getCurrentUserRelationshipId(), ECheckinEngine.getCheckinEngineInstance().getEpicAppointment().getCSN(), null,
                    new OrionCompletionHandler() {
                        @Override
                        public void onOrionCallCompleted(OrionAPIResult apiResult) {
                            mListener.hideSpinner();
                            if (apiResult.getConnectionError() == null) {
                                // The response is kept in savedCardsData as well as passed to the
                                // page, because the payment calls read from it later.
                                savedCardsData = apiResult.getResponseObject().getResponse(new OrionSavedPaymentMethod());
                                copayPage.setupLayout(savedCardsData);
                                setNextPage(copayPage);
                                ((ECheckinActivity) mContext).setProgressIndicator(mWorkflowPages.size(), mPageIds.indexOf(copayPage.getPageId()) + 1);
                            } else {
                                // The server's own message is shown only for API errors. Other
                                // failures, or an API error with an empty message, fall back to
                                // the generic server error text.
                                String errorMessage = "";
                                if (apiResult.getConnectionError().isApiError()) {
                                    errorMessage = apiResult.getConnectionError().getMessage();
                                }
                                if (TextUtils.isEmpty(errorMessage)) {
                                    errorMessage = mContext.getString(R.string.shc_echeckinGenericServerError);
                                }
                                mListener.showErrorMessage(mContext.getString(R.string.dialog_title_we_are_sorry), errorMessage, false, SHCMessageDialog.DialogType.ErrorDialog);
                                // Log Splunk error
                                sendSplunkLogForError(CheckinSteps.translatePageType(copayPage.getPageType()).toLowerCase(), "load_page", apiResult.getConnectionError().isApiError(), apiResult.getConnectionError().getCode());
                            }
                        }
                    });
        }
    }

    public void refreshCopayPageWithGetSavedCards() {
        ((WorkflowActivity) mContext).showSpinner();
        ((WorkflowActivity) mContext).showSpinner();

        // Expects the copay page to be current, because the success path casts mCurrentPage to
        // ECheckinCopayPage. The two showSpinner calls above are matched by the two dismissDialog
        // calls at the end of the callback, which run on both success and failure.
        OrionApi.getSavedPaymentMethod(SHCMiscUtilities.getCurrentUserRelationshipId(),
                ECheckinEngine.getCheckinEngineInstance().getEpicAppointment().getCSN(),
                null,
                new OrionCompletionHandler() {
                    @Override
                    public void onOrionCallCompleted(OrionAPIResult apiResult) {
                        if (apiResult.getConnectionError() == null) {
                            // savedCardsData is replaced, so a later payment uses the refreshed
                            // payment data.
                            savedCardsData = apiResult.getResponseObject().getResponse(new OrionSavedPaymentMethod());
                            ((ECheckinCopayPage)mCurrentPage).refreshCopayPageWithGetSavedCards(savedCardsData);
                        } else {
                            // On failure nothing is shown to the user. The error is written to the
                            // log and the analytics event is sent, and the page keeps its previous
                            // list.
                            Log.e(TAG, "refreshCopayPageWithGetSavedCards() failed!");
                            // Log Splunk error
                            sendSplunkLogForError(CheckinSteps.translatePageType(mCurrentPage.getPageType()).toLowerCase(), "update_page", apiResult.getConnectionError().isApiError(), apiResult.getConnectionError().getCode());
                        }
                        ((WorkflowActivity)mContext).dismissDialog();
                        ((WorkflowActivity)mContext).dismissDialog();
                    }
                });
    }

    public void refreshCopayPageWithNewCard(CreditCard newCCNumber) {
        // Casts mCurrentPage, so this must only be called while the copay page is current.
        ECheckinCopayPage cPage = (ECheckinCopayPage)mCurrentPage;
        cPage.refreshPageWithNewCreditCard(newCCNumber);
    }

    public void refreshCopayPageWithNewAccount(PaymentBankAccount newBankAccount) {
        // Casts mCurrentPage, so this must only be called while the copay page is current.
        ECheckinCopayPage cPage = (ECheckinCopayPage)mCurrentPage;
        cPage.refreshPageWithNewBankAccount(newBankAccount);
    }

    private void processCopay(WorkflowPage currentPage, final WorkflowPage destinationPage) {
        ECheckinCopayPage copayPage = (ECheckinCopayPage) currentPage;

        // A copay paid earlier needs no new payment, so only the step status is reported.
        if(copayPage.isCopayPaidBefore()) {
            updateECheckinStatus(CheckinSteps.SHCECheckInCopay.geteCheckInStepID(), CheckinStatus.SHCECheckInStatusCompleted.geteCheckinStatus(), destinationPage);
        } else {
            // The amount is read as a string from the engine's Orion copay and parsed with
            // Double.valueOf, so "25.00" becomes 25.0 and a non-numeric string throws
            // NumberFormatException.
            String paymentAmount = ECheckinEngine.getCheckinEngineInstance().getOrionAppointment().getOrionCopay().getAmount();
            // The page's payment method selection decides between the card request and the bank
            // request. Anything other than a credit card goes to the bank path.
            if(copayPage.isPaymentMethodCreditCard()) {
                sendPaymentWithCreditCard(copayPage, destinationPage, Double.valueOf(paymentAmount));
            } else {
                sendPaymentWithBankAccount(copayPage, destinationPage, Double.valueOf(paymentAmount));
            }
        }
    }

    private void sendPaymentWithCreditCard(ECheckinCopayPage copayPage, final WorkflowPage destinationPage, double paymentAmount) {
        OrionNewCreditCard newCCData = null;
        OrionCreditCard selectedCard = null;
        // Exactly one of newCCData and selectedCard is filled: a newly entered card is converted
        // to the Orion request type, and otherwise the stored method chosen on the page is used.
        if (copayPage.isNewCardSelected()) {
            CreditCard selectedNewCard = copayPage.getSelectedNewCard();
            newCCData = OrionEpicObjectMappingUtil.getOrionNewCreditCardFromEpicCreditCard(selectedNewCard);
        } else {
            selectedCard = copayPage.getSelectedStoredPaymentMethod();
        }

        mListener.showSpinner();
        // The CVV comes from the page for both new and stored cards, and the payment data comes
        // from the saved-methods fetch.
        OrionApi.sendPaymentWithCreditCard(SHCMiscUtilities.getCurrentUserRelationshipId(),
                savedCardsData.getPaymentData(), selectedCard, copayPage.getCVV(), newCCData, paymentAmount, new OrionCompletionHandler() {
                    @Override
                    public void onOrionCallCompleted(OrionAPIResult apiResult) {
                        mListener.hideSpinner();
                        if (apiResult.getConnectionError() == null) {
                            try {
                                OrionPostPaymentResponse orionPostPaymentResponse = new OrionPostPaymentResponse();
                                // getJSONObject throws JSONException when the "response" key is
                                // missing or not an object, and that is handled by the catch
                                // below.
                                JSONObject responseJSON = apiResult.getResponseObject().getOrionResponseJSONObject().getJSONObject("response");
                                if (responseJSON != null) {
                                    orionPostPaymentResponse.setJSONObject(responseJSON);
                                    // The request can succeed at the connection level while the
                                    // payment itself is declined, so the response's success flag
                                    // is checked separately.
                                    if(orionPostPaymentResponse.isSuccess()) {
                                        // Marking the copay as paid in the engine means that if
                                        // this page is loaded again, setupCopayPage shows the paid
                                        // layout instead of charging again.
                                        ECheckinEngine.getCheckinEngineInstance().setCopayPaid();
                                        updateECheckinStatus(CheckinSteps.SHCECheckInCopay.geteCheckInStepID(), CheckinStatus.SHCECheckInStatusCompleted.geteCheckinStatus(), destinationPage);
                                    } else {
                                        // A declined payment shows the copay-failed message, and
                                        // the copay page stays current so the user can change the
                                        // payment method.
                                        mListener.showErrorMessage(mContext.getString(R.string.dialog_title_we_are_sorry), mContext.getResources().getString(R.string.shc_echeckinCopayFailed), false, SHCMessageDialog.DialogType.ErrorDialog);
                                    }
                                }
                            } catch (JSONException e) {
                                // A response that cannot be read is treated as a generic server
                                // failure and logged with error code -1.
                                Log.e(TAG, "sendPaymentWithCreditCard() response could not be read", e);
                                showErrorDialog(false);
                                sendSplunkLogForError(CheckinSteps.translatePageType(mCurrentPage.getPageType()).toLowerCase(), "update_page", false, -1);
                            }
                        } else {
                            showErrorDialog(apiResult.getConnectionError().isApiError());
                            // Log Splunk error
                            sendSplunkLogForError(CheckinSteps.translatePageType(mCurrentPage.getPageType()).toLowerCase(), "update_page", apiResult.getConnectionError().isApiError(), apiResult.getConnectionError().getCode());
                        }
                    }
                });
    }
    /**
     * Follows the same steps as the card payment: the method is chosen, the payment is sent with
     * the payment data from savedCardsData, the success flag is checked, the engine is marked paid
     * and the copay step is reported completed.
     */
    private void sendPaymentWithBankAccount(ECheckinCopayPage copayPage, final WorkflowPage destinationPage, double paymentAmount) {
        PaymentBankAccount newBankAccount = null;
        OrionCreditCard selectedAccount = null;
        // A newly entered bank account is sent as it is. Otherwise the stored method is taken from
        // the same getter the card path uses.
        if(copayPage.isNewAccountSelected()) {
            newBankAccount = copayPage.getNewBankAccount();
        } else {
            selectedAccount = copayPage.getSelectedStoredPaymentMethod();
        }
        mListener.showSpinner();
        OrionApi.sendPaymentWithBankAccount(SHCMiscUtilities.getCurrentUserRelationshipId(),
                savedCardsData.getPaymentData(), selectedAccount, newBankAccount, paymentAmount, new OrionCompletionHandler() {
                    @Override
                    public void onOrionCallCompleted(OrionAPIResult apiResult) {
                        mListener.hideSpinner();
                        if (apiResult.getConnectionError() == null) {
                            try {
                                OrionPostPaymentResponse orionPostPaymentResponse = new OrionPostPaymentResponse();
                                // As in the card path, a missing "response" object throws
                                // JSONException and ends up in the catch below.
                                JSONObject responseJSON = apiResult.getResponseObject().getOrionResponseJSONObject().getJSONObject("response");
                                if (responseJSON != null) {
                                    orionPostPaymentResponse.setJSONObject(responseJSON);
                                    if (responseJSON != null) {
                                        orionPostPaymentResponse.setJSONObject(responseJSON);
                                        if (orionPostPaymentResponse.isSuccess()) {
                                            // The copay is marked paid only after the server
                                            // reports success, so that it is not charged twice if
                                            // the page is shown again.
                                            ECheckinEngine.getCheckinEngineInstance().setCopayPaid();
                                            updateECheckinStatus(CheckinSteps.SHCECheckInCopay.geteCheckInStepID(), CheckinStatus.SHCECheckInStatusCompleted.geteCheckinStatus(), destinationPage);
                                        } else {
                                            mListener.showErrorMessage(mContext.getString(R.string.dialog_title_we_are_sorry), mContext.getResources().getString(R.string.shc_echeckinCopayFailed), false, SHCMessageDialog.DialogType.ErrorDialog);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                Log.e(TAG, "sendPaymentWithBankAccount() response could not be read", e);
                                showErrorDialog(false);
                                sendSplunkLogForError(CheckinSteps.translatePageType(mCurrentPage.getPageType()).toLowerCase(), "update_page", false, -1);
                            }
                        } else {
                            showErrorDialog(apiResult.getConnectionError().isApiError());
                            // Log Splunk error
                            sendSplunkLogForError(CheckinSteps.translatePageType(mCurrentPage.getPageType()).toLowerCase(), "update_page", apiResult.getConnectionError().isApiError(), apiResult.getConnectionError().getCode());
                        }
                    }
                });
    }

    private void processMedicationsAndPharmacies(WorkflowPage currentPage, final WorkflowPage destinationPage) {
        final ECheckinMedicationsPage medsPharmsPage = (ECheckinMedicationsPage) currentPage;
        mListener.showSpinner();
        // The result of filing the medications is not inspected, so the step moves on whether or
        // not filing succeeded.
        OrionApi.fileMedications(SHCMiscUtilities.getCurrentUserRelationshipId(),
                ECheckinEngine.getCheckinEngineInstance().getEpicAppointment().getCSN(),
                new OrionCompletionHandler() {
                    @Override
                    public void onOrionCallCompleted(OrionAPIResult apiResult) {
                        // A pharmacy update is sent only when the user changed the selected
                        // pharmacy. Otherwise the medications status is reported straight away.
                        if (medsPharmsPage.hasSelectedPharmacyChanged()) {
                            OrionPharmacy updatedPharmacy = medsPharmsPage.getSelectedPharmacy();
                            // Sends the selected pharmacy's id for this appointment's CSN together
                            // with the fixed arguments true and 1.
                            OrionApi.updatePharmacy(SHCMiscUtilities.getCurrentUserRelationshipId(), updatedPharmacy.getId(), true, ECheckinEngine.getCheckinEngineInstance().getEpicAppointment().getCSN(), 1,
                                    new OrionCompletionHandler() {
                                        @Override
                                        public void onOrionCallCompleted(OrionAPIResult apiResult) {
                                            mListener.hideSpinner();
                                            // The status update runs after the pharmacy call
                                            // returns, whatever its outcome.
                                            updateECheckinStatus(CheckinSteps.SHCECheckInMedications.geteCheckInStepID(),
                                                    CheckinStatus.SHCECheckInStatusCompleted.geteCheckinStatus(),
                                                    destinationPage);
                                        }
                                    });
                        } else {
                            // On this path the spinner shown above stays up until the status
                            // update's callback hides it.
                            updateECheckinStatus(CheckinSteps.SHCECheckInMedications.geteCheckInStepID(),
                                    CheckinStatus.SHCECheckInStatusCompleted.geteCheckinStatus(),
                                    destinationPage);
                        }
                    }
                });
    }

    public void fileMedicationsOnCancel() {
        try {
            // Files the medications and ignores the result. Any exception thrown while the call is
            // being made is caught and dropped, so cancelling never fails here.
            OrionApi.fileMedications(SHCMiscUtilities.getCurrentUserRelationshipId(),
                    ECheckinEngine.getCheckinEngineInstance().getEpicAppointment().getCSN(),
                    new OrionCompletionHandler() {
                        @Override
                        public void onOrionCallCompleted(OrionAPIResult orionAPIResult) {
                        }
                    });
        } catch (Exception e) {

        }
    }


    private void setupDocumentsPage(WorkflowPage destinationPage) {
        final ECheckinDocumentsPage docsPage = (ECheckinDocumentsPage) destinationPage;
        mListener.showSpinner();

        String csn = ECheckinEngine.getCheckinEngineInstance().getEpicAppointment().getCSN();
        // Documents are requested through the DocumentsManager singleton for this appointment's
        // CSN, and the result is delivered through the listener below.
        DocumentsManager.getInstance().getDocumentsForECheckin(csn, new DocumentsManager.DocumentsReceivedListener() {
            @Override
            public void onDocumentsReceived() {
                mListener.hideSpinner();
                // The no-argument getter reads back the documents that the fetch stored in the
                // manager.
                OrionESignatureDocument[] orionDocumentArrayList = DocumentsManager.getInstance().getDocumentsForECheckin();
                docsPage.setupLayout(orionDocumentArrayList);

                setNextPage(docsPage);
                ((ECheckinActivity) mContext).setProgressIndicator(mWorkflowPages.size(), mPageIds.indexOf(docsPage.getPageId()) + 1);
            }

            @Override
            public void onGetDocumentsFailed(boolean isApiError) {
                mListener.hideSpinner();
                // This failure always shows the generic server text. The listener reports only
                // whether it was an API error, so the event is logged with error code -1.
                mListener.showErrorMessage(mContext.getString(R.string.dialog_title_we_are_sorry), mContext.getResources().getString(R.string.shc_echeckinGenericServerError), false, SHCMessageDialog.DialogType.ErrorDialog);
                // Log Splunk error
                sendSplunkLogForError(CheckinSteps.translatePageType(docsPage.getPageType()).toLowerCase(), "load_page", isApiError, -1);
            }
        });

    }

    public void refreshDocumentsPage() {
        // Does nothing unless the documents page is current.
        if (mCurrentPage instanceof ECheckinDocumentsPage) {
            ECheckinDocumentsPage documentsPage = (ECheckinDocumentsPage) mCurrentPage;
            documentsPage.refreshPage();
        }
    }

    private void setupMedicationsPage(WorkflowPage destinationPage) {
        final ECheckinMedicationsPage medsPage = (ECheckinMedicationsPage) destinationPage;
        mListener.showSpinner();

        String csn = ECheckinEngine.getCheckinEngineInstance().getEpicAppointment().getCSN();
        OrionApi.getMedicationsAndPharmacies(SHCMiscUtilities.getCurrentUserRelationshipId(), csn, new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult apiResult) {
                // The spinner is hidden on both paths. On failure only the analytics event is
                // sent, no dialog is shown, and the previous page stays current.
                mListener.hideSpinner();
                if (apiResult.getConnectionError() == null) {
                    OrionPatientMedicationsAndPharmacies orionMedsAndPharms = apiResult.getResponseObject().getResponse(new OrionPatientMedicationsAndPharmacies());
                    // The page uses its eCheckin-specific layout method, filled with both the
                    // medications and the pharmacies from one response.
                    medsPage.setupLayoutForEcheckin(orionMedsAndPharms);

                    setNextPage(medsPage);
                    ((ECheckinActivity) mContext).setProgressIndicator(mWorkflowPages.size(), mPageIds.indexOf(medsPage.getPageId()) + 1);
                } else {
                    // Log Splunk error
                    sendSplunkLogForError(CheckinSteps.translatePageType(medsPage.getPageType()).toLowerCase(), "load_page", apiResult.getConnectionError().isApiError(), apiResult.getConnectionError().getCode());
                }
            }
        });
    }

    public void refreshMedications() {
        // Does nothing unless the medications page is current.
        if (mCurrentPage instanceof ECheckinMedicationsPage) {
            ECheckinMedicationsPage medsPage = (ECheckinMedicationsPage) mCurrentPage;
            medsPage.refreshMedicationsAndPharmaciesOnPage(true);
        }
    }

    public void refreshPharmacies(final String zipCode, String pharmacyIdToSelect) {
        if (mCurrentPage instanceof ECheckinMedicationsPage) {
            ECheckinMedicationsPage medsPage = (ECheckinMedicationsPage) mCurrentPage;
            // The zip code and the pharmacy to select are stored on the page before the refresh,
            // so the refresh uses them. The order of these calls must be kept.
            medsPage.setUserPreferredZipcode(zipCode);
            medsPage.setAddedPharmacyIdForECheckin(pharmacyIdToSelect);
            medsPage.refreshMedicationsAndPharmaciesOnPage(false);
        }
    }

    private void setupAllergiesPage(WorkflowPage destinationPage) {
        final ECheckinAllergiesPage allergiesPage = (ECheckinAllergiesPage) destinationPage;

        // The page is set up synchronously with no spinner. It builds its layout and then starts
        // its own load before becoming current.
        allergiesPage.setupLayout();
        allergiesPage.doLoad();
        setNextPage(allergiesPage);
        ((ECheckinActivity) mContext).setProgressIndicator(mWorkflowPages.size(), mPageIds.indexOf(allergiesPage.getPageId()) + 1);
    }

    public void refreshPendingAllergies() {
        // Does nothing unless the allergies page is current. Otherwise it reloads the page's data.
        if (mCurrentPage instanceof ECheckinAllergiesPage) {
            ECheckinAllergiesPage allergiesPage = (ECheckinAllergiesPage) mCurrentPage;
            allergiesPage.doLoad();
        }
    }

    /**
     * Files the allergies for this appointment's CSN. When doUpdateStatusOnCompletion is true, it
     * then reports the allergies step completed and loads nextPage. When it is false, it only
     * files.
     */
    public void fileAllergies(final WorkflowPage nextPage, final boolean doUpdateStatusOnCompletion) {
        mListener.showSpinner();
        OrionApi.fileAllergies(SHCMiscUtilities.getCurrentUserRelationshipId(),
                ECheckinEngine.getCheckinEngineInstance().getEpicAppointment().getCSN(),
                new OrionCompletionHandler() {
                    @Override
                    public void onOrionCallCompleted(OrionAPIResult apiResult) {
                        mListener.hideSpinner();
                        // A filing failure is only logged. It does not stop the status update
                        // below.
                        if(apiResult.getConnectionError() != null) {
                            SHCLog.e(TAG, "OrionApi.fileAllergies() failed!");
                        }

                        // The flow's own save path passes true. With false, the callback ends
                        // after hiding the spinner.
                        if (doUpdateStatusOnCompletion) {
                            updateECheckinStatus(CheckinSteps.SHCECheckInAllergies.geteCheckInStepID(),
                                    CheckinStatus.SHCECheckInStatusCompleted.geteCheckinStatus(),
                                    nextPage);
                        }
                    }
                });
    }

    private void setupQuestionnairesPage(WorkflowPage destinationPage) {
        final ECheckinQuestionnairePage questionnairesPage = (ECheckinQuestionnairePage) destinationPage;

        // Needs no server call here, so the questionnaire page becomes current synchronously once
        // its layout is set up.
        questionnairesPage.setupLayout();
        setNextPage(questionnairesPage);
        ((ECheckinActivity) mContext).setProgressIndicator(mWorkflowPages.size(), mPageIds.indexOf(questionnairesPage.getPageId()) + 1);
    }
}
