/*
 * Describes an audio device whose identity is its id alone.
 */
package com.mibevo.lmi.audio

import android.media.AudioDeviceInfo

data class AudioDevice(val id: Int, val type: AudioDeviceType, val name: String, val info: AudioDeviceInfo?) {
    /**
     * Equality and hash use only id, so two devices with the same id but different type or name
     * count as equal in sets and maps.
     */
    override fun equals(other: Any?): Boolean {
        return other is AudioDevice && other.id == this.id
    }

    override fun hashCode(): Int {
        return id
    }

    override fun toString(): String {
        return "AudioDevice(id=$id, type=$type, name='$name')"
    }
}
