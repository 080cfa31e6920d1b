/*
 * Pairs the torch off and on states with native integer codes and CameraX torch state values,
 * converting in both directions.
 */
package com.mibevo.lmi.camera

import androidx.camera.core.TorchState

enum class CameraTorchMode(
    val jniValue: Int,
    val androidValue: Int,
) {
    Off(0, TorchState.OFF),
    On(1, TorchState.ON);

    val enabled: Boolean
        get() = this == On

    companion object {
        fun fromJniValue(value: Int?): CameraTorchMode {
            // Unmatched or null input yields Off, so these lookups never fail.
            return values().firstOrNull { it.jniValue == value } ?: Off
        }

        fun fromAndroidValue(value: Int?): CameraTorchMode {
            return values().firstOrNull { it.androidValue == value } ?: Off
        }
    }
}
