/*
 * Runs the arrival flow for a campaign trigger, and fills the local store of upcoming appointments
 * that this flow reads. findAppointmentArrival picks a stored appointment notification due within
 * 45 minutes and confirms it through the Orion future-appointment call. It then looks up the
 * triggering campaign and continues only when proximity is enabled and the campaign's department
 * matches the appointment's. processAppointmentArrival reads the eCheck-in and copay statuses and
 * either marks the appointment arrived through ArrivalHandler or picks a result, and
 * processingComplete shows the matching notification. Network steps finish in
 * OrionCompletionHandler callbacks, so state such as mContext and arrivalInProgress lives in
 * fields between calls.
 */
package org.lanvedor.myhealth.utilities;

import android.content.Context;
import android.os.Bundle;

import epic.mychart.appointments.Appointment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.taltara.myhealth.orionapi.api.OrionErrorCodes;
import org.lanvedor.myhealth.arrival.CampaignManager;
import org.lanvedor.myhealth.model.ECheckinModel;
import org.lanvedor.myhealth.model.MyHealthDebugLog;
import org.taltara.myhealth.orionapi.model.OrionAppointment;
import org.taltara.myhealth.orionapi.model.arrival.OrionAppointmentTickets;
import org.taltara.myhealth.orionapi.model.arrival.OrionCampaign;
import org.taltara.myhealth.orionapi.model.arrival.OrionCampaigns;
import org.taltara.myhealth.orionapi.model.echeckin.OrionECheckinStatus;
import org.taltara.myhealth.orionapi.model.echeckin.OrionECheckinStepStatus;
import org.taltara.myhealth.orionapi.model.futureappointments.OrionFutureAppointment;
import org.taltara.myhealth.orionapi.model.futureappointments.OrionFutureAppointments;
import org.lanvedor.myhealth.notification.MyHealthAppointmentNotification;
import org.lanvedor.myhealth.notification.MyHealthArrivalNotification;
import org.lanvedor.myhealth.notification.MyHealthLocalNotification;
import org.lanvedor.myhealth.notification.MyHealthNotification;
import org.lanvedor.myhealth.notification.NotificationStore;
import org.lanvedor.myhealth.servers.SHCServers;

public class ArrivalManager {
    private static String TAG = "ArrivalManager";
    /**
     * Used for CampaignManager, server lookup and showing notifications. It is set by the
     * one-argument constructor and overwritten by findAppointmentArrival; the no-argument
     * constructor leaves it null until findAppointmentArrival runs.
     */
    private Context mContext;
    /**
     * Recorded in findAppointmentArrival, together with appointmentTime, only after the department
     * check passes.
     */
    private String departmentId;
    private String appointmentTime;
    /**
     * Holds the matched notification, Orion appointment, campaign and campaign ID, built just
     * before handleCompletion is called.
     */
    private AppointmentArrivalData appointmentArrivalData;
    /**
     * Set as processAppointmentArrival starts. It is cleared by the branches for eCheck-in not
     * finished, for the arrived request, and for the fallback.
     */
    private boolean arrivalInProgress= false;

    public ArrivalManager(){}


    public ArrivalManager(Context mContext){ this.mContext= mContext;}

    public boolean isArrivalInProgress() {
        return arrivalInProgress;
    }

    public void setArrivalInProgress(){   this.arrivalInProgress = true;  }
    public void clearArrivalInProgress() {   this.arrivalInProgress = false;   }

    /**
     * The outcome handed to processingComplete, which chooses the notification to show from it.
     */
    enum ArrivalResult {
        ArrivalSucceeded,
        ArrivalFailed,
        CheckinNotComplete,
        CheckinFrontDesk
    }

