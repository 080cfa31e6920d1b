/*
 * Starts and stops a BLE scan, with or without filters, and adds or removes monitored beacons.
 */
package org.pelretro.stanford.blescan;

public interface IScanService {
    void startBLEScan(boolean scanningWithFilters);
    void stopBLEScan();
    void addBeaconsToMonitoringList(Beacon... b);
    void removeBeaconsFromMonitoringList(Beacon... b);
}
