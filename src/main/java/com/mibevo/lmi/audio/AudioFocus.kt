/*
 * Shares one audio focus request among several holders identified by tags. The first lock requests
 * focus through the API 26 implementation, and later locks only register their callback. The last
 * unlock abandons the request. Focus changes, whether from the request result or from the system
 * listener, go through the hasFocus setter, which posts the new value to the main thread for every
 * callback.
 */
package com.mibevo.lmi.audio

import android.media.AudioManager
import com.mibevo.lmi.LogLevel
import com.mibevo.lmi.Loggable
import com.mibevo.lmi.Scheduler
import com.mibevo.lmi.printLogMessage

class AudioFocus(manager: AudioManager, private val onFocusChanged: (Boolean) -> Unit) {

    private val api: AudioFocusApi = AudioFocusApi26(manager)

    /**
     * The setter ignores repeated values, so only real changes are logged.
     */
    var requested = false
        private set(value) {
            if (field == value) return
            field = value
            printLogMessage(LogLevel.Debug, "$logTag: requested = $value")
        }
    var hasFocus = false
        /**
         * Because repeated values are ignored, callbacks fire only on a real change, posted to the
         * main thread rather than run on the caller's thread.
         */
        private set(value) {
            if (field == value) return
            field = value
            printLogMessage(LogLevel.Debug, "$logTag: hasFocus = $value")
            Scheduler.runOnMainThread {
                onFocusChanged(value)
                // The callbacks are iterated through a copied list, so a callback that locks or
                // unlocks does not alter the loop it runs in.
                callbacks.values.toList().forEach {
                    it(value)
                }
            }
        }
    /**
     * A placeholder lock that reports failure, used before the first request and after abandoning
     * one.
     */
    private var lock: AudioFocusApi.RequestLock = AudioFocusAlwaysDisabled.lock
    /**
     * A non-empty map means a focus request is held; a repeated tag replaces its callback, so one
     * unlock removes it.
     */
    private val callbacks = HashMap<Any, (Boolean) -> Unit>()

    fun lock(tag: Any, block: (Boolean) -> Unit) {
        synchronized(callbacks) {
            if (callbacks.isEmpty()) {
                lock = api.request(OnAudioFocusChangeListener())
                printLogMessage(LogLevel.Debug, "$logTag: request: result = ${lock.result}")
                requested = true
                // With delayed gain accepted, the result can be AUDIOFOCUS_REQUEST_DELAYED, which
                // leaves hasFocus false until the listener later reports AUDIOFOCUS_GAIN.
                hasFocus = lock.result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
            }
            callbacks[tag] = block
            // A new holder is told the current state at once, while callbacks is still locked.
            block(hasFocus)
        }
    }

    fun unlock(tag: Any) {
        synchronized(callbacks) {
            val callback = callbacks.remove(tag)
            // Focus is abandoned only when a known tag was the last holder.
            if (callback != null && callbacks.isEmpty()) {
                val result = lock.abandon()
                printLogMessage(LogLevel.Debug, "$logTag: abandon: result = $result")
                lock = AudioFocusAlwaysDisabled.lock
                requested = false
                hasFocus = false
            }
        }
    }

    private inner class OnAudioFocusChangeListener : AudioManager.OnAudioFocusChangeListener {
        override fun onAudioFocusChange(focusChange: Int) {
            printLogMessage(LogLevel.Debug, "$logTag: onAudioFocusChange: focusChange = $focusChange")
            // Only a full gain counts as focus; every loss, including transient and duckable ones,
            // sets it to false.
            val value = when (focusChange) {
                AudioManager.AUDIOFOCUS_GAIN -> true
                AudioManager.AUDIOFOCUS_LOSS -> false
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> false
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> false
                else -> false
            }
            hasFocus = value
        }
    }

    companion object : Loggable.Tag("AudioFocus")

}
