/*
 * Requests focus through the stream-based AudioManager calls on the voice-call stream, asking for
 * full gain.
 */
package com.mibevo.lmi.audio

import android.media.AudioManager
import android.os.Build
import androidx.annotation.RequiresApi

@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
@Suppress("DEPRECATION")
internal class AudioFocusApi1(private val manager: AudioManager) : AudioFocusApi {

    override fun request(listener: AudioManager.OnAudioFocusChangeListener): AudioFocusApi.RequestLock {
        return object : AudioFocusApi.RequestLock {
            /**
             * The request runs once, when request builds this lock, and its outcome is kept as
             * result.
             */
            override val result: Int = manager.requestAudioFocus(listener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN)
            /**
             * The same listener object is captured, because the stream-based abandon identifies
             * the request by its listener.
             */
            override fun abandon(): Int = manager.abandonAudioFocus(listener)
        }
    }

}
