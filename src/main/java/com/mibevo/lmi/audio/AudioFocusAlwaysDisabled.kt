/*
 * Null-object focus API whose request ignores the listener and returns one shared lock that always
 * reports failure, so a holder of it reads as having no focus.
 */
package com.mibevo.lmi.audio

import android.media.AudioManager

internal object AudioFocusAlwaysDisabled : AudioFocusApi {

    val lock: AudioFocusApi.RequestLock = object : AudioFocusApi.RequestLock {
        override val result: Int
            get() = AudioManager.AUDIOFOCUS_REQUEST_FAILED

        // Abandoning is a no-op that reports failure as well, so it can be called at any time.
        override fun abandon(): Int {
            return AudioManager.AUDIOFOCUS_REQUEST_FAILED
        }
    }

    override fun request(listener: AudioManager.OnAudioFocusChangeListener): AudioFocusApi.RequestLock {
        return lock
    }

}
