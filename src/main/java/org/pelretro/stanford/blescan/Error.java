/*
 * Reasons a scan cannot run: a missing permission or feature, or Bluetooth or location switched
 * off.
 */
package org.pelretro.stanford.blescan;

public enum Error {
    NO_BLUETOOTH_PERMISSION, NO_BLUETOOTH_LE, BLUETOOTH_OFF, LOCATION_OFF,
    NO_LOCATION_PERMISSION
}