     /**
      * Every path that stops before handleCompletion calls campaignProcessingCompleted, so
      * CampaignManager is told the trigger is done. The appointment whose department is checked
      * comes from the Orion response, not from the appointment argument.
      */
     public void findAppointmentArrival(final Context context, final String campaignID, Appointment appointment) {
         this.mContext = context;
        // Null when no stored notification falls inside the window; that case goes straight to
        // campaignProcessingCompleted at the end.
        final MyHealthAppointmentNotification upComingAppointment = upcomingAppointmentInTimeRange();
        if (upComingAppointment != null) {
            MyHealthDebugLog.getInstance().debugArrival("Retrieved upcomingAppointment in Range : " + upComingAppointment.toString());

            // Re-reads the appointment from the server with the notification's own ticket and
            // environment, so the department compared below is the server's current value.
            OrionApi.futureAppointmentWithTicket(upComingAppointment.getSecurityTicket(), upComingAppointment.getEnvironment(), new OrionCompletionHandler() {
                @Override
                public void onOrionCallCompleted(OrionAPIResult futureApptOrionAPIResult) {
                    if (futureApptOrionAPIResult.getConnectionError() == null) {
                        OrionFutureAppointment futureAppt = new OrionFutureAppointment();
                        futureAppt = futureApptOrionAPIResult.getResponseObject().getResponse(futureAppt);
                        final OrionAppointment appointment = futureAppt.getOrionAppointment();
                        final String departmentID = appointment.getDepartmentID();

                        MyHealthDebugLog.getInstance().debugArrival("Validated Appointment with ticket :" + upComingAppointment.getSecurityTicket() + ", DepartmentID: " + departmentID + ", Appointment: " + upComingAppointment.toString());

                        // The campaign is looked up in the same environment as the appointment.
                        OrionApi.lookUpCampaignByCampaignID(campaignID, upComingAppointment.getEnvironment(), new OrionCompletionHandler() {
                            @Override
                            public void onOrionCallCompleted(OrionAPIResult campaignOrionAPI) {
                                if (campaignOrionAPI.getConnectionError() == null) {
                                    OrionCampaigns orionCampaigns = campaignOrionAPI.getResponseObject().getResponse(new OrionCampaigns());
                                    if (orionCampaigns != null) {
                                        OrionCampaign[] orionLocalCampaigns = orionCampaigns.getOrionCampaigns();
                                        // Only the first campaign in the returned array is
                                        // considered; a null or empty array ends processing.
                                        if (orionLocalCampaigns != null && orionLocalCampaigns.length > 0) {
                                            OrionCampaign orionCampaign = orionLocalCampaigns[0];
                                            if (orionCampaign.getProximityEnabled()) {
                                                MyHealthDebugLog.getInstance().debugArrival("Proximity is enabled for CampaignID: " + campaignID + ", Department:  " + orionCampaign.getDepartmentId() + ", Name: :" + orionCampaign.getName() + ", Appointment: " + upComingAppointment.toString());
                                                // Case-insensitive match between the appointment's
                                                // department ID and the campaign's department ID,
                                                // for example "D12" and "d12" count as equal.
                                                if (departmentID.equalsIgnoreCase(orionCampaign.getDepartmentId())) {
                                                    MyHealthDebugLog.getInstance().debugArrival("Department ID: " + departmentID + " matches with campaign Department ID for Appointment: " + upComingAppointment.toString());
                                                    appointmentArrivalData = new AppointmentArrivalData(upComingAppointment, appointment, orionCampaign, campaignID);
                                                    ArrivalManager.this.departmentId = departmentID;
                                                    appointmentTime = upComingAppointment.getAppointmentTime();
                                                    // Fields are filled before handleCompletion runs, so
                                                    // they describe the appointment being processed.
                                                    handleCompletion(appointmentArrivalData);
                                                } else {
                                                    MyHealthDebugLog.getInstance().debugArrival("Appointment: " + upComingAppointment.toString() + " did not match triggered campaign  for DepartmentID: " + departmentID + ", CampaignID: " + campaignID);
                                                    CampaignManager.getInstance(context).campaignProcessingCompleted(campaignID, context);
                                                }
                                            } else {
                                                MyHealthDebugLog.getInstance().debugArrival("Campaign Lookup: Proximity disabled for campaign: " + campaignID);
                                                CampaignManager.getInstance(context).campaignProcessingCompleted(campaignID, context);
                                            }
                                        } else {
                                            MyHealthDebugLog.getInstance().debugArrival("Server returned empty list for CampaignID: " + campaignID + ", Department: " + departmentID);
                                            CampaignManager.getInstance(context).campaignProcessingCompleted(campaignID, context);
                                        }
                                    } else {
                                        MyHealthDebugLog.getInstance().debugArrival("No Campaigns found for CampaignID: " + campaignID + ", Department: " + departmentID);
                                        CampaignManager.getInstance(context).campaignProcessingCompleted(campaignID, context);
                                    }
                                } else {
                                    CampaignManager.getInstance(context).campaignProcessingCompleted(campaignID, context);
                                    MyHealthDebugLog.getInstance().debugArrival("Campaign Lookup failed for campaignID" + campaignID + " Error Code: " + campaignOrionAPI.getConnectionError().getErrorCode());
                                }
                            }
                        });
                    } else {
                        CampaignManager.getInstance(context).campaignProcessingCompleted(campaignID, context);
                        MyHealthDebugLog.getInstance().debugArrival("Failed to find Future Appointment with ticket for campaignID: " + campaignID + " ErrorCode: " + futureApptOrionAPIResult.getConnectionError().getErrorCode() + " Meta Code: " + futureApptOrionAPIResult.getConnectionError().getCode());
                        // An invalid ticket removes the stored notification. It then hands the
                        // same campaign back to campaignTriggerReceived with empty strings, so a
                        // retry no longer sees that notification in the store.
                        if (futureApptOrionAPIResult.getConnectionError().getErrorCode() == OrionErrorCodes.OrionRestErrorCodeINVALID_TICKET) {
                            upComingAppointment.remove();
                            CampaignManager.getInstance(mContext).campaignTriggerReceived(mContext, campaignID, "", "");
                        }
                    }
                }
            });
        } else {
            CampaignManager.getInstance(context).campaignProcessingCompleted(campaignID, context);
        }
    }

