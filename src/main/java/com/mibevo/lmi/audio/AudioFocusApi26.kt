/*
 * Requests full audio focus with a voice-communication, speech AudioFocusRequest that accepts
 * delayed gain and reports changes to the given listener.
 */
package com.mibevo.lmi.audio

import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import androidx.annotation.RequiresApi

@RequiresApi(Build.VERSION_CODES.O)
internal class AudioFocusApi26(private val manager: AudioManager) : AudioFocusApi {
    override fun request(listener: AudioManager.OnAudioFocusChangeListener): AudioFocusApi.RequestLock {
        val attributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
            .build()
        val request = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
            .setAcceptsDelayedFocusGain(true)
            .setAudioAttributes(attributes)
            .setOnAudioFocusChangeListener(listener)
            .build()
        // The built request is kept by the lock because abandonAudioFocusRequest must be given the
        // same request object that was granted.
        return object : AudioFocusApi.RequestLock {
            override val result: Int = manager.requestAudioFocus(request)
            override fun abandon(): Int = manager.abandonAudioFocusRequest(request)
        }
    }
}
