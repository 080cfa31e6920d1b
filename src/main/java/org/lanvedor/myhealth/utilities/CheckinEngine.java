/*
 * Holds the state of one e-check-in session in a process-wide engine and decides which check-in
 * step to show next. launchEngineForCSN replaces the shared instance with a fresh one for an
 * appointment and starts an asynchronous Orion campaign lookup that sets whether the appointment's
 * department is enabled for arrivals. Callers then fill the step-status map with step IDs and
 * status codes and set the overall status before calling determineECheckinFlow. That method walks
 * the pending steps in a fixed order and counts each step it hands out. clearECheckinEngine drops
 * the shared instance, so the next getter call starts from an empty engine.
 */
package org.lanvedor.myhealth.utilities;

import android.util.Log;

import epic.mychart.appointments.Appointment;

import java.util.HashMap;

import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.lanvedor.myhealth.model.MyHealthDebugLog;
import org.taltara.myhealth.orionapi.model.arrival.OrionCampaign;
import org.taltara.myhealth.orionapi.model.arrival.OrionCampaigns;
import org.lanvedor.myhealth.notification.MyHealthAppointmentNotification;

public class CheckinEngine {
    /**
     * Shared instance that the static methods read and replace; the asynchronous campaign lookup
     * captures whichever engine it holds when the lookup begins.
     */
    private static CheckinEngine checkinEngineInstance = null;
    private String currentCSN;
    private CheckinLaunchType launchType;
    private MyHealthAppointmentNotification appointmentNotification;
    /**
     * Keyed by SHCECheckinSteps IDs ("1" to "8") with SHCECheckinStatus codes ("0" to "6") as
     * values; it stays null until the first addToECheckinStatusMap call, and decideNextStep treats
     * a null map as all steps done.
     */
    private HashMap<String,String> echeckinStatusMap;
    private  SHCECheckinStatus currentECheckinStatus;
    private int totalStepsCount;
    /**
     * Starts at 1 and is raised by one each time decideNextStep hands out a pending step;
     * totalStepsCount, by contrast, is only stored and read here and never derived.
     */
    private int currentStepCount = 1;
    private Appointment appointment;
    private final String TAG = "CheckinEngine";
    /**
     * Reset to false whenever a campaign lookup starts and set true only by that lookup's
     * callback, so it reads false until the response arrives.
     */
    private boolean isDepartmentEnabledForArrivals = false;

    public interface CheckinEngineInterface {
    }

    // Public getter for the singleton instance
    public static CheckinEngine getCheckinEngineInstance() {
        // Lazily creates an engine with no CSN, appointment or status; calling
        // getCampaignByDepartmentID on such an engine fails on the null appointment.
        if (checkinEngineInstance == null) {
            checkinEngineInstance = new CheckinEngine();
        }

        return checkinEngineInstance;
    }

    public static CheckinEngine launchEngineForCSN(String CSN, CheckinLaunchType launchType, MyHealthAppointmentNotification notification,
                                                   Appointment appointment) {
        MyHealthDebugLog.getInstance().debugCheckin("Launch CheckIN for CSN: " + CSN + ", LaunchType: " + launchType);

        // Always a new engine, so any earlier status map, overall status and step count are
        // dropped rather than carried over.
        checkinEngineInstance = new CheckinEngine();
        checkinEngineInstance.currentCSN = CSN;
        checkinEngineInstance.launchType = launchType;
        checkinEngineInstance.appointmentNotification = notification;
        checkinEngineInstance.appointment = appointment;
        // Must run after the static field is assigned, because the campaign lookup writes its
        // result to the engine that checkinEngineInstance holds when the lookup starts.
        checkinEngineInstance.getCampaignByDepartmentID();
        return checkinEngineInstance;
    }

    public void getCampaignByDepartmentID(){
        // When the provider or its department is missing, no lookup runs and arrivals stay
        // disabled at their default; the appointment itself must not be null.
        if (appointment.getProvider() != null && appointment.getProvider().getDepartment() != null) {
            CheckinEngine.lookUpCampaignByDepartmentID(appointment.getProvider().getDepartment().getID());
        }
    }