    /**
     * @return The soonest upcoming appointment within the next 45 minutes
     */
    private MyHealthAppointmentNotification upcomingAppointmentInTimeRange() {
        // Walks the list in the order sortAscending returns and keeps the first entry inside the
        // window. It returns null for an empty store or when no entry matches.
        MyHealthAppointmentNotification upcomingAppointment = null;
        List<MyHealthAppointmentNotification> appointments = NotificationStore.getInstance().sortAscending();
        for (MyHealthAppointmentNotification appointment : appointments) {
            Date appointmentDate = appointment.getAppointmentDateObject();
            if (upcomingAppointmentValid(appointmentDate)) {
                upcomingAppointment = appointment;
                break;
            }
        }
        return upcomingAppointment;
    }

    /**
     * @param date is appointment date
     * @return true if the appointment has not happened and the appointment happens in the next 45 minutes
     */
    private boolean upcomingAppointmentValid(Date date) {

        boolean upcomingAppointmentValid = false;
        Date currentDate = new Date();
        // toMinutes truncates toward zero. An appointment 30 seconds in the past gives -30000 ms
        // and 0 minutes, so it still counts as valid. One 44 min 59 s ahead gives 44 and is valid;
        // one exactly 45 min ahead gives 45 and is not.
        long diff = date.getTime() - currentDate.getTime();
        long minutes = TimeUnit.MILLISECONDS.toMinutes(diff);
        if (minutes >= 0 && minutes < 45) {
            upcomingAppointmentValid = true;
        }
        return upcomingAppointmentValid;
    }

    public void handleCompletion(AppointmentArrivalData appointmentArrivalData) {
        // Cooldowns are reset before processing starts, whatever the arrival result turns out to
        // be.
        CampaignManager.getInstance(mContext).resetCooldowns(mContext);
        // The campaign's department ID is passed as the departmentName argument. The notifications
        // shown later take their department name from the Orion appointment instead.
        processAppointmentArrival(appointmentArrivalData.appointment, appointmentArrivalData.upComingAppointment, appointmentArrivalData.campaign.getDepartmentId(), appointmentArrivalData.campaignID);
    }

