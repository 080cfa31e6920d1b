/*
 * Reports whether the LE scanner can be reached and hands it out.
 */
package org.pelretro.stanford.blescan;

import android.bluetooth.le.BluetoothLeScanner;

public interface IBluetoothFactory {
    boolean canAttachBluetoothAdapter();
    BluetoothLeScanner getBluetoothLeScanner();
}
