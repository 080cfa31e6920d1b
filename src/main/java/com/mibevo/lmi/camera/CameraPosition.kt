/*
 * Translates a camera's facing between an integer code for the native side and the platform's
 * lens-facing constant, with one enum entry per pairing.
 */
package com.mibevo.lmi.camera

import android.hardware.camera2.CameraCharacteristics
import androidx.camera.core.CameraSelector

enum class CameraPosition(
    val jniValue: Int,
    val androidValue: Int,
) {
    Front(0, CameraSelector.LENS_FACING_FRONT),
    Back(1, CameraSelector.LENS_FACING_BACK),
    External(2, CameraCharacteristics.LENS_FACING_EXTERNAL);

    companion object {
        fun fromJniValue(value: Int?): CameraPosition {
            // Unknown or null codes resolve to External rather than failing.
            return values().firstOrNull { it.jniValue == value } ?: External
        }

        fun fromAndroid(value: Int?): CameraPosition {
            return values().firstOrNull { it.androidValue == value } ?: External
        }
    }
}
