/*
 * Turns display rotation into a flow of degrees: one reading at collection start, then one per
 * display change callback delivered on Scheduler.handler, with the listener kept only while
 * collection lasts.
 */
package com.mibevo.lmi.utils

import android.content.Context
import android.hardware.display.DisplayManager
import com.mibevo.lmi.Scheduler
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow

/**
 * Tracks display rotation changes continuously based on the first display.
 *
 * @return Flow<Int> emitting 0, 90, 180, or 270
 */
fun Context.trackDisplayRotation(): Flow<Int> = channelFlow {

    val displayManager = getSystemService(Context.DISPLAY_SERVICE) as DisplayManager

    // Reads only the first listed display; no display or an unrecognised constant yields 0.
    // trySend never suspends, so it can be called from the callback.
    val trigger = {
        val rotation = displayManager.displays.firstOrNull()?.rotation
        val degrees = when (rotation) {
            android.view.Surface.ROTATION_90 -> 90
            android.view.Surface.ROTATION_180 -> 180
            android.view.Surface.ROTATION_270 -> 270
            else -> 0
        }
        trySend(degrees)
    }

    val listener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) {}
        override fun onDisplayRemoved(displayId: Int) {}
        // Fires for any display and any change, so equal degree values can repeat.
        override fun onDisplayChanged(displayId: Int) {
            trigger()
        }
    }

    // Emit initial value
    trigger()

    // Register listener
    displayManager.registerDisplayListener(listener, Scheduler.handler)

    // Remove listener when flow collection stops
    awaitClose { displayManager.unregisterDisplayListener(listener) }
}
