// Stands in for the missing video SDK (com.mibevo.lmi.audio): audio route, route and device types,
// and the audio focus API the project's AudioFocus* classes implement.
package com.mibevo.lmi.audio

import android.media.AudioDeviceInfo
import android.media.AudioManager

enum class AudioRouteType {
    Earpiece,
    Speaker,
    WiredHeadphones,
    WiredHeadset,
    UsbHeadset,
    BluetoothSco
}

enum class AudioDeviceType(val androidValue: Int) {
    BuiltInMicrophone(AudioDeviceInfo.TYPE_BUILTIN_MIC),
    BuiltInEarpiece(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE),
    BuiltInSpeaker(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER),
    WiredHeadset(AudioDeviceInfo.TYPE_WIRED_HEADSET),
    WiredHeadphones(AudioDeviceInfo.TYPE_WIRED_HEADPHONES),
    UsbHeadset(AudioDeviceInfo.TYPE_USB_HEADSET),
    BluetoothSco(AudioDeviceInfo.TYPE_BLUETOOTH_SCO)
}

/** One way to carry a call's audio: where sound is picked up (input) and played (output). */
data class AudioRoute(val type: AudioRouteType, val input: AudioDevice?, val output: AudioDevice)

internal interface AudioFocusApi {

    /** A granted or refused request; abandon gives the focus back. */
    interface RequestLock {
        val result: Int
        fun abandon(): Int
    }

    fun request(listener: AudioManager.OnAudioFocusChangeListener): RequestLock
}