    public static void clearECheckinEngine() {
        // The next getCheckinEngineInstance call then builds a fresh, empty engine.
        checkinEngineInstance = null;
    }
    public Appointment getAppointment() {
        return appointment;
    }

    public void setAppointment(Appointment appointment) {
        this.appointment = appointment;
    }

    public int getTotalStepsCount() {
        return totalStepsCount;
    }
    public void setTotalStepsCount(int totalStepsCount) {
        this.totalStepsCount = totalStepsCount;
    }

    public int getCurrentStepCount() {
        return currentStepCount;
    }
    public void setCurrentStepCount(int currentStepCount) {
        this.currentStepCount = currentStepCount;
    }


    public HashMap<String, String> getEcheckinStatusMap() {
        return echeckinStatusMap;
    }

    public void addToECheckinStatusMap(String key, String value) {
        // Created on first use; putting an existing step ID overwrites its earlier status, so
        // adding "2" with "4" marks Demographics as in progress.
        if(echeckinStatusMap == null){
            echeckinStatusMap = new HashMap<>();
        }
        echeckinStatusMap.put(key, value);
    }

    public SHCECheckinStatus getCurrentECheckinStatus() {
        return currentECheckinStatus;
    }

    public void setCurrentECheckinStatus(SHCECheckinStatus currentECheckinStatus) {
        this.currentECheckinStatus = currentECheckinStatus;
    }

    public String getCurrentCSN() {
        return currentCSN;
    }

    public CheckinLaunchType getLaunchType() {
        return launchType;
    }
    public MyHealthAppointmentNotification getAppointmentNotification() {
        return appointmentNotification;
    }

    public void setAppointmentNotification(MyHealthAppointmentNotification appointmentNotification) {
        this.appointmentNotification = appointmentNotification;
    }

    public boolean isDepartmentEnabledForArrivals() {
        return isDepartmentEnabledForArrivals;
    }

    public enum CheckinLaunchType {
        Arrival,
        Notification,
        UI,
        WayFinding

    }
    private enum CheckinStates {
        EngineReady ("Engine Ready"),
        FutureAppointmentNeeded ("Needs Appointment (with CSN)"),
        AppointmentLoaded ("Appointment Loaded"),
        UserLaunchCheckinPromptNeeded ("User Prompt Needed"),
        CheckinWorkflowLaunchNeeded ("Checkin Workflow Launch Needed"),
        CheckinWorkflowCompleted ("Checkin Workflow Completed"),
        CheckinWorkflowCanceled ("Checkin Workflow Canceled"),
        ArrivalNeeded ("Arrival Needed"),
        ReadyToExit ("Ready To Exit");

        private String checkinState;

        CheckinStates(String checkinState) {
            this.checkinState = checkinState;
        }

        public String geteCheckinState() {
            return checkinState;
        }
    }

    public enum SHCECheckinStatus{
        /**
         * These codes are the values stored in echeckinStatusMap and parsed back by
         * getECheckinStatus.
         */
        SHCECheckInStatusUnknown("0"),
        SHCECheckInStatusNotOffered("1"),
        SHCECheckInStatusNotYetAvailable("2"),
        SHCECheckInStatusNotStarted("3"),
        SHCECheckInStatusInProgress("4"),
        SHCECheckInStatusCompleted("5"),
        SHCECheckInStatusNotNeeded("6");

        private String eCheckinStatus;

        SHCECheckinStatus(String eCheckinStatus) {
            this.eCheckinStatus = eCheckinStatus;
        }

        public String geteCheckinStatus() {
            return eCheckinStatus;
        }

    }
    public enum SHCECheckinSteps{
        /**
         * The IDs are the keys of echeckinStatusMap; decideNextStep consults only Demographics,
         * Insurance, Copay and SigningDocuments, in that order.
         */
        SHCECheckInCopay("1"),
        SHCECheckInDemographics("2"),
        SHCECheckInInsurance("3"),
        SHCECheckInMedications("4"),
        SHCECheckInAllergies("5"),
        SHCECheckInQuestionnaired("6"),
        SHCECheckInSigningDocuments("7"),
        SHCECheckinCompleted("8");

        private String eCheckInStepID;

