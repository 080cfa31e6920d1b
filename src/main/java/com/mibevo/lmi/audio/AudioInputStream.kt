/*
 * Captures microphone audio as float PCM from the voice-communication source, tied to a shared
 * AudioCentral and to audio focus. The constructor checks the record permission and tries sample
 * rates until an AudioRecord can be built. Each attempt attaches the requested effects and takes
 * focus under this instance's identity. Use runs as construct, start, read repeatedly, then
 * release; start and release act only once, and read returns -1 outside that window.
 */
package com.mibevo.lmi.audio

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.media.audiofx.AcousticEchoCanceler
import android.media.audiofx.AutomaticGainControl
import android.media.audiofx.NoiseSuppressor
import android.os.Build
import android.util.Log
import com.mibevo.lmi.LogLevel
import com.mibevo.lmi.Loggable
import com.mibevo.lmi.Scheduler
import com.mibevo.lmi.printLogMessage
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicBoolean

class AudioInputStream @Throws(Exception::class) constructor(context: Context, sampleRate: Int, private val stereo: Boolean, private val enableAEC: Boolean, private val enableAGC: Boolean, private val enableNS: Boolean) {

    /**
     * The rate actually opened, which can differ from the constructor argument when that rate
     * fails.
     */
    private val sampleRate: Int

    private val started = AtomicBoolean(false)
    private val released = AtomicBoolean(false)
    /**
     * Obtained during property initialization, before init runs, with this stream as the token;
     * release gives it back.
     */
    private val central = AudioCentralManager.obtain(context, this)
    private val handle: AudioRecord

    private var noiseSuppressor: NoiseSuppressor? = null
    private var acousticEchoCanceler: AcousticEchoCanceler? = null
    private var automaticGainControl: AutomaticGainControl? = null

    init {
        @Suppress("PrivatePropertyName") val SPECIAL_SAMSUNG_MODEL = "SM-T865"
        // The caller's rate is tried first, then the fallbacks in order; if it equals a fallback,
        // that rate is tried again later.
        var sampleRates = mutableListOf(sampleRate, 32000, 16000, 48_000, 44_100, 24_000, 8000)
        // removeAll drops every 32000, the caller's too: a request for 32000 on such a model
        // starts at 16000.
        if (Build.MODEL.startsWith(SPECIAL_SAMSUNG_MODEL)) {
            sampleRates.removeAll { it == 32000 }
        }
        // The permission is checked before any AudioRecord is built, so a missing grant ends
        // construction with an exception.
        if (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            printLogMessage(LogLevel.Error, "$logTag: init: RECORD_AUDIO is not granted")
            throw Exception("RECORD_AUDIO is not granted")
        }
        // first sample rate for which a record can be created
        val suite = sampleRates.asSequence().map {
            // The sequence is lazy and each attempt is wrapped in runCatching, so tryCreate stops
            // at the first rate that builds. For example, if 48000 and 32000 throw but 16000
            // succeeds, later rates are never tried.
            runCatching { tryCreate(it) } to it
        }.firstOrNull { it.first.getOrNull() != null }
        // A null suite means every rate threw, and construction fails.
        handle = suite?.first?.getOrNull() ?: throw Exception("failed to crate input stream")
        // Reached only when suite is non-null, because the line above throws otherwise.
        this.sampleRate = suite.second
        printLogMessage(LogLevel.Debug, "$logTag: created")
    }

    fun release() {
        // compareAndSet lets only the first call proceed, even across threads; later calls return
        // at once.
        if (!released.compareAndSet(false, true)) return
        printLogMessage(LogLevel.Debug, "$logTag: release")
        // The record is released first; the central is dropped last, so focus and the route
        // listener are removed while it still exists.
        handle.release()
        central.audioFocus.unlock(this)
        central.unregisterAudioRouteListener(this)
        AudioCentralManager.release(this)
    }

    fun start() {
        if (!started.compareAndSet(false, true)) return
        printLogMessage(LogLevel.Debug, "$logTag: start")
        handle.startRecording()
        // The listener is registered under this instance as key, and release unregisters it with
        // the same key.
        central.registerAudioRouteListener(this, this::onAudioRouteChanged)
        // The current route is delivered once on the main thread, so the handler runs even if the
        // route never changes.
        Scheduler.runOnMainThread {
            onAudioRouteChanged(central.currentAudioRoute)
        }
    }

    fun read(buffer: ByteBuffer): Int {
        try {
            // A read before start or after release returns -1 without touching the record.
            if (!started.get() || released.get()) {
                printLogMessage(LogLevel.Warning, "$logTag: read: invalid state")
                return -1
            }
            // Each read fills from position 0 up to the buffer's capacity and blocks until done;
            // the returned count says how many bytes are valid.
            buffer.position(0)
            return handle.read(buffer, buffer.capacity(), AudioRecord.READ_BLOCKING).also {
                // A zero or negative result is logged with the record state but still returned to
                // the caller.
                if (it <= 0) {
                    printLogMessage(LogLevel.Error, "$logTag: read: state = ${handle.state}, result = $it")
                }
            }
        } catch (e: Throwable) {
            // Any throwable from the read is logged, and the method falls through to return -1.
            printLogMessage(LogLevel.Error, "$logTag: read: unexpected exception\n${e.message}\n${Log.getStackTraceString(e)}")
        }
        return -1
    }

    private fun tryCreate(sampleRate: Int): AudioRecord {
        val format = AudioFormat.Builder()
            .setEncoding(AudioFormat.ENCODING_PCM_FLOAT)
            .setSampleRate(sampleRate)
            .setChannelMask(if (stereo) AudioFormat.CHANNEL_IN_STEREO else AudioFormat.CHANNEL_IN_MONO)
            .build()

        // The record's buffer is the minimum size reported for this exact rate, channel mask and
        // float encoding.
        val bufferSize = AudioRecord.getMinBufferSize(format.sampleRate, format.channelMask, format.encoding)

        val handle = AudioRecord.Builder()
            .setAudioFormat(format)
            .setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION)
            .setBufferSizeInBytes(bufferSize)
            .build()
        // Each effect is bound to this record's session and is created only when the constructor
        // enabled it and the device supports it.
        if (enableNS && NoiseSuppressor.isAvailable())
            noiseSuppressor = NoiseSuppressor.create(handle.audioSessionId)
        if (enableAEC && AcousticEchoCanceler.isAvailable())
            acousticEchoCanceler = AcousticEchoCanceler.create(handle.audioSessionId)
        if (enableAGC && AutomaticGainControl.isAvailable())
            automaticGainControl = AutomaticGainControl.create(handle.audioSessionId)
        // The routing listener only logs the device the record is routed to.
        handle.addOnRoutingChangedListener(RoutingListener(), null)
        // Focus is taken with this stream as tag and an empty callback, so focus changes are not
        // acted on here.
        central.audioFocus.lock(this) {}
        return handle
    }

    private inner class RoutingListener : AudioRecord.OnRoutingChangedListener {
        override fun onRoutingChanged(audioRecord: AudioRecord) {
            // The id is null when the record is not routed to any device.
            printLogMessage(LogLevel.Debug, "$logTag: onRoutingChanged: device = ${handle.routedDevice?.id}")
        }
    }

    fun onAudioRouteChanged(route: AudioRoute?) {
        printLogMessage(LogLevel.Debug, "$logTag: onAudioRouteChanged: route = $route")
        // Clears any preferred input device, leaving the choice to the system's routing.
        handle.setPreferredDevice(null)
    }

    companion object : Loggable.Tag("AudioInputStream")

}
