/*
 * Stands in for the indoor-maps SDK's device helper (com.valrorio.meridian.internal.util.Dev):
 * screen density and the device's Bluetooth, location and phone abilities, read from Android.
 */
package com.valrorio.meridian.internal.util;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.LocationManager;
import android.os.Build;
import android.telephony.TelephonyManager;

public final class Dev {

    private static Dev shared;

    private final float density;

    private Dev(float density) {
        this.density = density;
    }

    public static synchronized void init(Context context) {
        shared = new Dev(context.getResources().getDisplayMetrics().density);
    }

    public static synchronized Dev get() {
        if (shared == null) {
            shared = new Dev(Resources.getSystem().getDisplayMetrics().density);
        }
        return shared;
    }

    public int dpToPix(float dp) {
        return Math.round(dp * density);
    }

    public static boolean isLocationEnabled(Context context) {
        if (context == null) {
            return false;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static boolean isBluetoothEnabled(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static boolean hasBLE(Context context) {
        return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public static boolean hasBLEPermission(Context context) {
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? Manifest.permission.BLUETOOTH_SCAN : Manifest.permission.BLUETOOTH_ADMIN;
        return context != null && context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean canMakeCall(Context context) {
        if (context == null) {
            return false;
        }
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager != null && manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /** True when the app runs under a test harness instead of on a device. */
    public static boolean isTesting(Context context) {
        return "robolectric".equals(Build.FINGERPRINT) || "robolectric".equals(Build.DEVICE);
    }
}
