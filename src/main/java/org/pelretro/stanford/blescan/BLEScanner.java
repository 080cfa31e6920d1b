/*
 * Keeps one shared scanner that forwards beacon monitoring and BLE scan start and stop calls to an
 * IScanService. build must run before getInstance, which returns null until then, and each build
 * call replaces the held instance. scanServiceBuilder gets a ScanServiceBuilder from a Context,
 * which is used to create the service.
 */
package org.pelretro.stanford.blescan;

import android.content.Context;

public final class BLEScanner
{
    private static final String TAG = BLEScanner.class.getSimpleName();
    private final IScanService scanService;
    private static BLEScanner instance;

    private BLEScanner(final IScanService scanService)
    {
        this.scanService = scanService;
    }

    public static void build(final IScanService scanService)
    {
        instance = new BLEScanner(scanService);
    }

    public void addBeaconsToMonitoringList(final Beacon... beacons)
    {
        scanService.addBeaconsToMonitoringList(beacons);
    }

    public void startScanService(boolean useFiltering)
    {
        scanService.startBLEScan(useFiltering);
    }

    public void stopScanService()
    {
        scanService.stopBLEScan();
    }

    public static ScanServiceBuilder scanServiceBuilder(final Context context)
    {
        return ScanServiceBuilder.getBuilder(context);
    }

    public static BLEScanner getInstance()
    {
        return instance;
    }
}
