/*
 * Static checks for Bluetooth LE: whether the device declares the LE feature, and whether the
 * default adapter is switched on.
 */
package org.pelretro.stanford.blescan;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;

public final class BluetoothUtils {

    private static final String TAG = BluetoothUtils.class.getSimpleName();

    private BluetoothUtils() {
        // not called
    }

    public static boolean hasBluetoothLE(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public static boolean isBluetoothOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A null adapter means the device has no Bluetooth, which is reported as off.
        return adapter != null && adapter.isEnabled();
    }
}
