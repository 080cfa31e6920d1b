/*
 * Runs automatic arrival for appointments when a department beacon is seen, and keeps the
 * beacon-to-department tables that this lookup needs. Beacon data comes from a cached JSON file or
 * from OrionApi and is parsed into three maps. A daily WorkManager job refreshes it, and
 * startBLEScan loads it before scanning starts. A beacon hit goes from proximityBeaconTriggered to
 * tryAutoArrivalForDepartment, which finds a stored appointment notification, fetches the
 * appointment by its ticket, and hands it to processAppointmentArrival to pick one of four
 * outcomes. Every outcome ends in processingComplete, which clears the department from the
 * in-progress set and then shows a local notification or posts a wayfinding broadcast, while
 * weakly held listeners are told of progress on the main thread.
 */
package org.lanvedor.myhealth.arrival;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.common.internal.Preconditions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.pelretro.stanford.blescan.BLEScanner;
import org.pelretro.stanford.blescan.Beacon;
import org.json.JSONObject;
import org.lanvedor.myhealth.SHCApplication;
import org.lanvedor.myhealth.model.DepartmentBeacon;
import org.lanvedor.myhealth.model.DepartmentData;
import org.lanvedor.myhealth.model.MyHealthDebugLog;
import org.lanvedor.myhealth.model.OrionDepartmentBeacons;
import org.lanvedor.myhealth.notification.MyHealthAppointmentNotification;
import org.lanvedor.myhealth.notification.MyHealthArrivalNotification;
import org.lanvedor.myhealth.notification.MyHealthLocalNotification;
import org.lanvedor.myhealth.notification.MyHealthNotification;
import org.lanvedor.myhealth.notification.NotificationStore;
import org.lanvedor.myhealth.servers.SHCServers;
import org.lanvedor.myhealth.service.BeaconDetectionService;
import org.lanvedor.myhealth.service.RefreshBeaconDepartmentsService;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.taltara.myhealth.orionapi.api.OrionErrorCodes;
import org.taltara.myhealth.orionapi.api.OrionLogEventType;
import org.taltara.myhealth.orionapi.api.OrionResponse;
import org.taltara.myhealth.orionapi.model.OrionAppointment;
import org.taltara.myhealth.orionapi.model.arrival.OrionAppointmentTickets;
import org.taltara.myhealth.orionapi.model.echeckin.OrionECheckinStatus;
import org.taltara.myhealth.orionapi.model.echeckin.OrionECheckinStepStatus;
import org.taltara.myhealth.orionapi.model.futureappointments.OrionFutureAppointment;
import org.taltara.myhealth.orionapi.model.futureappointments.OrionFutureAppointments;

public class ArrivalManager {
    /**
     * Name of the app-private file under getFilesDir that caches the last department-beacons JSON
     * response. writeToFile writes it and updateBeaconDepartments reads it back.
     */
    public static final String BEACON_DEPARTMENTS_FILE = "beaconDepartments.txt";

    /**
     * Outcome of one arrival attempt. processAppointmentArrival picks one, and processingComplete
     * maps it to a system notification, or proceedToWayfindingArrival maps it to broadcast text.
     */
    private enum ArrivalResult {ArrivalSucceeded, ArrivalFailed, CheckinNotComplete, CheckinFrontDesk}

    /**
     * Department ids which currently have self-arrival in progress.
     */
    private final Set<String> mInProgressSelfArrivalDepartments = ConcurrentHashMap.newKeySet();
    /**
     * Department ids with an auto arrival underway. An id is added inside the synchronized block
     * of tryAutoArrivalForDepartment and removed by processingComplete or by that method's early
     * exits, so proximityBeaconTriggered skips further hits for the department in the meantime.
     */
    private final Set<String> mInProgressAutoArrivalDepartments = ConcurrentHashMap.newKeySet();
    /**
     * One listener per department id, held weakly so a registered listener object can still be
     * garbage collected. The notify methods drop an entry once its referent is gone. This is a
     * plain HashMap, and the notify methods require the main thread.
     */
    private final HashMap<String, WeakReference<AutoArrivalStatusListener>> mAutoArrivalStatusListenerMap = new HashMap<>();

    /**
     * Department id to its data, filled from each beacon entry that has a non-empty department id.
     * Lookups here decide whether proximity arrival is enabled for a department.
     */
    private final Map<String, DepartmentData> mDepartmentDataMap = new HashMap<>();
    /**
     * Lower-cased beacon id to department. It is cleared and rebuilt on each non-empty parse,
     * while the two maps beside it are only overwritten key by key.
     */
    private final Map<String, DepartmentData> mBeaconDepartmentMap = new HashMap<>();
    /**
     * Department id to the beacon naming it. When several beacons share a department, the last one
     * in the response wins, because each put replaces the previous value.
     */
    private final Map<String, BeaconInfo> mDepartmentIdToBeaconInfoMap = new HashMap<>();

    /**
     * One-shot listener. handleCompletionCallback fires it once and then sets it to null, so only
     * the first completion after it is set gets reported.
     */
    private RefreshBeaconDepartmentsCompletionListener mRefreshCompletionListener = null;
    /**
     * While true, proximityBeaconTriggered returns at once, so beacon hits never start an auto
     * arrival.
     */
    private boolean mWayfindingActivityInForeground = false;

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static ArrivalManager INSTANCE;

    public interface RefreshBeaconDepartmentsCompletionListener {
        void onRefreshCompleted(boolean success);
    }

    /**
     * Immutable record of the beacon tied to a department. populateDepartBeacons builds it with
     * the id already lower-cased.
     */
    public static class BeaconInfo {
        private final String id;
        private final String name;
        private final String locationId;
        private final String mapId;

        BeaconInfo(String id, String name, String locationId, String mapId) {
            this.id = id;
            this.name = name;
            this.locationId = locationId;
            this.mapId = mapId;
        }