    /**
     * Decides from the eCheck-in and copay status whether to mark the appointment as arrived
     * or to show the matching notification.
     */
    public void processAppointmentArrival(final OrionAppointment appointment, final MyHealthAppointmentNotification upcomingAppointmentNotification, final String departmentName, final String campaignID) {
        String echeckinStatus = appointment.getEcheckInStatus();
        // Copay status comes from the eCheck-in steps and defaults to NotOffered when no copay
        // step exists.
        String copayStatus = getCopayStatus(appointment.getOrionEcheckinSteps());

        setArrivalInProgress();

        MyHealthDebugLog.getInstance().debugArrival(" Removing upcomingAppointmentNotification for Appointment: " + upcomingAppointmentNotification.toString());
        // The notification is removed and the campaign marked complete before any branch runs, so
        // each outcome below starts from this state.
        upcomingAppointmentNotification.remove();

        CampaignManager.getInstance(mContext).campaignProcessingCompleted(campaignID, mContext);

        // First branch: eCheck-in NotStarted or InProgress, whatever the copay status.
        if (ECheckinModel.SHCECheckinStatus.SHCECheckInStatusNotStarted.geteCheckinStatus().equalsIgnoreCase(echeckinStatus) ||
                ECheckinModel.SHCECheckinStatus.SHCECheckInStatusInProgress.geteCheckinStatus().equalsIgnoreCase(echeckinStatus)) {
            MyHealthDebugLog.getInstance().debugArrival(" Appointment ECheckIn Status: " + echeckinStatus + " = " + getEcheckInStatusByName(echeckinStatus) + ", CoPay Status: " + copayStatus + " = " + getEcheckInStatusByName(copayStatus));

            // A CSN, ticket and environment are all needed to prompt the patient to finish
            // eCheck-in. If any one is null, the front-desk message is shown instead.
            if (upcomingAppointmentNotification.getCSN() != null && upcomingAppointmentNotification.getSecurityTicket() != null && upcomingAppointmentNotification.getEnvironment() != null) {
                MyHealthDebugLog.getInstance().debugArrival("EcheckIn Not Completed for Appointment: " + upcomingAppointmentNotification.toString());
                processingComplete(ArrivalResult.CheckinNotComplete, upcomingAppointmentNotification, appointment.getDepartmentName());
            } else {
                MyHealthDebugLog.getInstance().debugArrival("Cannot process : appointment notification's csn, security ticket, or environment is nil");
                processingComplete(ArrivalResult.CheckinFrontDesk, upcomingAppointmentNotification, appointment.getDepartmentName());

            }
            clearArrivalInProgress();
        } else if ((ECheckinModel.SHCECheckinStatus.SHCECheckInStatusCompleted.geteCheckinStatus().equalsIgnoreCase(echeckinStatus)) &&
                (ECheckinModel.SHCECheckinStatus.SHCECheckInStatusNotOffered.geteCheckinStatus().equalsIgnoreCase(copayStatus)) ||
                (ECheckinModel.SHCECheckinStatus.SHCECheckInStatusCompleted.geteCheckinStatus().equalsIgnoreCase(echeckinStatus)) &&
                        (ECheckinModel.SHCECheckinStatus.SHCECheckInStatusCompleted.geteCheckinStatus().equalsIgnoreCase(copayStatus))) {
            // The condition above applies && before ||, so this branch runs only when eCheck-in is
            // Completed and the copay status is NotOffered or Completed.
            MyHealthDebugLog.getInstance().debugArrival(" Appointment ECheckIn Status: " + echeckinStatus + " = " + getEcheckInStatusByName(echeckinStatus) + ", CoPay Status: " + copayStatus + " = " + getEcheckInStatusByName(copayStatus));

            // markAsArrived returns at once; success or failure reaches processingComplete later
            // through the listener.
            ArrivalHandler.getInstance().markAsArrived(mContext, upcomingAppointmentNotification.getEnvironment(), upcomingAppointmentNotification.getSecurityTicket(), appointment.getDepartmentName(), campaignID, new ArrivalHandler.ArrivalListener() {
                @Override
                public void onArrivalComplete() {
                    MyHealthDebugLog.getInstance().debugArrival(" Marking appointment as arrived - Successful");
                    processingComplete(ArrivalResult.ArrivalSucceeded, upcomingAppointmentNotification, appointment.getDepartmentName());
                }

                @Override
                public void onOrionCallFailed(OrionAPIResult orionAPIResult) {
                    MyHealthDebugLog.getInstance().debugArrival(" OrionCallFailed Marking appointment as arrived - Failed: Error Code" + orionAPIResult.getConnectionError().getCode());
                    processingComplete(ArrivalResult.ArrivalFailed, upcomingAppointmentNotification, appointment.getDepartmentName());
                }
            });
            // Cleared right after the arrival request is issued, before the listener reports its
            // result.
            clearArrivalInProgress();
        } else if (ECheckinModel.SHCECheckinStatus.SHCECheckInStatusNotNeeded.geteCheckinStatus().equalsIgnoreCase(copayStatus)) {
            // Reached when eCheck-in matched none of the statuses above but the copay step is
            // NotNeeded.
            MyHealthDebugLog.getInstance().debugArrival(" Appointment ECheckIn Status: " + echeckinStatus + " = " + getEcheckInStatusByName(echeckinStatus) + ", CoPay Status: " + copayStatus + " = " + getEcheckInStatusByName(copayStatus));
            processingComplete(ArrivalResult.CheckinFrontDesk, upcomingAppointmentNotification, appointment.getDepartmentName());
        } else {
            MyHealthDebugLog.getInstance().debugArrival(" Appointment ECheckIn Status: " + echeckinStatus + " = " + getEcheckInStatusByName(echeckinStatus) + ", CoPay Status: " + copayStatus + " = " + getEcheckInStatusByName(copayStatus));
            MyHealthDebugLog.getInstance().debugArrival(" Clearing Arrival In Progress for Appointment: " + upcomingAppointmentNotification.toString());
            // Fallback for any other status pair, including unknown values; the patient is sent to
            // the front desk.
            clearArrivalInProgress();
            processingComplete(ArrivalResult.CheckinFrontDesk, upcomingAppointmentNotification, appointment.getDepartmentName());
        }
    }

