/*
 * Runs one Bluetooth LE scan at a time for the beacons in monitoredBeacons and turns sightings
 * into enter and exit intents for targetService. Each result is parsed by BeaconUtils, kept only
 * when it matches a monitored entry, and tracked in beaconsInRange; every sighting restarts that
 * beacon's exit countdown, and when a countdown runs out onBeaconExit drops the beacon and sends
 * the exit intent. The public methods and all map work are synchronized on this instance, while
 * intents are sent outside the lock. The monitoring list is turned into scan filters only when
 * startBLEScan runs, so a change reaches the filters with the next start, while matching in
 * handleScanResult sees it at once.
 */
package org.pelretro.stanford.blescan;

import android.Manifest;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.JobIntentService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Scans for the monitored iBeacons and tells the target service when one comes into range
 * (first sighting) and when it leaves (no sighting for the exit timeout). The intents carry the
 * beacon under {@link #EXTRA_BEACON} and a true {@link #EXTRA_ENTER} or {@link #EXTRA_EXIT}.
 * Without Bluetooth LE, permission, an adapter or location, no scan starts and the reason is
 * logged.
 */
final class ScanService implements IScanService {

    private static final String TAG = ScanService.class.getSimpleName();

    /**
     * Extra keys of the intents sent to targetService; a receiver reads the beacon and checks
     * which of the two flags is set.
     */
    static final String EXTRA_BEACON = "ibeacon_scan_beacon_detection";
    static final String EXTRA_ENTER = "ibeacon_scan_beacon_detection_enter";
    static final String EXTRA_EXIT = "ibeacon_scan_beacon_detection_exit";
    /** Job id under which beacon events are queued for a JobIntentService target. */
    static final int BEACON_JOB_ID = 0x0B1E;

    private final Context context;
    private final Class<?> targetService;
    private final BluetoothFactory bluetoothFactory;
    private final OnExitHandler exitHandler;

    /**
     * Kept free of duplicates by addBeaconsToMonitoringList, which compares with equals.
     */
    private final List<Beacon> monitoredBeacons = new ArrayList<>();
    /** Beacons now in range, by identifier; the same instance is given to the exit handler. */
    private final Map<String, Beacon> beaconsInRange = new HashMap<>();

    /**
     * Not null only while a scan started by startBLEScan is running; stopBLEScan and onScanFailed
     * set it back to null.
     */
    private BluetoothLeScanner scanner;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Single results and every result of a batch go through the same handleScanResult.
            handleScanResult(result);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                handleScanResult(result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            Log.w(TAG, "BLE scan failed with error code " + errorCode);
            // The failed scan isn't running, so clearing the field keeps stopBLEScan from calling
            // stopScan for it.
            scanner = null;
        }
    };

    private ScanService(ScanServiceBuilder builder) {
        this.context = builder.getContext();
        this.targetService = builder.getTargetService();
        this.bluetoothFactory = builder.getBluetoothFactory();
        this.exitHandler = new OnExitHandler(this::onBeaconExit, builder.getExitTimeoutInMillis());
    }

    static IScanService buildService(ScanServiceBuilder builder) {
        return new ScanService(builder);
    }

    @Override
    public synchronized void startBLEScan(boolean scanningWithFilters) {
        // A running scan is restarted with the current monitoring list.
        stopBLEScan();

        // The conditions are checked after the old scan was stopped, so a restart that fails
        // leaves no scan running at all.
        Error error = checkScanConditions();
        if (error != null) {
            Log.w(TAG, "BLE scan not started: " + error);
            return;
        }
        BluetoothLeScanner leScanner = bluetoothFactory.getBluetoothLeScanner();
        // A null scanner from the factory is logged as Bluetooth being off.
        if (leScanner == null) {
            Log.w(TAG, "BLE scan not started: " + Error.BLUETOOTH_OFF);
            return;
        }

        try {
            // Filters are used only when asked for and when at least one beacon is monitored;
            // otherwise every result arrives and isMonitored does all the filtering.
            if (scanningWithFilters && !monitoredBeacons.isEmpty()) {
                ScanSettings settings = new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
                        .build();
                leScanner.startScan(buildFilters(), settings, scanCallback);
            } else {
                leScanner.startScan(scanCallback);
            }
            // Recorded only after startScan returned, so a thrown SecurityException leaves scanner
            // null and stopBLEScan skips it.
            scanner = leScanner;
        } catch (SecurityException e) {
            Log.w(TAG, "BLE scan not started: " + Error.NO_BLUETOOTH_PERMISSION);
        }
    }

    @Override
    public synchronized void stopBLEScan() {
        if (scanner != null) {
            try {
                // Stopping can throw when permission was withdrawn or the adapter changed state;
                // the field is cleared either way.
                scanner.stopScan(scanCallback);
            } catch (SecurityException | IllegalStateException e) {
                Log.w(TAG, "Could not stop the BLE scan: " + e.getMessage());
            }
            scanner = null;
        }
        // Beacons in range are forgotten without exit events; a new scan reports them again.
        exitHandler.cancelAll();
        // The countdowns are cancelled first, so onBeaconExit can't fire for beacons being dropped
        // here; each beacon also leaves the BeaconManager seen list that handleScanResult put it
        // on.
        for (Beacon beacon : beaconsInRange.values()) {
            BeaconManager.getBeaconManager().removeBeaconFromSeenList(beacon);
        }
        beaconsInRange.clear();
    }

    @Override
    public synchronized void addBeaconsToMonitoringList(Beacon... beacons) {
        for (Beacon beacon : beacons) {
            // Equality is Beacon.equals, so adding the same beacon twice keeps a single entry.
            if (!monitoredBeacons.contains(beacon)) {
                monitoredBeacons.add(beacon);
            }
        }
    }

    @Override
    public synchronized void removeBeaconsFromMonitoringList(Beacon... beacons) {
        for (Beacon beacon : beacons) {
            // A beacon already in range stops matching, so it gets no further restarts and leaves
            // with an exit intent once its countdown runs out.
            monitoredBeacons.remove(beacon);
        }
    }

    /**
     * @return the first unmet condition, or null when scanning can start
     */
    private Error checkScanConditions() {
        if (!BluetoothUtils.hasBluetoothLE(context)) {
            return Error.NO_BLUETOOTH_LE;
        }
        // From Android 12 (API level S) scanning needs BLUETOOTH_SCAN; earlier versions are
        // checked for BLUETOOTH_ADMIN.
        String scanPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? Manifest.permission.BLUETOOTH_SCAN : Manifest.permission.BLUETOOTH_ADMIN;
        if (context.checkSelfPermission(scanPermission) != PackageManager.PERMISSION_GRANTED) {
            return Error.NO_BLUETOOTH_PERMISSION;
        }
        if (!BluetoothUtils.isBluetoothOn()) {
            return Error.BLUETOOTH_OFF;
        }
        // Fine location is required on every version and location must also be switched on; the
        // first unmet condition is the one returned and logged.
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return Error.NO_LOCATION_PERMISSION;
        }
        if (!LocationUtils.isLocationOn(context)) {
            return Error.LOCATION_OFF;
        }
        return null;
    }

    private List<ScanFilter> buildFilters() {
        List<ScanFilter> filters = new ArrayList<>();
        for (Beacon beacon : monitoredBeacons) {
            // One filter per monitored entry; the scanner delivers a result when any filter
            // matches, and the mask lets an entry with major or minor 0 match a whole group.
            byte[][] frameAndMask = BeaconUtils.iBeaconFilterData(beacon);
            filters.add(new ScanFilter.Builder()
                    .setManufacturerData(BeaconUtils.IBEACON_COMPANY_ID, frameAndMask[0], frameAndMask[1])
                    .build());
        }
        return filters;
    }

    private void handleScanResult(ScanResult result) {
        ScanRecord record = result.getScanRecord();
        if (record == null) {
            return;
        }
        // The address comes from the device when there is one and may be null.
        String address = result.getDevice() != null ? result.getDevice().getAddress() : null;
        // Only the manufacturer data under IBEACON_COMPANY_ID is parsed; anything that isn't a
        // valid frame gives null and is dropped.
        Beacon beacon = BeaconUtils.parseIBeacon(record.getManufacturerSpecificData(BeaconUtils.IBEACON_COMPANY_ID), address);
        if (beacon == null) {
            return;
        }

        boolean entered;
        // Parsing ran outside the lock; the monitored check, the map, the seen list and the
        // countdown change under it, so they can't interleave with stopBLEScan or onBeaconExit.
        synchronized (this) {
            if (!isMonitored(beacon)) {
                return;
            }
            // Beacons are keyed by identifier, so the new Beacon object of each result is merged
            // into the one stored at the first sighting.
            Beacon known = beaconsInRange.get(beacon.identifier());
            entered = known == null;
            if (entered) {
                known = beacon;
                beaconsInRange.put(beacon.identifier(), beacon);
                BeaconManager.getBeaconManager().addBeaconToSeenList(beacon);
            }
            // Signal values are copied onto the stored instance, the same object the countdown and
            // the seen list hold.
            known.setRSSI(result.getRssi());
            known.setTxPower(beacon.getTxPower());
            known.setRange(BeaconUtils.range(beacon.getTxPower(), result.getRssi()));
            // Every sighting restarts the countdown, so an exit fires only after a full timeout
            // with no sighting at all.
            exitHandler.start(known);
        }
        // Only the first sighting sends an enter intent, and it is sent after the lock is
        // released.
        if (entered) {
            notifyTarget(beacon, true);
        }
    }

    private boolean isMonitored(Beacon beacon) {
        for (Beacon monitored : monitoredBeacons) {
            if (BeaconUtils.matches(monitored, beacon)) {
                return true;
            }
        }
        return false;
    }

    private void onBeaconExit(Beacon beacon) {
        synchronized (this) {
            // Taken under the same lock as scan results because the countdown fires apart from
            // them; the exit intent is sent after the lock is released.
            beaconsInRange.remove(beacon.identifier());
            BeaconManager.getBeaconManager().removeBeaconFromSeenList(beacon);
        }
        notifyTarget(beacon, false);
    }

    private void notifyTarget(Beacon beacon, boolean entered) {
        Intent intent = new Intent(context, targetService);
        intent.putExtra(EXTRA_BEACON, beacon);
        intent.putExtra(entered ? EXTRA_ENTER : EXTRA_EXIT, true);
        // Targets that are JobIntentService subclasses get the work through enqueueWork under
        // BEACON_JOB_ID; any other service is started with startService.
        if (JobIntentService.class.isAssignableFrom(targetService)) {
            JobIntentService.enqueueWork(context, targetService, BEACON_JOB_ID, intent);
        } else {
            context.startService(intent);
        }
    }
}