        public String geteCheckInStepID() {
            return eCheckInStepID;
        }

        SHCECheckinSteps(String eCheckInStepID) {
            this.eCheckInStepID = eCheckInStepID;
        }


    }

    private SHCECheckinStatus getECheckinStatus(String eCheckinStatus){
        Log.d(TAG, "SHCEcheckinFlow | E Checkin Status " + eCheckinStatus);
        // A null code would throw from the string switch; getStepStatus filters out null before
        // calling here.
        switch (eCheckinStatus){
            case "0":
                return SHCECheckinStatus.SHCECheckInStatusUnknown;
            case "1":
                return SHCECheckinStatus.SHCECheckInStatusNotOffered;
            case "2":
                return SHCECheckinStatus.SHCECheckInStatusNotYetAvailable;
            case "3":
                return SHCECheckinStatus.SHCECheckInStatusNotStarted;
            case "4":
                return SHCECheckinStatus.SHCECheckInStatusInProgress;
            case "5":
                return SHCECheckinStatus.SHCECheckInStatusCompleted;
            case "6":
                return SHCECheckinStatus.SHCECheckInStatusNotNeeded;
            // Any code outside "0" to "6" is treated as not offered, which getStepStatus counts as
            // not pending.
            default:
                return SHCECheckinStatus.SHCECheckInStatusNotOffered;

        }
    }

    /**
     * This function will decide the next step for the check-in workflow.
     * @return SHCECheckinSteps enum type
     */
    public SHCECheckinSteps determineECheckinFlow(){
        SHCECheckinSteps nextWorkflow = SHCECheckinSteps.SHCECheckinCompleted;
        // currentECheckinStatus must be set first, since a switch on a null enum throws
        // NullPointerException; every status other than not started or in progress ends the flow
        // as completed.
        switch (currentECheckinStatus){
            case SHCECheckInStatusNotStarted:
                nextWorkflow = decideNextStep();
                break;
            case SHCECheckInStatusInProgress:
                nextWorkflow = decideNextStep();
                break;
            default:
                nextWorkflow = SHCECheckinSteps.SHCECheckinCompleted;
                break;
        }
        return nextWorkflow;
    }

    /**
     * Returns the first step whose stored status is not started or in progress, checking
     * Demographics, Insurance, Copay and then document signing, and raises currentStepCount once
     * for the step returned. For example, with the map {"2":"5","3":"3"}, Demographics is
     * completed and skipped, Insurance is not started, so the count goes from 1 to 2 and Insurance
     * is returned. Calling again without updating the map returns the same step and raises the
     * count again.
     */
    private SHCECheckinSteps decideNextStep() {
        if (echeckinStatusMap == null) {
            return SHCECheckinSteps.SHCECheckinCompleted;
        }
        boolean isDemographcisCompleted = determineECheckinDemographicsStepStatus();
        if(isDemographcisCompleted){
            return SHCECheckinSteps.SHCECheckInDemographics;
        }
        boolean isInsuranceCompleted = determineECheckInsuranceStepStatus();
        if(isInsuranceCompleted){
            return SHCECheckinSteps.SHCECheckInInsurance;
        }
        boolean isCopayCompleted = determineECheckinCopayStepStatus();
        if(isCopayCompleted){
            return SHCECheckinSteps.SHCECheckInCopay;
        }
        boolean isDocuSignCompleted = determineECheckinDocuSignStepStatus();
        if(isDocuSignCompleted){
            return SHCECheckinSteps.SHCECheckInSigningDocuments;
        }
        Log.d(TAG,"All the required steps are completed");
        return SHCECheckinSteps.SHCECheckinCompleted;
    }

    /**
     * Returns true and advances the step count if the Demographics step is
     * not started or in progress, false otherwise.
     * @return boolean
     */

    private boolean determineECheckinDemographicsStepStatus() {
        Log.d(TAG, "SHCEcheckinFlow | ECheckinDemographicsStepStatus : " + echeckinStatusMap.get(SHCECheckinSteps.SHCECheckInDemographics.geteCheckInStepID()));

        boolean isStepCompleted = getStepStatus(SHCECheckinSteps.SHCECheckInDemographics);
        if (!isStepCompleted) {
            return false;
        }
        else {
            // Only the step actually handed out is counted, because decideNextStep stops at the
            // first true result.
            currentStepCount ++;
            return true;
        }
    }