    /**
     * Returns the status of the first step whose ID equals the copay step ID, ignoring case and
     * skipping steps with a null ID. With no such step, it returns the NotOffered status.
     */
    private String getCopayStatus(OrionECheckinStepStatus[] orionECheckinStepStatuses) {
        String copayStatus = OrionECheckinStatus.CheckinStatus.SHCECheckInStatusNotOffered.geteCheckinStatus();
        for (OrionECheckinStepStatus orionECheckinStepStatus : orionECheckinStepStatuses) {

            if (orionECheckinStepStatus.getStep() != null && orionECheckinStepStatus.getStep().equalsIgnoreCase(OrionECheckinStatus.CheckinSteps.SHCECheckInCopay.geteCheckInStepID())) {
                copayStatus = orionECheckinStepStatus.getStatus();
                break;
            }
        }
        return copayStatus;
    }

    /**
     * ArrivalFailed and CheckinFrontDesk show the same front-desk notification. ArrivalSucceeded
     * shows the welcome notification, and CheckinNotComplete shows an arrival notification tied to
     * the appointment.
     */
    private void processingComplete(ArrivalResult result, MyHealthAppointmentNotification upcomingAppointment, String departmentName) {
        switch (result) {
            case ArrivalSucceeded:
                MyHealthDebugLog.getInstance().debugArrival("Arrival - Succeeded, Going to show arrivalComplete Notification for Appointment: " + upcomingAppointment.toString());
                showCheckinCompleteArrivalNotification(departmentName);
                break;

            case ArrivalFailed:
                showCheckinAtFrontDeskNotification(departmentName);
                // String concatenation rather than toString lets this case log a null appointment,
                // which onOrionCallFailed passes.
                MyHealthDebugLog.getInstance().debugArrival("Arrival - Failed for Appointment : " + upcomingAppointment);
                break;

            case CheckinFrontDesk:
                MyHealthDebugLog.getInstance().debugArrival("Arrival - CheckinFrontDeskCheck for Appointment : " + upcomingAppointment.toString());
                showCheckinAtFrontDeskNotification(departmentName);
                break;

            case CheckinNotComplete:
                MyHealthDebugLog.getInstance().debugArrival("Arrival - ECheckin is not complete. Launching a MyHealthArrival notification for Appointment " + upcomingAppointment.toString());
                // The arrival notification carries the appointment notification, so what it
                // displays can refer to that appointment; it is shown with mContext.
                MyHealthArrivalNotification myHealthArrivalNotification = new MyHealthArrivalNotification(departmentName);
                myHealthArrivalNotification.setMyHealthAppointmentNotification(upcomingAppointment);
                myHealthArrivalNotification.show(mContext);
                break;
            default:
                MyHealthDebugLog.getInstance().debugArrival("In default case ");
        }
    }