        public String getId() {
            return id;
        }

        public String getLocationId() {
            return locationId;
        }

        public String getMapId() {
            return mapId;
        }

        public String getName() {
            return name;
        }
    }

    private ArrivalManager() {
    }

    /**
     * Returns the single shared instance, creating it on the first call. All maps and sets live in
     * this one object.
     */
    public static ArrivalManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ArrivalManager();
        }
        return INSTANCE;
    }

    /**
     * Fills the department maps first so they are ready before scanning begins, then queues the
     * daily refresh work. After that it builds the scanner with BeaconDetectionService as its
     * target and starts monitoring two fixed beacon UUIDs.
     */
    public void startBLEScan(Context applicationContext) {
        try {
            // populate the DepartmentData and the DepartmentBeacon data instances
            updateBeaconDepartments(applicationContext);

            // Setup a refresh service to get data from API once a day
            startRefreshService(applicationContext);

            // Initialize Bluetooth Scan Service
            BLEScanner.build(BLEScanner.scanServiceBuilder(applicationContext).setTargetService(BeaconDetectionService.class).build());

            MyHealthDebugLog.getInstance().debugProximity("Bluetooth LE scanner initialized");

            Beacon beacon2 = Beacon.newBuilder().setUUID("b208845d-5183-4668-b43a-06c975b59e77").build();

            Beacon beacon3 = Beacon.newBuilder().setUUID("edf6b369-2528-48bb-91b5-65bb4422a2c8").build();

            // If the scanner instance is null, no beacons are monitored and no scan starts, though
            // the maps and the refresh work are already set up.
            if (BLEScanner.getInstance() != null) {
                BLEScanner.getInstance().addBeaconsToMonitoringList(beacon2, beacon3);
                BLEScanner.getInstance().startScanService(true);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public void setWayfindingActivityInForeground(boolean wayfindingActivityInForeground) {
        MyHealthDebugLog.getInstance().debugWayfinding("wayfindingActivityInForeground: " + wayfindingActivityInForeground);
        // Read by proximityBeaconTriggered on each beacon hit. While true, auto arrival is
        // suppressed entirely.
        this.mWayfindingActivityInForeground = wayfindingActivityInForeground;
    }

    /**
     * Call getUpComingAppointments, Get Arrival Ticket
     * and create arrival notification
     */
    public void getAndStoreUpcomingAppointments() {
        // Chains two calls: the future appointments for the current user relationship, then all
        // arrival tickets. Each appointment whose CSN has a ticket gets a notification built from
        // a Bundle. A connection error on the first call ends the chain with no log entry.
        MyHealthDebugLog.getInstance().debugArrival("ArrivalManager getAndStoreUpcomingAppointments");

        //Get Upcoming appointments
        OrionApi.futureAppointments(SHCMiscUtilities.getCurrentUserRelationshipId(),
                result -> {
                    if(result.getConnectionError() == null) {
                        // response success
                        OrionFutureAppointments futureAppointments = result.getResponseObject().getResponse(new OrionFutureAppointments());

                        //Get Arrival Tickets
                        OrionApi.getArrivalTickets(result1 -> {
                            if (result1.getConnectionError() == null) {
                                OrionAppointmentTickets tickets = result1.getResponseObject().getResponse(new OrionAppointmentTickets());

                                // futureAppointments is captured from the outer callback, so
                                // matching runs only once both responses are in hand. A null
                                // ticket set or a null appointment array creates nothing.
                                OrionAppointment[] appointments = futureAppointments.getFutureAppointments();
                                if ((tickets != null) && (appointments != null)) {
                                    // The environment name is resolved once per ticket response
                                    // and placed in every bundle under env.
                                    // tryAutoArrivalForDepartment later reads the environment back
                                    // from the stored notification.
                                    String env = OrionApi.getOrionEnvironmentName(SHCServers.getPreferredSHCServer(SHCApplication.getContext()).getOrionServer());
                                    for(OrionAppointment appointment : appointments) {
                                        // try to find a ticket with a matching CSN
                                        String csn = appointment.getCsn();
                                        // Tickets are matched by CSN. Appointments without a
                                        // ticket are skipped silently.
                                        String ticket = tickets.findTicket(csn);
                                        if(ticket != null) {

                                            //Arrival Ticket available for appointment id, create arrival notification
                                            Bundle notificationData = new Bundle();
                                            notificationData.putString("csn", csn);
                                            notificationData.putString("ticket", ticket);
                                            notificationData.putString("departmentId", appointment.getDepartmentID());
                                            // appointmentDateTime must hold epoch milliseconds as
                                            // decimal text. Long.parseLong throws
                                            // NumberFormatException for anything else, and that
                                            // exception leaves this callback.
                                            long appointmentMillis = Long.parseLong(appointment.getAppointmentDateTime());
                                            // Turns the millisecond value into a timestamp with
                                            // milliseconds and a numeric zone offset, using the
                                            // device's default time zone. The same instant
                                            // therefore prints differently on devices in different
                                            // zones.
                                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ");
                                            TimeZone tz = TimeZone.getDefault();
                                            df.setTimeZone(tz);
                                            String date = df.format(new Date(appointmentMillis));
                                            notificationData.putString("appointmentTime", date);
                                            notificationData.putString("env", env);
                                            notificationData.putString("screenLink", "5");
                                            MyHealthNotification.createMyHealthNotification(notificationData);
                                        }
                                    }
                                }
                            } else {
                                MyHealthDebugLog.getInstance().debugArrival("Unable to retrieve tickets");
                            }
                        });
                    }
                });
    }

    /**
     * We get here only when a beacon was triggered with an attached department id.
     * If we are already arriving for this department, we do nothing at this time.
     * Otherwise we will attempt to do auto arrival for the given department id.
     */
    public void proximityBeaconTriggered(final String departmentId) {
        // If the wayfinding activity is in the foreground, don't proceed.
        if (mWayfindingActivityInForeground) return;

        // If arrival is already in progress for this department, we can skip any attempt
        // to auto arrive
        if (mInProgressAutoArrivalDepartments.contains(departmentId)) {
            MyHealthDebugLog.getInstance().debugArrival("Auto arrival in progress for department " + departmentId + ", skip");
        } else { // else proceed
            tryAutoArrivalForDepartment(departmentId);
        }
    }

    public void addSelfArrivalDepartment(final String departmentId) {
        mInProgressSelfArrivalDepartments.add(departmentId);
    }

    public void removeSelfArrivalDepartment(final String departmentId) {
        mInProgressSelfArrivalDepartments.remove(departmentId);
    }

    /**
     * Tries to find proximity enabled appointment notification for (departmentId)in the notification store.
     * If found and that appointment does NOT have a department that is already in process of self arrival,
     * we will proceed to auto arrive for this appointment.
     */
    public void tryAutoArrivalForDepartment(final String departmentId) {
        final DepartmentData departmentData = getDepartmentById(departmentId);

        // With no department entry, or with proximity off, nothing is tried and the in-progress
        // set is left untouched.
        if( ( departmentData == null ) || !departmentData.isProximityEnabled()) {
            MyHealthDebugLog.getInstance().debugArrival("Proximity is NOT enabled for department: " + departmentId + " , can't auto arrive");
            return;
        }

        final MyHealthAppointmentNotification upcomingAppointmentNotification;

        // The self-arrival check, the store lookup and the add to the auto set run as one step
        // under the instance lock, so another call on this object cannot interleave with them.
        synchronized (this) {
            if (mInProgressSelfArrivalDepartments.contains(departmentId)) {
                MyHealthDebugLog.getInstance().debugArrival("Self arrive in progress for department: " + departmentId + ", don't auto arrive");
                return;
            }

            // Check if we have a valid upcoming appointment notification for this department id
            upcomingAppointmentNotification = NotificationStore.getInstance().getUpcomingAppointmentNotification(departmentId);
            if (upcomingAppointmentNotification == null) {
                MyHealthDebugLog.getInstance().debugArrival("Valid upcoming appointment notification for department: " + departmentId + " not found, can't auto arrive");
                // The department is cleared here as well because a retry after a rejected ticket
                // comes back in with the department still marked. With no notification left, the
                // attempt ends.
                mInProgressAutoArrivalDepartments.remove(departmentId);
                return;
            }

            MyHealthDebugLog.getInstance().debugArrival("Retrieved upcoming appointment notification for department: " + departmentId + " " + upcomingAppointmentNotification.toString());

            //We have a valid upcoming appointment notification, proceed with auto arrival
            //before calling API, we should add this departmentId into mInProgressAutoArrivalDepartments
            mInProgressAutoArrivalDepartments.add(departmentId); // note that we don't remove entry unless succeed / fail / security error
        }

        // The ticket and environment stored with the notification fetch the current appointment
        // state. The department stays marked in progress until this callback, or a method it
        // calls, clears it.
        OrionApi.futureAppointmentWithTicket(upcomingAppointmentNotification.getSecurityTicket(), upcomingAppointmentNotification.getEnvironment(),
                new OrionCompletionHandler() {
                    @Override
                    public void onOrionCallCompleted(OrionAPIResult result) {
                        if (result.getConnectionError()==null) {
                            OrionAppointment orionAppointment = result.getResponseObject().getResponse(new OrionFutureAppointment()).getOrionAppointment();
                            // A response with no appointment clears the mark and ends the attempt
                            // without telling the user or any listener.
                            if (orionAppointment != null) {
                                MyHealthDebugLog.getInstance().debugArrival("Processing eArrival for department " + departmentData.getDepartmentId());
                                processAppointmentArrival(orionAppointment, upcomingAppointmentNotification, departmentId, false);
                            }else{
                                // entry was not found
                                mInProgressAutoArrivalDepartments.remove(departmentId);
                            }
                        } else {
                            MyHealthDebugLog.getInstance().debugArrival("Failed to find Future Appointment with ticket. ErrorCode: "+result.getConnectionError().getErrorCode()+" Meta Code: "+result.getConnectionError().getCode());

                            // An invalid-ticket error code or a meta code of 403 discards this
                            // notification and restarts from the top, which picks the next stored
                            // notification for the department. For example, two stale tickets
                            // cause two removals, and then the null branch above ends the attempt.
                            if(result.getConnectionError().getErrorCode() == OrionErrorCodes.OrionRestErrorCodeINVALID_TICKET || result.getConnectionError().getCode() == 403) {
                                // throw away the ticket
                                upcomingAppointmentNotification.remove();

                                // try another ticket
                                tryAutoArrivalForDepartment(departmentId);
                            } else{
                                // entry was not found
                                mInProgressAutoArrivalDepartments.remove(departmentId);
                            }
                        }
                    }
                });
    }

    /**
     * Same as processAppointmentArrival, but it first re-checks that the department exists and has
     * proximity enabled. Otherwise it does nothing, leaving the in-progress set and the listeners
     * as they were.
     */
    public void processAppointmentArrivalAfterProximityEnabledCheck(final OrionAppointment orionAppointment, final MyHealthAppointmentNotification upcomingAppointmentNotification, final String departmentId, boolean isWayfindingActive) {
        DepartmentData departmentData = getDepartmentById(departmentId);
        if( ( departmentData != null ) && departmentData.isProximityEnabled()) {
            processAppointmentArrival(orionAppointment, upcomingAppointmentNotification, departmentId, isWayfindingActive);
        }
    }

    public void processAppointmentArrival(final OrionAppointment orionAppointment, final MyHealthAppointmentNotification upcomingAppointmentNotification,
                                          final String departmentId, final boolean isWayfindingActive) {
        // Both statuses are strings compared case-insensitively against the enum values. Copay
        // status falls back to the not-offered value when no copay step is listed.
        String echeckInStatus = orionAppointment.getEcheckInStatus();
        String copayStatus = getCopayStatus(orionAppointment.getOrionEcheckinSteps());

        // First branch: e-check-in not started or still in progress, so the appointment is not
        // marked arrived. The user is steered to finish e-check-in, or to the front desk.
        if ((OrionECheckinStatus.CheckinStatus.SHCECheckInStatusNotStarted.geteCheckinStatus().equalsIgnoreCase(echeckInStatus)) ||
                (OrionECheckinStatus.CheckinStatus.SHCECheckInStatusInProgress.geteCheckinStatus().equalsIgnoreCase(echeckInStatus))) {
            MyHealthDebugLog.getInstance().debugArrival("Appointment ECheckIn Status: " + echeckInStatus + " = " + getEcheckInStatusByName(echeckInStatus)  + ", CoPay Status: " + copayStatus + " = " + getEcheckInStatusByName(copayStatus));
            // If Echeckin not done, Launch Arrival front desk screen
            // Set echeckin not done, only if the appointment details are valid
            if ((upcomingAppointmentNotification.getCSN() != null) &&
                    (upcomingAppointmentNotification.getSecurityTicket() != null) &&
                    (upcomingAppointmentNotification.getEnvironment() != null)) {
                MyHealthDebugLog.getInstance().debugArrival("EcheckIn Not Completed for Appointment: " + upcomingAppointmentNotification.toString());
                processingComplete(ArrivalResult.CheckinNotComplete,upcomingAppointmentNotification,departmentId,orionAppointment.getDepartmentName(),isWayfindingActive);
            } else { // If the appointments information is not valid, show Front Desk
                MyHealthDebugLog.getInstance().debugArrival("Cannot process : appointment notification's csn, security ticket, or environment is nil");
                upcomingAppointmentNotification.remove();
                processingComplete(ArrivalResult.CheckinFrontDesk,upcomingAppointmentNotification,departmentId,orionAppointment.getDepartmentName(),isWayfindingActive);
            }
        } else if ((OrionECheckinStatus.CheckinStatus.SHCECheckInStatusCompleted.geteCheckinStatus().equalsIgnoreCase(echeckInStatus)) &&
                (OrionECheckinStatus.CheckinStatus.SHCECheckInStatusNotOffered.geteCheckinStatus().equalsIgnoreCase(copayStatus)) ||
                (OrionECheckinStatus.CheckinStatus.SHCECheckInStatusCompleted.geteCheckinStatus().equalsIgnoreCase(echeckInStatus)) &&
                        (OrionECheckinStatus.CheckinStatus.SHCECheckInStatusCompleted.geteCheckinStatus().equalsIgnoreCase(copayStatus)) ||
                (OrionECheckinStatus.CheckinStatus.SHCECheckInStatusCompleted.geteCheckinStatus().equalsIgnoreCase(echeckInStatus)) &&
                        (OrionECheckinStatus.CheckinStatus.SHCECheckInStatusFiltered.geteCheckinStatus().equalsIgnoreCase(copayStatus)) ||
                (OrionECheckinStatus.CheckinStatus.SHCECheckInStatusNotNeeded.geteCheckinStatus().equalsIgnoreCase(copayStatus))) {

            MyHealthDebugLog.getInstance().debugArrival("Appointment ECheckIn Status: " + echeckInStatus + " = " + getEcheckInStatusByName(echeckInStatus)  + ", CoPay Status: " + copayStatus + " = " + getEcheckInStatusByName(copayStatus));
            //Attempt to mark the appointment as arrived
            notifyAutoArrivalInProgress(departmentId);
            // Ticket and environment come from the stored notification, and every other argument
            // comes from the freshly fetched appointment. The callbacks reach the department id
            // and name through captured final variables.
            markAsArrived(
                    upcomingAppointmentNotification.getEnvironment(), upcomingAppointmentNotification.getSecurityTicket(), orionAppointment.getCsn(), orionAppointment.getAppointmentTime(),
                    orionAppointment.getDepartmentID(), orionAppointment.getDepartmentName(),
                    new ArrivalCompletionListener() {
                        // Success Notification
                        @Override
                        public void onArrivalComplete() {
                            //Clear the ArrivalInProgress Appointment
                            MyHealthDebugLog.getInstance().debugArrival("Removing upcomingAppointmentNotification for Appointment: " + upcomingAppointmentNotification.toString());

                            // Removed from the store before processingComplete, which still reads
                            // it for logging and, in wayfinding mode, passes it along.
                            upcomingAppointmentNotification.remove();
                            notifyAutoArrivalSuccess(departmentId);
                            MyHealthDebugLog.getInstance().debugArrival("Marking appointment as arrived - Successful");
                            processingComplete(ArrivalResult.ArrivalSucceeded,upcomingAppointmentNotification,departmentId,orionAppointment.getDepartmentName(),isWayfindingActive);
                        }
                        // Arrival Failed notification
                        @Override
                        public void onOrionCallFailed(OrionAPIResult result) {
                            // getConnectionError is non-null here because markAsArrived calls the
                            // failure callback only from its connection-error branch.
                            MyHealthDebugLog.getInstance().debugArrival("OrionCallFailed Marking appointment as arrived - Failed: Error Code"+result.getConnectionError().getCode());
                            notifyAutoArrivalError(departmentId);
                            //Response Object exists
                            if (result.responseObject != null) {
                                JSONObject jsonObject = result.responseObject.getOrionResponseJSONObject();
                                // optBoolean defaults to true, so an absent flag counts as failed.
                                // Whichever path runs below, the outcome reported is
                                // ArrivalFailed.
                                boolean markArrivedFailed = jsonObject.optBoolean("markArrivedFailed", true);
                                String failureReason = jsonObject.optString("arrivalFailedReason", "");
                                if (markArrivedFailed && !TextUtils.isEmpty(failureReason)) {
                                    processingComplete(ArrivalResult.ArrivalFailed,upcomingAppointmentNotification,departmentId,orionAppointment.getDepartmentName(),isWayfindingActive);
                                    return;
                                }
                            }
                            processingComplete(ArrivalResult.ArrivalFailed,upcomingAppointmentNotification,departmentId,orionAppointment.getDepartmentName(),isWayfindingActive);
                        }
                    });

        } else {
            MyHealthDebugLog.getInstance().debugArrival("Appointment ECheckIn Status: " + echeckInStatus + " = " + getEcheckInStatusByName(echeckInStatus)  + ", CoPay Status: " + copayStatus + " = " + getEcheckInStatusByName(copayStatus));
            MyHealthDebugLog.getInstance().debugArrival("Clearing Arrival In Progress for Appointment: " + upcomingAppointmentNotification.toString());
            upcomingAppointmentNotification.remove();
            processingComplete(ArrivalResult.CheckinFrontDesk,upcomingAppointmentNotification,departmentId,orionAppointment.getDepartmentName(),isWayfindingActive);
        }
    }

    /**
     * Final step for every outcome. Wayfinding mode gets a broadcast in place of a system
     * notification, and neither path calls the listener methods.
     */
    private void processingComplete(ArrivalResult arrivalStatus , MyHealthAppointmentNotification upcomingAppointmentNotification, String departmentId, String departmentName, boolean isWayfindingActive) {
        MyHealthDebugLog.getInstance().debugArrival("Remove department " + departmentId + " from in progress auto arrival set");
        mInProgressAutoArrivalDepartments.remove(departmentId);  // always do this, regardless of error or success
        if(isWayfindingActive) {
            proceedToWayfindingArrival(arrivalStatus, departmentName, upcomingAppointmentNotification);
            return;
        }
        switch (arrivalStatus) {
            case ArrivalSucceeded:
                MyHealthDebugLog.getInstance().debugArrival("Arrival - Succeeded, Going to show arrivalComplete Notification for Appointment: " + upcomingAppointmentNotification.toString());
                showCheckinCompleteArrivalNotification(departmentName);
                break;
            case ArrivalFailed:
                showCheckinAtFrontDeskNotification(departmentName);
                MyHealthDebugLog.getInstance().debugArrival("Arrival - Failed for Appointment : " + upcomingAppointmentNotification.toString());
                break;
            case CheckinFrontDesk:
                MyHealthDebugLog.getInstance().debugArrival("Arrival - CheckinFrontDeskCheck for Appointment : " + upcomingAppointmentNotification.toString());
                showCheckinAtFrontDeskNotification(departmentName);
                break;
            // Only here is the stored notification kept and handed on, attached to a new
            // MyHealthArrivalNotification that is then shown.
            case CheckinNotComplete:
                MyHealthDebugLog.getInstance().debugArrival("Arrival - ECheckin is not complete. Launching a MyHealthArrival notification for Appointment " + upcomingAppointmentNotification.toString());
                MyHealthArrivalNotification arrivalNotification = new MyHealthArrivalNotification(departmentName);
                arrivalNotification.setMyHealthAppointmentNotification(upcomingAppointmentNotification);
                arrivalNotification.show(SHCApplication.getContext());
                break;
            default:
                MyHealthDebugLog.getInstance().debugArrival("In default case ");
        }
    }

    // Wrapper for markArrived for future appointments; sets full list of parameters that
    // will be used by callback closure to log arrival events
    public void markAsArrived(String orionEnvironment, String securityTicket, String csn, String apptTimeStamp, String departmentId, String departmentName, ArrivalCompletionListener callback) {
        // The callback runs at most once, and before the event is logged. A failed result with no
        // response JSON gets the failure callback.
        OrionApi.arrivedWithTicket(securityTicket, orionEnvironment, result -> {
            // Event payload for the ARRIVAL log. markArrived ends true for a success or an
            // already-arrived reply and false otherwise, and errorMessage is added only when the
            // failure callback runs.
            HashMap<String, Object> extendedData = new HashMap<>();
            extendedData.put("csn", csn);
            extendedData.put("apptTime", apptTimeStamp);
            extendedData.put("deptId", departmentId);
            extendedData.put("deptName", departmentName);
            String errorMessage = "";
            if (result.getConnectionError() == null) { // if successful
                callback.onArrivalComplete();
                extendedData.put("markArrived", true);
            } else { // unsuccessful
                MyHealthDebugLog.getInstance().debugArrival(" OrionCallFAILED for Marking appointment as arrived - Failed Meta Code: " +result.getConnectionError().getCode() + ", ErrorMessage: "+result.getConnectionError().getMessage() + "CALL FAIL: JSON: " + (result.getResponseObject() != null ? result.getResponseObject().dumpOrionJsonAsString() : ""));
                extendedData.put("markArrived", false);

                // Check response object for more
                if ((result.getResponseObject() != null) && (result.getResponseObject().getOrionResponseJSONObject() != null)) {
                    String reason = result.getResponseObject().getOrionResponseJSONObject().optString("arrivalFailedReason");
                    if (!TextUtils.isEmpty(reason)) {
                        // Arrival status is a success if the Appointment status is already arrived
                        if (reason.equalsIgnoreCase("Appointment is already in arrived status")) {
                            callback.onArrivalComplete();
                            extendedData.put("markArrived", true);
                            // Arrival Failed for some other reason, launch Front desk
                        } else {
                            callback.onOrionCallFailed(result);
                            errorMessage = reason;
                            extendedData.put("errorMessage", errorMessage);
                        }
                    } else {
                        //No reason found, call the failure callback
                        callback.onOrionCallFailed(result);
                        // With an empty reason, the connection error's own message is logged in
                        // its place.
                        errorMessage = result.getConnectionError().getMessage();
                        extendedData.put("errorMessage", errorMessage);
                    }
                } else {
                    // No response JSON, call the failure callback
                    callback.onOrionCallFailed(result);
                    errorMessage = result.getConnectionError().getMessage();
                    extendedData.put("errorMessage", errorMessage);
                }
            }
            // Logged after the callback on every path, with no completion handler.
            OrionApi.logEvent(
                    OrionLogEventType.ARRIVAL, extendedData, null);
        });
    }

    //Helper method to get the ECheckin step status.
    private String getCopayStatus(OrionECheckinStepStatus[] stepStatus) {
        // Not offered is the fallback when no copay step is listed. The first matching copay step
        // decides, and any later duplicates are ignored. stepStatus must be non-null, because the
        // loop dereferences it.
        String copayStepStatus = OrionECheckinStatus.CheckinStatus.SHCECheckInStatusNotOffered.geteCheckinStatus();

        for (OrionECheckinStepStatus status : stepStatus) {
            // Steps with a null id are skipped rather than compared.
            if (status.getStep() != null && status.getStep().equalsIgnoreCase(OrionECheckinStatus.CheckinSteps.SHCECheckInCopay.geteCheckInStepID())) {
                copayStepStatus = status.getStatus();
                break;
            }
        }

        return copayStepStatus;
    }

    /**
     * Debug-log label for a numeric status. The string must parse as an int, or Integer.parseInt
     * throws NumberFormatException; values outside 0 to 6 give Unavailable. Example: "5" gives
     * ECheckInStatusCompleted, and "9" gives Unavailable.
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
     * Success notification. The collapsed text is the header plus a short line, and the expanded
     * text repeats the header with a fuller message.
     */
    private void showCheckinCompleteArrivalNotification(String departmentName) {
        MyHealthDebugLog.getInstance().debugArrival("Arrival Launching Notification for CheckinArrival Complete for Department: " + departmentName);
        String headerTxt  = "Welcome to " + departmentName;
        MyHealthLocalNotification myHealthLocalNotification = new MyHealthLocalNotification(headerTxt, "Your care team has been notified.");
        myHealthLocalNotification.setBigTextTitle("MyHealth");
        myHealthLocalNotification.setBigText("\n"+headerTxt+"\n\nThank you for using eCheck-in. \nYou have been eArrived and your care team has been notified.\n");
        myHealthLocalNotification.show(SHCApplication.getContext());
    }

    /**
     * Front desk notification, shown for both ArrivalFailed and CheckinFrontDesk when wayfinding
     * is not active.
     */
    private void showCheckinAtFrontDeskNotification(String departmentName) {
        String headerTxt = "Welcome to " + departmentName;

        MyHealthDebugLog.getInstance().debugArrival("Arrival Launching Notification for CheckinFrontDesk for Department: " + departmentName);

        MyHealthLocalNotification arrivalFrontDeskNotification = new MyHealthLocalNotification(headerTxt, "Please visit the front desk to complete your Check In.");
        arrivalFrontDeskNotification.setBigTextTitle("MyHealth");
        arrivalFrontDeskNotification.setBigText("\n"+headerTxt+"\n\nPlease visit the front desk to complete your Check In.\n");
        arrivalFrontDeskNotification.show(SHCApplication.getContext());
    }

    /**
     * True from the moment tryAutoArrivalForDepartment claims a department until
     * processingComplete or one of its early exits clears it.
     */
    public boolean isAutoArrivalInProgress(final String departmentId) {
        return mInProgressAutoArrivalDepartments.contains(departmentId);
    }

    /**
     * Replaces any earlier listener for the department. If an auto arrival is already underway,
     * the new listener is told at once, so this call then needs the main thread.
     */
    public void registerAutoArrivalStatusListener(final String departmentId, final AutoArrivalStatusListener listener) {
        mAutoArrivalStatusListenerMap.put(departmentId, new WeakReference<>(listener));
        if (mInProgressAutoArrivalDepartments.contains(departmentId))
            notifyAutoArrivalInProgress(departmentId);
    }

    /**
     * Throws if not called on the main thread. A live listener is told; a missing or collected one
     * has its entry removed.
     */
    public void notifyAutoArrivalInProgress(String departmentId) {
        Preconditions.checkMainThread("Must be called on application thread");
        WeakReference<AutoArrivalStatusListener> listenerWeakReference = mAutoArrivalStatusListenerMap.get(departmentId);
        if (listenerWeakReference != null && listenerWeakReference.get() != null) {
            listenerWeakReference.get().onAutoArrivalInProgress();
        } else {
            mAutoArrivalStatusListenerMap.remove(departmentId);
        }
    }

    /**
     * Same lookup and cleanup as notifyAutoArrivalInProgress, signalling success instead.
     */
    public void notifyAutoArrivalSuccess(String departmentId) {
        Preconditions.checkMainThread("Must be called on application thread");
        WeakReference<AutoArrivalStatusListener> listenerWeakReference = mAutoArrivalStatusListenerMap.get(departmentId);
        if (listenerWeakReference != null && listenerWeakReference.get() != null) {
            listenerWeakReference.get().onAutoArrivalSuccess();
        } else {
            mAutoArrivalStatusListenerMap.remove(departmentId);
        }
    }

    /**
     * Same lookup and cleanup as notifyAutoArrivalInProgress, signalling an error instead.
     */
    public void notifyAutoArrivalError(String departmentId) {
        Preconditions.checkMainThread("Must be called on application thread");
        WeakReference<AutoArrivalStatusListener> listenerWeakReference = mAutoArrivalStatusListenerMap.get(departmentId);
        if (listenerWeakReference != null && listenerWeakReference.get() != null) {
            listenerWeakReference.get().onAutoArrivalError();
        } else {
            mAutoArrivalStatusListenerMap.remove(departmentId);
        }
    }

    /**
     * Wayfinding counterpart of processingComplete's switch. It builds the text the notification
     * would carry, giving CheckinNotComplete the front desk text too, and sends it as a broadcast.
     */
    private void proceedToWayfindingArrival(ArrivalResult arrivalStatus , String departmentName, MyHealthAppointmentNotification upcomingAppointmentNotification) {
        String headerTxt  = "Welcome to " + departmentName;
        String AlertTxt;
        switch (arrivalStatus) {
            case ArrivalSucceeded:
                MyHealthDebugLog.getInstance().debugArrival("Arrival - Succeeded, Going to show arrivalComplete for Appointment: " + upcomingAppointmentNotification.toString());
                AlertTxt = "\n"+headerTxt+"\n\nThank you for using eCheck-in. \nYou have been eArrived and your care team has been notified.\n";
                break;
            case ArrivalFailed:
                MyHealthDebugLog.getInstance().debugArrival("Arrival - Failed for Appointment : " + upcomingAppointmentNotification.toString());
                AlertTxt = "\n"+headerTxt+"\n\nPlease visit the front desk to complete your Check In.\n";
                break;
            case CheckinFrontDesk:
                MyHealthDebugLog.getInstance().debugArrival("Arrival - CheckinFrontDeskCheck for Appointment : " + upcomingAppointmentNotification.toString());
                AlertTxt = "\n"+headerTxt+"\n\nPlease visit the front desk to complete your Check In.\n";
                break;
            case CheckinNotComplete:
                MyHealthDebugLog.getInstance().debugArrival("Arrival - ECheckin is not complete for Appointment " + upcomingAppointmentNotification.toString());
                AlertTxt = "\n"+headerTxt+"\n\nPlease visit the front desk to complete your Check In.\n";
                break;
            default:
                MyHealthDebugLog.getInstance().debugArrival("In default case ");
                AlertTxt = "";
        }

        //Post a broadcast to the app and let the app display the message
        Intent intent = new Intent("org.lanvedor.myhealth.arrival.WAYFINDING_BROADCAST");
        intent.putExtra("WAYFINDING_ARRIVAL_TITLE", "MyHealth");
        intent.putExtra("WAYFINDING_ARRIVAL_MESSAGE", AlertTxt);
        LocalBroadcastManager.getInstance(SHCApplication.getContext()).sendBroadcast(intent);
    }

    /**
     * Loads beacon departments without a completion listener, so any listener set earlier stays
     * registered.
     */
    public void updateBeaconDepartments(Context context) {
        updateBeaconDepartments(context, null);
    }

    /**
     * Uses the cached file when present and calls the API only when it is missing. A null listener
     * leaves the current one in place instead of clearing it.
     */
    public void updateBeaconDepartments(Context context, RefreshBeaconDepartmentsCompletionListener completionListener) {
        if (completionListener != null)
            mRefreshCompletionListener = completionListener;
        File file = new File(context.getFilesDir(), BEACON_DEPARTMENTS_FILE);
        if (file.exists()) {
            String myBeaconDepartmentsJson = readFromFile(context);
            if (!myBeaconDepartmentsJson.isEmpty()) {
                OrionResponse orionResponse = new OrionResponse(myBeaconDepartmentsJson);
                OrionDepartmentBeacons departmentBeacons = orionResponse.getResponse(new OrionDepartmentBeacons());
                // populateDepartBeacons reports first and clears the listener, so this following
                // call finds no listener left to fire.
                populateDepartBeacons(departmentBeacons);
                handleCompletionCallback(true);
            }
        } else
            getDepartmentBeacons("", context);
    }

    /**
     * Always replaces the listener, even with null, and skips the cached file, fetching from the
     * API for the preferred server's environment.
     */
    public void forceUpdateBeaconDepartments(Context context, RefreshBeaconDepartmentsCompletionListener completionListener) {
        MyHealthDebugLog.getInstance().debugProximity("Force updating beaconDepartments");
        mRefreshCompletionListener = completionListener;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Preference defaulting to true. When false, the forced refresh reports failure without a
        // network call.
        boolean bEnableDailyRefresh = preferences.getBoolean("DailyBeaconDepartmentsUpdate", true);
        if (!bEnableDailyRefresh) {
            MyHealthDebugLog.getInstance().debugProximity("Daily refresh service disabled for debugging purposes");
            handleCompletionCallback(false);
            return;
        }
        String env = OrionApi.getOrionEnvironmentName(SHCServers.getPreferredSHCServer(context).getOrionServer());
        // An empty environment name means no fetch, and the refresh reports failure.
        if (!env.isEmpty()) {
            MyHealthDebugLog.getInstance().debugProximity("Fetching beaconDepartments updates for environment " + env);
            getDepartmentBeacons(env, context);
        } else {
            MyHealthDebugLog.getInstance().debugProximity("Fetching beaconDepartments updates for environment " + env + " failed");
            handleCompletionCallback(false);
        }
    }

    /*
     Setup a service to periodically retrieve data from the API.
     */
    public void startRefreshService(Context context) {
        // Requires a connected network, runs once a day and waits a day before the first run. KEEP
        // leaves an already queued job with the same unique name untouched, so repeated
        // startBLEScan calls do not reset its timer.
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        // Run the refresh PeriodicWorkRequest daily, after waiting for a day to
        // allow the app to load initially first
        PeriodicWorkRequest refreshBeaconDepartmentsWorkRequest =
                new PeriodicWorkRequest.Builder(RefreshBeaconDepartmentsService.class, 1, TimeUnit.DAYS)
                        .setConstraints(constraints)
                        .setInitialDelay(1, TimeUnit.DAYS)
                        .build();
        WorkManager.getInstance(context).enqueueUniquePeriodicWork("DailyBeaconDepartmentsUpdate", ExistingPeriodicWorkPolicy.KEEP, refreshBeaconDepartmentsWorkRequest);
        MyHealthDebugLog.getInstance().debugArrival("startRefreshService() work queued.");
    }

    public DepartmentData getDepartmentById(String departmentId) {
        return mDepartmentDataMap.get(departmentId);
    }

    /**
     * Keys are lower-cased, so a mixed-case beacon id finds no match.
     */
    public  DepartmentData getDepartmentFromBeaconId(String beaconId) {
        return mBeaconDepartmentMap.get(beaconId);
    }

    public BeaconInfo getBeaconInfoFromDepartmentId(String departmentId) {
        return mDepartmentIdToBeaconInfoMap.get(departmentId);
    }

    /**
     * True once at least one beacon with a department id has been loaded since the last clear.
     */
    public boolean isBeaconDepartmentsAvailable(){
        return !mBeaconDepartmentMap.isEmpty();
    }

    /**
     * Reads the cache line by line and joins the lines with no separator. It returns an empty
     * string when the file is missing or unreadable.
     */
    private String readFromFile(Context context) {
        String bd = "";

        try {
            InputStream inputStream = context.openFileInput(BEACON_DEPARTMENTS_FILE);

            if ( inputStream != null ) {
                InputStreamReader reader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(reader);
                StringBuilder buffer = new StringBuilder();
                String receiveString;

                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    buffer.append(receiveString);
                }

                inputStream.close();
                bd = buffer.toString();
            }
        }
        catch (FileNotFoundException e) {
            MyHealthDebugLog.getInstance().debugArrival("departmentBeacons file not found: " + e.toString());
        } catch (IOException e) {
            MyHealthDebugLog.getInstance().debugArrival("Can't read departmentBeacons file: " + e.toString());
        }

        return bd;
    }

    /**
     * MODE_PRIVATE overwrites the whole cache file. A write failure is only logged, and the caller
     * still parses the response into the maps.
     */
    private void writeToFile(Context context, String data) {
        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(BEACON_DEPARTMENTS_FILE, Context.MODE_PRIVATE));
            outputStreamWriter.write(data);
            outputStreamWriter.close();
        }
        catch (IOException e) {
            MyHealthDebugLog.getInstance().debugArrival("Write to departmentBeacons failed: " + e.toString());
        }
    }

    /**
     * Populates Map data structures
     */
    private void populateDepartBeacons(OrionDepartmentBeacons departmentBeacons) {
        // A null object or an empty beacon list reports failure and leaves all three maps as they
        // were.
        if (departmentBeacons != null) {
            DepartmentBeacon[] beacons = departmentBeacons.getDepartmentBeacons();
            if (beacons != null && beacons.length > 0) {
                mBeaconDepartmentMap.clear();
                for (DepartmentBeacon beacon : beacons) {
                    // Lower-casing means an id of "AB12" is stored and later looked up as "ab12".
                    String beaconId = beacon.getId().toLowerCase();
                    String beaconName = beacon.getName();
                    String beaconLocId = beacon.getLocationId();
                    String beaconMapId = beacon.getMapId();
                    DepartmentData departmentData = beacon.getDepartmentData();
                    // Beacons without a department id are skipped in all three maps. Success is
                    // still reported for a non-empty list, even when every entry was skipped.
                    if (!TextUtils.isEmpty(departmentData.getDepartmentId())) {
                        mDepartmentDataMap.put(departmentData.getDepartmentId(), departmentData);
                        mBeaconDepartmentMap.put(beaconId, departmentData);
                        mDepartmentIdToBeaconInfoMap.put(departmentData.getDepartmentId(), new BeaconInfo(beaconId, beaconName, beaconLocId, beaconMapId));
                    }
                }
                handleCompletionCallback(true);
            } else {
                handleCompletionCallback(false);
            }
        } else {
            handleCompletionCallback(false);
        }
    }

    /**
     * Fetches beacon data for env. On a clean response the raw JSON is written to the cache before
     * parsing, so a later updateBeaconDepartments can load it from disk.
     */
    private void getDepartmentBeacons(String env, Context context) {
        MyHealthDebugLog.getInstance().debugProximity("ArrivalManager getDepartmentBeacons");
        OrionApi.getDepartmentBeacons(env, orionAPIResult -> {
            if (orionAPIResult.getConnectionError() == null) {
                if (orionAPIResult.responseObject != null) {
                    // A response can arrive with no connection error yet carry a non-zero error
                    // code. That counts as failure and is not cached.
                    if (orionAPIResult.responseObject.getOrionErrorCode() != 0) {
                        MyHealthDebugLog.getInstance().debugProximity("getDepartmentBeacons error: " + orionAPIResult.getResponseObject().getOrionResponseJSONObject());
                        handleCompletionCallback(false);
                    } else {
                            try {
                                writeToFile(context, orionAPIResult.responseObject.dumpOrionJsonAsString());
                                OrionDepartmentBeacons departmentBeacons = orionAPIResult.responseObject.getResponse(new OrionDepartmentBeacons());
                                populateDepartBeacons(departmentBeacons);
                                handleCompletionCallback(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                                handleCompletionCallback(false);
                            }
                        }
                    }
                }
            else {
                handleCompletionCallback(false);
            }
        });
    }

    /**
     * Fires the pending listener once and clears it, so later completions are dropped until a new
     * listener is set.
     */
    private void handleCompletionCallback(boolean status) {
        if (mRefreshCompletionListener != null) {
            mRefreshCompletionListener.onRefreshCompleted(status);
            mRefreshCompletionListener = null;
        }
    }

    /**
     * Receivers for the notify methods, each called on the main thread.
     */
    public interface AutoArrivalStatusListener {
        void onAutoArrivalInProgress();
        void onAutoArrivalSuccess();
        void onAutoArrivalError();
    }

    // Completion Listener for the Arrival call
    public interface ArrivalCompletionListener {
        void onArrivalComplete();
        void onOrionCallFailed(OrionAPIResult result);
    }
}