    /**
     * Returns true and advances the step count if the Insurance step is
     * not started or in progress, false otherwise.
     * @return boolean
     */
    private boolean determineECheckInsuranceStepStatus() {
        Log.d(TAG, "SHCEcheckinFlow | ECheckinInsuranceStepStatus : " + echeckinStatusMap.get(SHCECheckinSteps.SHCECheckInInsurance.geteCheckInStepID()));
        boolean isStepCompleted = getStepStatus(SHCECheckinSteps.SHCECheckInInsurance);
        if (!isStepCompleted) {
            return false;
        }
        else {
            currentStepCount ++;
            return true;
        }
    }

    /**
     * Returns true and advances the step count if the Copay step is
     * not started or in progress, false otherwise.
     * @return boolean
     */
    private boolean determineECheckinCopayStepStatus() {
        Log.d(TAG, "SHCEcheckinFlow | ECheckinCopayStepStatus : " + echeckinStatusMap.get(SHCECheckinSteps.SHCECheckInCopay.geteCheckInStepID()));

        boolean isStepCompleted = getStepStatus(SHCECheckinSteps.SHCECheckInCopay);
        if (!isStepCompleted) {
            return false;
        }
        else {
            currentStepCount ++;
            return true;
        }
    }

    /**
     * Returns true and advances the step count if the document signing step is
     * not started or in progress, false otherwise.
     * @return boolean
     */
    private boolean determineECheckinDocuSignStepStatus() {
        Log.d(TAG, "SHCEcheckinFlow | ECheckinCopayStepStatus : " + echeckinStatusMap.get(SHCECheckinSteps.SHCECheckInSigningDocuments.geteCheckInStepID()));
        boolean isStepCompleted = getStepStatus(SHCECheckinSteps.SHCECheckInSigningDocuments);
        if (!isStepCompleted) {
            return false;
        }
        else {
            currentStepCount ++;
            return true;
        }
    }

    /**
     * A step with no entry in the map counts as not pending, so it is skipped rather than shown.
     */
    private boolean getStepStatus(SHCECheckinSteps checkinSteps) {
        String stepStatus = echeckinStatusMap.get(checkinSteps.geteCheckInStepID());
        if (stepStatus == null) {
            return false;
        }
        return getECheckinStatus(stepStatus) == SHCECheckinStatus.SHCECheckInStatusNotStarted
                || getECheckinStatus(stepStatus) == SHCECheckinStatus.SHCECheckInStatusInProgress;
    }

    public static void lookUpCampaignByDepartmentID(String departmentID) {
        // Must run while checkinEngineInstance is non-null, or the write below throws
        // NullPointerException.
        final CheckinEngine engine = checkinEngineInstance;
        // Cleared before the request so a repeated lookup on the same engine reads false until the
        // new answer arrives.
        engine.isDepartmentEnabledForArrivals = false;
        OrionApi.lookUpCampaignByDepartmentID(departmentID, new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult result) {
                // The callback writes to the engine that started the lookup, even if the
                // singleton has since been replaced or cleared.
                if (result.getConnectionError() == null) {
                    // Connection errors are only logged; on success the body is parsed into
                    // OrionCampaigns, and a null parse result or an empty array leaves arrivals
                    // disabled.
                    OrionCampaigns orionCampaignsResp = result.getResponseObject().getResponse(new OrionCampaigns());
                    if (orionCampaignsResp != null) {
                        OrionCampaign[] orionCampaigns = orionCampaignsResp.getOrionCampaigns();
                        if(orionCampaigns != null && orionCampaigns.length > 0) {
                            // arrivals are enabled when the first campaign has proximity enabled
                            if(orionCampaigns[0].getProximityEnabled()){
                                engine.isDepartmentEnabledForArrivals = true;
                            }
                        }
                    }
                }
                else {
                    MyHealthDebugLog.getInstance().debugArrival("lookUpCampaignByDepartmentID failed for departmentID: " + departmentID);
                }
            }});
    }
}