    private void showCheckinCompleteArrivalNotification(String departmentName) {
        MyHealthDebugLog.getInstance().debugArrival("Arrival Launching Notification for CheckinArrival Complete for Department: "+departmentName);
        // Department "Cardiology" gives the title "Welcome to Cardiology", which is repeated in
        // the expanded body text.
        String welcomeText = "Welcome to " + departmentName;
        MyHealthLocalNotification myHealthLocalNotification = new MyHealthLocalNotification(welcomeText, "Your care team has been notified.");
        myHealthLocalNotification.setBigTextTitle("MyHealth");
        String notificationBodyAfterArrival = "\n" + welcomeText + "\n\nThank you for using eCheck-in. \nYou have been eArrived and your care team has been notified.\n";
        myHealthLocalNotification.setBigText(notificationBodyAfterArrival);
        myHealthLocalNotification.show(mContext);
    }

    private void showCheckinAtFrontDeskNotification(String departmentName) {

        // Both the short text and the expanded body tell the patient to finish check-in at the
        // front desk.
        String welcomeText = "Welcome to " + departmentName;
        MyHealthDebugLog.getInstance().debugArrival("Arrival Launching Notification for CheckinFrontDesk for Department: "+departmentName);

        MyHealthLocalNotification myHealthLocalNotification = new MyHealthLocalNotification(welcomeText, "Please visit the front desk to complete your Check In.");
        myHealthLocalNotification.setBigTextTitle("MyHealth");
        String notificationBodyAfterArrival = "\n" + welcomeText + "\n\nPlease visit the front desk to complete your Check In.\n";
        myHealthLocalNotification.setBigText(notificationBodyAfterArrival);
        myHealthLocalNotification.show(mContext);

    }

    /**
     * Logs the failure and shows the front-desk notification. It passes null for the appointment
     * and the department.
     */
    public void onOrionCallFailed(OrionAPIResult orionAPIResult) {
        MyHealthDebugLog.getInstance().debugArrival(" OrionCallFAILED for Marking appointment as arrived - Failed Meta Code: " + orionAPIResult.getConnectionError().getCode() + ", ErrorMessage: " + orionAPIResult.getConnectionError().getMessage() + "CALL FAIL: JSON: " + orionAPIResult.getResponseObject().dumpOrionJsonAsString());
        processingComplete(ArrivalResult.ArrivalFailed, null, null);
    }

