/*
 * Handles beacon enter and exit events delivered as intents, making sure the beacon-to-department
 * data in ArrivalManager is loaded before acting on them. onHandleWork starts a department update
 * when that data is missing and hands the intent to fireCampaignIntent only after the update
 * succeeds. When the data is already there, the intent goes straight through. fireCampaignIntent
 * reads the beacon and its enter or exit flag, then logs each beacon's details once. It drives
 * wayfinding for location beacons and arrival for proximity beacons, and clears wayfinding state
 * when no location beacons remain active.
 */
package org.lanvedor.myhealth.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.pelretro.stanford.blescan.Beacon;
import org.pelretro.stanford.blescan.BeaconManager;
import org.pelretro.stanford.blescan.BeaconUtils;
import org.lanvedor.myhealth.arrival.ArrivalManager;
import org.lanvedor.myhealth.model.DepartmentData;
import org.lanvedor.myhealth.model.MyHealthDebugLog;
import org.lanvedor.myhealth.wayfinding.LocationManager;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionLogEventType;

public class BeaconDetectionService extends JobIntentService {

    private static final String TAG = BeaconDetectionService.class.getSimpleName();

    // Updating is asynchronous and can cause onHandleWork to be called multiple times
    private final AtomicBoolean isUpdating = new AtomicBoolean(false);

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        MyHealthDebugLog.getInstance().debugProximity(TAG + " onHandleWork");
        boolean needsUpdate = !ArrivalManager.getInstance().isBeaconDepartmentsAvailable();

        // Kick off an update; the intent is processed once the update has completed
        if (needsUpdate && !isUpdating.get()) {
            MyHealthDebugLog.getInstance().debugArrival("Updating campaigns");
            isUpdating.set(true);
            ArrivalManager.getInstance().updateBeaconDepartments(this, success -> {
                isUpdating.set(false);
                if (success) {
                    MyHealthDebugLog.getInstance().debugArrival("BeaconDetectionService update beaconDepartments complete");
                    fireCampaignIntent(intent);
                } else {
                    MyHealthDebugLog.getInstance().debugArrival("BeaconDetectionService update beaconDepartments failed");
                }
            });
        }
        // This is the actual processing of the intent to continue the campaign object lifecycle along
        else if (!needsUpdate) {
            fireCampaignIntent(intent);
        }
    }

    private void fireCampaignIntent(Intent intent) {
        MyHealthDebugLog.getInstance().debugArrival(TAG + " fireCampaignIntent");
        // A missing beacon extra leads to the error toast at the end of this method instead of any
        // processing.
        Beacon beaconScanResultFromReceiver = intent.getParcelableExtra("ibeacon_scan_beacon_detection"); //Get beacon result object from scanserver
        boolean beaconEntrance = intent.getBooleanExtra("ibeacon_scan_beacon_detection_enter", false);
        boolean beaconExit = intent.getBooleanExtra("ibeacon_scan_beacon_detection_exit", false);

        if (beaconScanResultFromReceiver != null) {
            String major = beaconScanResultFromReceiver.identifier();
            String beaconUUID = beaconScanResultFromReceiver.getUUID().toString();

            // Entrance is checked first, so an intent carrying both flags is handled as an
            // entrance only; with neither flag set nothing happens.
            if(beaconEntrance) {
                // Beacon info is sent to OrionApi only on the first sighting of a beacon; adding
                // it to the seen list makes later entrances skip this block.
                if(BeaconManager.getBeaconManager().hasBeaconSeen(beaconScanResultFromReceiver) == false) {
                    BeaconManager.getBeaconManager().addBeaconToTotalSeenList(beaconScanResultFromReceiver);

                    final Map<String, Object> data = new HashMap<>();
                    data.put("UUID", beaconScanResultFromReceiver.getUUID());
                    data.put("major", beaconScanResultFromReceiver.getMajor());
                    data.put("minor", beaconScanResultFromReceiver.getMinor());
                    data.put("battery", beaconScanResultFromReceiver.getBattery());
                    data.put("MAC", beaconScanResultFromReceiver.getAddress());
                    OrionApi.logEvent(OrionLogEventType.ARUBA_BEACON_INFO, data, null);
                }

                if (BeaconUtils.isLocationBeacon(beaconUUID)) {
                    MyHealthDebugLog.getInstance().debugProximity("Entered a location beacon: " + major);
                    int count = BeaconManager.getBeaconManager().getActiveLocationBeaconsCount();
                    MyHealthDebugLog.getInstance().debugProximity("Currently active location beacons: " + count);
                    // Wayfinding fires only when at least two location beacons are active; for
                    // example, a count of 1 is just logged.
                    if (count >= 2) {
                        MyHealthDebugLog.getInstance().debugWayfinding("Firing Wayfinding trigger");
                        LocationManager.getInstance(this).wayFindingTriggerReceived(this, major);
                    }
                } else if (BeaconUtils.isProximityBeacon(beaconUUID)) {
                    MyHealthDebugLog.getInstance().debugArrival("Entered a proximity beacon: " + major);
                    DepartmentData data = ArrivalManager.getInstance().getDepartmentFromBeaconId(major);
                    if (data == null) {
                        MyHealthDebugLog.getInstance().debugArrival("No department found for: " + major);
                    } else if (!TextUtils.isEmpty(data.getDepartmentId())) {
                        ArrivalManager.getInstance().proximityBeaconTriggered(data.getDepartmentId());
                    }
                } else {
                    MyHealthDebugLog.getInstance().debugProximity("Entered unknown beacon: " + beaconUUID);
                }
            }
            else
            if (beaconExit) {
                // Runs for every exit, whatever kind of beacon left, so leaving a proximity beacon
                // also resets wayfinding when no location beacons are active.
                int count = BeaconManager.getBeaconManager().getActiveLocationBeaconsCount();
                if (count == 0) {
                    LocationManager.getInstance(this).setIndoorWayfindingInProgress(false);
                    LocationManager.getInstance(this).setIndoorDirectionRouteFound(false);
                    LocationManager.getInstance(this).clearLocationId();
                }

                if (BeaconUtils.isLocationBeacon(beaconUUID)) {
                    MyHealthDebugLog.getInstance().debugProximity("Exited a location beacon: " + major);
                } else if (BeaconUtils.isProximityBeacon(beaconUUID)) {
                    MyHealthDebugLog.getInstance().debugProximity("Exited a proximity beacon: " + major);
                } else {
                    MyHealthDebugLog.getInstance().debugProximity("Exited unknown beacon: " + beaconUUID);
                }
            }
        } else {
            // onHandleWork runs on a background thread, so the toast is posted to the main looper
            // to be shown.
            new Handler(Looper.getMainLooper()).post(() ->
                    Toast.makeText(this, "Could not scan due to an unknown error", Toast.LENGTH_LONG).show());
        }
    }
}
