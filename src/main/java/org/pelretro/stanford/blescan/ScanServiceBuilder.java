package org.pelretro.stanford.blescan;

import android.content.Context;

/**
 * Builder to setup configurations for the ScanService and to provide a target service for BLEScanner to inform of BLE device activity
 *
 */
public final class ScanServiceBuilder {

    /**
     * Every field but context may stay unset; build() replaces a 0 timeout or a null factory with
     * a default before use.
     */
    private BluetoothFactory bluetoothFactory;
    private Class<?> targetService;
    private long addBeaconTimeoutInMillis;
    private long exitTimeoutInMillis;
    private final Context context;

    private ScanServiceBuilder(Context context) {
        // Only the application context is kept, so the builder never holds an Activity. The
        // argument must be non-null.
        this.context = context.getApplicationContext();
    }

    /**
     * Create an instance of ScanService based upon the Builder instance that was created through {@link #getBuilder(Context)}
     *
     * @return a scanning service
     */
    public IScanService build() throws IllegalArgumentException{
        // A value of 0 means "use the current default". A non-zero value is also written back into
        // the static default in BeaconUtils, so it changes the default for every later build in
        // the process. Negative values are not rejected.
        if(exitTimeoutInMillis==0){
            exitTimeoutInMillis = BeaconUtils.BEACON_EXIT_TIME_IN_MILLIS;
        }else{
            BeaconUtils.BEACON_EXIT_TIME_IN_MILLIS = exitTimeoutInMillis;
        }
        if(addBeaconTimeoutInMillis==0){
            addBeaconTimeoutInMillis = BeaconUtils.ADD_BEACON_TIMEOUT_IN_MILLIS;
        }else{
            BeaconUtils.ADD_BEACON_TIMEOUT_IN_MILLIS = addBeaconTimeoutInMillis;
        }
        if(bluetoothFactory==null){
            bluetoothFactory = new BluetoothFactory();
        }
        // This check runs after the timeouts have been resolved, so BeaconUtils defaults may
        // already be overwritten when this throws.
        if(targetService==null){
            //targetService check is absolutely-essential
            throw new IllegalArgumentException("Please provide a target service for BLEScanner to publish beacon activity to.");
        }

        // ScanService reads the resolved values through the getters below, so none of them are 0
        // or null at this point.
        return ScanService.buildService(this);
    }

    /**
     * Package-private; within this package this is the only way to get a builder.
     */
    static ScanServiceBuilder getBuilder(Context context){
        return new ScanServiceBuilder(context);
    }

    public long getAddBeaconTimeoutInMillis() {
        return addBeaconTimeoutInMillis;
    }

    public BluetoothFactory getBluetoothFactory() {
        return bluetoothFactory;
    }

    public Context getContext() {
        return context;
    }

    public long getExitTimeoutInMillis() {
        return exitTimeoutInMillis;
    }

    public Class<?> getTargetService() {
        return targetService;
    }

    /**
     * Minimum amount of time threshold that needs to elapse for a target beacon to be detected again, less than this and a beacon will be recognized as the same beacon.
     * <p>
     * If left at 0, the current default from {@link BeaconUtils} is used.
     *
     * @param addBeaconTimeoutInMillis minimum time
     * @see ScanServiceBuilder#setExitTimeoutInMillis(long)
     */
    public ScanServiceBuilder setAddBeaconTimeoutInMillis(long addBeaconTimeoutInMillis){
        this.addBeaconTimeoutInMillis = addBeaconTimeoutInMillis;
        return this;
    }

    /**
     * Sets the factory used to obtain {@link android.bluetooth.BluetoothDevice} instances from an adapter.
     * By default, if no BluetoothFactory has been provided, {@link #build()} will create a new instance of {@link BluetoothFactory}
     *
     * @param bluetoothFactory "generator" of BLEDevice instances based on a BTAdapter.
     */
    public ScanServiceBuilder setBluetoothFactory(BluetoothFactory bluetoothFactory){
        this.bluetoothFactory = bluetoothFactory;
        return this;
    }

    /**
     * Minimum amount of time threshold that needs to elapse for a target beacon to be marked as out of range.
     * <p>
     * If left at 0, the current default from {@link BeaconUtils} is used.
     *
     * @param exitTimeoutInMillis time difference to determine which beacons are marked as out of range.
     * @see ScanServiceBuilder#setAddBeaconTimeoutInMillis(long)
     */
    public ScanServiceBuilder setExitTimeoutInMillis(long exitTimeoutInMillis){
        this.exitTimeoutInMillis = exitTimeoutInMillis;
        return this;
    }

    /**
     * Sets the {@link android.app.Service} that is notified of updates on the scan process.
     * This is required; {@link #build()} throws an exception if it has not been set.
     *
     * @param targetService reference to a service that BLEScanner will notify for any BLE-related updates.
     */
    public ScanServiceBuilder setTargetService(Class<?> targetService) {
        this.targetService = targetService;
        return this;
    }
}
