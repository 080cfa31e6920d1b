/*
 * Supplies the device's Bluetooth LE scanner, fetching the default adapter lazily and caching it.
 * canAttachBluetoothAdapter is the gate: getBluetoothLeScanner calls it first and returns null
 * whenever attaching fails.
 */
package org.pelretro.stanford.blescan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;

public class BluetoothFactory implements IBluetoothFactory {

    private static final String TAG = BluetoothFactory.class.getSimpleName();

    /**
     * Null until canAttachBluetoothAdapter first obtains it; after that it is reused and never
     * fetched again.
     */
    private BluetoothAdapter bluetoothAdapter;

    @Override
    public boolean canAttachBluetoothAdapter() {
        if (this.bluetoothAdapter == null) {
            try {
                this.bluetoothAdapter = getBluetoothAdapter();
                if (this.bluetoothAdapter == null) {
                    return false;
                }
            } catch (SecurityException ex) {
                return false;
            }
        }

        try {
            // The result is discarded; this call only probes whether a SecurityException is
            // raised.
            this.bluetoothAdapter.getBluetoothLeScanner();
            return true;
        } catch (SecurityException ex) {
            return false;
        }
    }

    @Override
    public BluetoothLeScanner getBluetoothLeScanner() {
        return canAttachBluetoothAdapter() ? bluetoothAdapter.getBluetoothLeScanner() : null;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }
}