    /**
     * Maps a numeric status string to a readable label for the logs, for example "5" to
     * ECheckInStatusCompleted. Integers outside 0 to 6 give "Unavailable", and Integer.parseInt
     * throws NumberFormatException for null or non-numeric text.
     */
    private String getEcheckInStatusByName(String status) {
        switch (Integer.parseInt(status)) {
            case 0:
                return "ECheckInStatusUnknown";
            case 1:
                return "ECheckInStatusNotOffered";
            case 2:
                return "ECheckInStatusNotYetAvailable";
            case 3:
                return "ECheckInStatusNotStarted";
            case 4:
                return "ECheckInStatusInProgress";
            case 5:
                return "ECheckInStatusCompleted";
            case 6:
                return "ECheckInStatusNotNeeded";
        }
        return "Unavailable";
    }

    /**
     * An inner class, so each instance belongs to an ArrivalManager; it only groups the four
     * values that findAppointmentArrival collects.
     */
    class AppointmentArrivalData {
        MyHealthAppointmentNotification upComingAppointment;
        OrionAppointment appointment;
        OrionCampaign campaign;
        String campaignID;

        AppointmentArrivalData(MyHealthAppointmentNotification upComingAppointment, OrionAppointment appointment, OrionCampaign campaign, String campaignID) {
            this.upComingAppointment = upComingAppointment;
            this.appointment = appointment;
            this.campaign = campaign;
            this.campaignID = campaignID;
        }
    }

    /**
     * Two chained calls: future appointments first, then arrival tickets. A connection error in
     * either call ends the method without creating any notification.
     */
    public void getAndStoreUpcomingAppointments() {
        OrionApi.futureAppointments(new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult futureAppointmentsAPIResult) {
                if (futureAppointmentsAPIResult.getConnectionError() == null) {
                    final OrionFutureAppointments orionFutureAppts = futureAppointmentsAPIResult.getResponseObject().getResponse(new OrionFutureAppointments());
                    OrionApi.getArrivalTickets(new OrionCompletionHandler() {
                        @Override
                        public void onOrionCallCompleted(OrionAPIResult orionAPIResult) {
                            if (orionAPIResult.getConnectionError() == null) {
                                OrionAppointmentTickets orionArrivalTickets =
                                        orionAPIResult.getResponseObject().getResponse(new OrionAppointmentTickets());
                                OrionAppointment[] futureAppointments = orionFutureAppts.getFutureAppointments();
                                if (orionArrivalTickets != null && futureAppointments != null) {
                                    // The environment name comes from the preferred server for
                                    // mContext, so mContext must be set before this callback runs.
                                    String orionEnvironmentName = OrionApi.getOrionEnvironmentName(SHCServers.getPreferredSHCServer(mContext).getOrionServer());
                                    for (OrionAppointment orionAppointment : futureAppointments) {
                                        final String csn = orionAppointment.getCsn();
                                        // Tickets are matched to appointments by CSN; appointments
                                        // without a ticket are skipped.
                                        String ticket = orionArrivalTickets.findTicket(csn);
                                        // create notification only if  ticket available in arrival tickets
                                        if (ticket != null) {
                                            Bundle bundle= new Bundle();
                                            bundle.putString("csn",csn);
                                            bundle.putString("ticket",ticket);
                                            bundle.putString("departmentId",orionAppointment.getDepartmentID());
                                            // The appointment time is parsed as epoch milliseconds
                                            // and formatted in the device's default time zone.
                                            // Pattern letter Z gives an RFC 822 offset, so 0 in a
                                            // UTC zone becomes "1970-01-01T00:00:00.000+0000".
                                            long appointmentEpochTime = Long.parseLong(orionAppointment.getAppointmentDateTime());
                                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ");
                                            format.setTimeZone(TimeZone.getDefault());
                                            bundle.putString("appointmentTime",format.format(new Date(appointmentEpochTime)));
                                            bundle.putString("env",orionEnvironmentName);
                                            bundle.putString("screenLink","5");
                                            // The bundle keys are csn, ticket, departmentId,
                                            // appointmentTime, env and screenLink;
                                            // createMyHealthNotification builds the notification
                                            // from them.
                                            MyHealthNotification.createMyHealthNotification(bundle);
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            }
        });
    }

}
