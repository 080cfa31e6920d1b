/*
 * Tracks the phone's audio devices, turns them into a list of selectable audio routes, and applies
 * the chosen route through AudioManager by setting the speakerphone, Bluetooth SCO and
 * communication mode. Device changes arrive from an AudioDeviceCallback, two Bluetooth helpers and
 * a broadcast receiver. Each one rebuilds availableAudioRoutes, notifies the native listeners,
 * then calls updateAudioRoute to reapply the route. An SCO route that is not yet connected is
 * started asynchronously and finished by the SCO broadcast. Each change of currentAudioRoute is
 * posted to listeners on the main thread, and release must be called to unregister the receiver
 * and callback and to restore normal mode.
 */
package com.mibevo.lmi.audio

import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.SystemClock
import com.mibevo.lmi.LogLevel
import com.mibevo.lmi.Loggable
import com.mibevo.lmi.Scheduler
import com.mibevo.lmi.audio.bt.BtDeviceConnected
import com.mibevo.lmi.audio.bt.BtDeviceName
import com.mibevo.lmi.printLogMessage

class AudioCentral(
    private val context: Context
) {
    @Suppress("PrivatePropertyName")
    companion object: Loggable.Tag("AudioCentral") {
        private const val BLUETOOTH_CONNECT = "android.permission.BLUETOOTH_CONNECT"
        /**
         * Milliseconds, compared with differences of SystemClock.elapsedRealtime. If SCO connects
         * more than 5000 ms after its previous connection, the reconnection count is reset.
         */
        private const val SCO_CONNECTED_RETRY_RESET_THRESHOLD = 5000
        /**
         * The SCO route is abandoned only once the count exceeds this value, so the fourth
         * disconnect without a reset triggers the fallback.
         */
        private const val SCO_RETRIES_COUNT = 3
    }

    private val receiver = Receiver()
    private val audioDeviceListener = AudioDeviceListener()
    private val manager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /**
     * Opaque native handles kept in a list, so duplicates are allowed. Registering a handle twice
     * gives two onDevicesChanged calls, and remove drops only one of them.
     */
    private val devicesChangedListeners = ArrayList<Long>()
    /**
     * Keyed by token, so registering an existing token replaces its callback instead of adding a
     * second one.
     */
    private val audioRouteListeners = HashMap<Any, (AudioRoute?) -> Unit>()

    private val btDeviceName = BtDeviceName(context) {
        updateAvailableAudioRoutes()
    }

    private val btDeviceConnected = BtDeviceConnected(context) {
        updateAvailableAudioRoutes()
    }

    /**
     * Records whether this instance switched the mode to communication. Normal mode is then
     * restored only when this class changed it.
     */
    private var audioManagerModeSet = false

    val audioFocus = AudioFocus(manager) {
        updateAudioRoute()
    }

    /**
     * The route asked for by selectAudioRoute. It may be missing from availableAudioRoutes, and
     * then updateAudioRoute falls back to another route.
     */
    private var requestedAudioRoute: AudioRoute? = null
    var currentAudioRoute: AudioRoute? = null
        /**
         * Listeners are copied with toList before they are invoked, so a listener can unregister
         * while the loop runs. The captured value is passed to them, so the later field assignment
         * does not affect what they receive.
         */
        private set(value) {
            Scheduler.runOnMainThread {
                for (listener in audioRouteListeners.values.toList()) {
                    listener.invoke(value)
                }
            }
            printLogMessage(LogLevel.Debug, "$logTag: currentAudioRoute = $value")
            field = value
        }

    var availableAudioRoutes: Array<AudioRoute> = emptyArray()
        private set

    /**
     * Non-null while an SCO route is wanted and SCO has not been stopped. The Receiver uses it to
     * complete the route once SCO reports connected.
     */
    private var bluetoothScoRequestedRoute: AudioRoute? = null
    private var bluetoothScoConnected = false
    private var bluetoothScoWasConnecting = false
    private var bluetoothScoReconnectionCount = 0
    private var scoLastConnectedTimestamp = 0L

    init {
        printLogMessage(LogLevel.Debug, "$logTag: created")
        // The null handler delivers callbacks on the main looper. Registering also reports all
        // devices already present through onAudioDevicesAdded, which builds the first route list.
        manager.registerAudioDeviceCallback(audioDeviceListener, null)

        val filter = IntentFilter().apply {
            addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
            addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED)
            addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
        }
        context.registerReceiver(receiver, filter)
    }

    fun release() {
        printLogMessage(LogLevel.Debug, "$logTag: released")

        context.unregisterReceiver(receiver)
        // The mode is reset only if this instance set it, so a mode chosen by other code is left
        // alone.
        if (audioManagerModeSet) {
            audioManagerModeSet = false
            manager.mode = AudioManager.MODE_NORMAL
        }

        btDeviceConnected.release()
        manager.unregisterAudioDeviceCallback(audioDeviceListener)
    }

    fun registerDevicesChangedListenerNative(userData: Long) {
        devicesChangedListeners.add(userData)
    }

    fun unregisterDevicesChangedListenerNative(userData: Long) {
        devicesChangedListeners.remove(userData)
    }

    fun registerAudioRouteListenerNative(userData: Long) {
        // The lambda forwards each route change to native code, and the handle doubles as the map
        // token for unregistering.
        registerAudioRouteListener(userData) {
            onAudioRouteChanged(userData, it)
        }
    }

    fun unregisterAudioRouteListenerNative(userData: Long) {
        unregisterAudioRouteListener(userData)
    }

    fun registerAudioRouteListener(token: Any, block: (AudioRoute?) -> Unit) {
        audioRouteListeners[token] = block
    }

    fun unregisterAudioRouteListener(token: Any) {
        audioRouteListeners.remove(token)
    }

    fun selectAudioRoute(route: AudioRoute?) {
        Scheduler.runOnMainThread {
            printLogMessage(LogLevel.Debug, "$logTag: selectAudioRoute = $route")

            // An explicit SCO choice, or a return to the default, gives SCO a fresh set of
            // retries. This clears any earlier fallback.
            if (route === null || route.type == AudioRouteType.BluetoothSco) {
                bluetoothScoReconnectionCount = 0
                scoLastConnectedTimestamp = 0
            }

            requestedAudioRoute = route
            updateAudioRoute()
        }
    }

    private fun updateAudioRoute() {
        // Example: available routes Earpiece, Speaker, BluetoothSco with requested null give
        // BluetoothSco. A requested route absent from the list also falls back to the last entry,
        // using == for the match.
        var selectedRoute = availableAudioRoutes.firstOrNull { it == requestedAudioRoute }
            ?: availableAudioRoutes.lastOrNull()
        var selectBluetoothScoDevice = selectedRoute?.type == AudioRouteType.BluetoothSco

        // Example: after four disconnects the count is 4 > 3. From routes Speaker, WiredHeadset,
        // BluetoothSco this picks WiredHeadset.
        if (selectBluetoothScoDevice && bluetoothScoReconnectionCount > SCO_RETRIES_COUNT) {
            printLogMessage(LogLevel.Warning, "$logTag: updateAudioRoute: sco retries limit reached")
            selectBluetoothScoDevice = false
            // Fall back to the last route that is not Bluetooth SCO
            selectedRoute = availableAudioRoutes.lastOrNull { it.type != AudioRouteType.BluetoothSco }
        }

        // The mode is updated before the speaker and SCO flags are changed.
        updateAudioManagerMode()
        // SCO is driven only while audio focus is requested. Without focus, even an SCO selection
        // takes the regular branch.
        if (selectBluetoothScoDevice && audioFocus.requested) {
            printLogMessage(LogLevel.Debug, "$logTag: updateAudioRoute: sco route, scoConnected = $bluetoothScoConnected")
            manager.isSpeakerphoneOn = false

            // If SCO is already up, the route applies at once. Otherwise currentAudioRoute keeps
            // its old value until the Receiver sees SCO_AUDIO_STATE_CONNECTED.
            if (bluetoothScoConnected) {
                manager.isBluetoothScoOn = true
                currentAudioRoute = selectedRoute
            } else {
                @Suppress("DEPRECATION")
                manager.startBluetoothSco()
            }

            bluetoothScoRequestedRoute = selectedRoute
        } else {
            printLogMessage(LogLevel.Debug, "$logTag: updateAudioRoute: regular route, audioFocusActive = ${audioFocus.requested}")
            // SCO is stopped if an SCO route was pending, or if SCO is still connected while focus
            // is requested.
            val shouldStopSco = bluetoothScoRequestedRoute !== null || (bluetoothScoConnected && audioFocus.requested)
            if (shouldStopSco) {
                printLogMessage(LogLevel.Debug, "$logTag: updateAudioRoute: regular route, stop sco")
                bluetoothScoConnected = false
                bluetoothScoRequestedRoute = null

                @Suppress("DEPRECATION")
                manager.stopBluetoothSco()
            }

            // The speaker and SCO flags are touched only while focus is requested, so shared audio
            // state is left as is when idle.
            if (audioFocus.requested) {
                manager.isBluetoothScoOn = false
                manager.isSpeakerphoneOn = selectedRoute?.type == AudioRouteType.Speaker
            }

            currentAudioRoute = selectedRoute
        }
    }

    private fun updateAudioManagerMode() {
        // Communication mode needs focus to be both requested and granted. A request without focus
        // changes nothing.
        if (audioFocus.requested && audioFocus.hasFocus) {
            printLogMessage(LogLevel.Debug, "$logTag: updateAudioManagerMode: mode = communication")
            audioManagerModeSet = true
            manager.mode = AudioManager.MODE_IN_COMMUNICATION
        } else if (!audioFocus.requested && audioManagerModeSet) {
            printLogMessage(LogLevel.Debug, "$logTag: updateAudioManagerMode: mode = normal")
            audioManagerModeSet = false
            manager.mode = AudioManager.MODE_NORMAL
        }
    }

    private fun updateAvailableAudioRoutes() {
        // The microphone entry is stripped of its AudioDeviceInfo, leaving only id, type and name.
        val microphone = buildAudioDevice(AudioDeviceType.BuiltInMicrophone)?.copy(info = null)
        val earpiece = buildAudioDevice(AudioDeviceType.BuiltInEarpiece)
        val speaker = buildAudioDevice(AudioDeviceType.BuiltInSpeaker)
        val wiredHeadset = buildAudioDevice(AudioDeviceType.WiredHeadset)
        val wiredHeadphones = buildAudioDevice(AudioDeviceType.WiredHeadphones)
        val usbHeadset = buildAudioDevice(AudioDeviceType.UsbHeadset)
        // The SCO device is offered only when the Bluetooth helper reports a connection. The name
        // from BtDeviceName replaces the product name.
        val bluetoothSco = if (btDeviceConnected.connected) {
            buildAudioDevice(AudioDeviceType.BluetoothSco)?.copy(name = btDeviceName.name)
        } else {
            null
        }

        val routes = ArrayList<AudioRoute>().apply {
            // The earpiece is hidden when any wired or USB headset is present. Routes are added in
            // rising priority because the default is the last entry. Example: speaker plus wired
            // headset gives Speaker, WiredHeadset, with WiredHeadset as the default.
            if (earpiece !== null && wiredHeadset === null && wiredHeadphones === null && usbHeadset === null) {
                add(AudioRoute(AudioRouteType.Earpiece, microphone, earpiece))
            }
            if (speaker !== null) {
                add(AudioRoute(AudioRouteType.Speaker, microphone, speaker))
            }
            if (wiredHeadphones !== null) {
                add(AudioRoute(AudioRouteType.WiredHeadphones, microphone, wiredHeadphones))
            }
            if (wiredHeadset !== null) {
                // Headsets use their own microphone, while the earpiece, speaker and headphones
                // routes use the built-in one.
                add(AudioRoute(AudioRouteType.WiredHeadset, wiredHeadset, wiredHeadset))
            }
            if (usbHeadset !== null) {
                add(AudioRoute(AudioRouteType.UsbHeadset, usbHeadset, usbHeadset))
            }
            if (bluetoothSco !== null) {
                add(AudioRoute(AudioRouteType.BluetoothSco, bluetoothSco, bluetoothSco))
            }
        }

        printLogMessage(LogLevel.Debug, "$logTag: " + "updateAvailableAudioRoutes:" + routes.joinToString(prefix = "\n\t", separator = "\n\t"))

        availableAudioRoutes = routes.toTypedArray()
        // Native listeners are called directly on the current thread, unlike the route listeners,
        // and before the route is reapplied.
        for (listener in devicesChangedListeners.toList()) {
            onDevicesChanged(listener)
        }
        updateAudioRoute()
    }

    private fun buildAudioDevice(type: AudioDeviceType): AudioDevice? {
        // Inputs and outputs share one array, and the first device whose type matches is used.
        val deviceInfo = audioDeviceListener.devices.find { it.type == type.androidValue } ?: return null
        return AudioDevice(
            id = deviceInfo.id,
            type = type,
            name = deviceInfo.productName.toString(),
            info = deviceInfo
        )
    }

    private inner class AudioDeviceListener: AudioDeviceCallback() {

        var devicesReady = false

        var devices: Array<AudioDeviceInfo> = emptyArray()

        override fun onAudioDevicesAdded(addedDevices: Array<out AudioDeviceInfo>) {
            printLogMessage(LogLevel.Debug, "$logTag: onAudioDevicesAdded: devices = ${addedDevices.map { it.type }}")
            updateDevicesList()
        }

        override fun onAudioDevicesRemoved(removedDevices: Array<out AudioDeviceInfo>) {
            printLogMessage(LogLevel.Debug, "$logTag: onAudioDevicesRemoved: devices = ${removedDevices.map { it.type }}")
            updateDevicesList()
        }

        private fun updateDevicesList() {
            devicesReady = true
            // The full device list is fetched again instead of applying the added or removed
            // delta.
            devices = manager.getDevices(AudioManager.GET_DEVICES_OUTPUTS or AudioManager.GET_DEVICES_INPUTS)
            updateAvailableAudioRoutes()
        }
    }

    private inner class Receiver: BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED -> {
                    printLogMessage(LogLevel.Debug, "$logTag: onReceive: ACTION_CONNECTION_STATE_CHANGED")
                    updateAvailableAudioRoutes()
                }

                BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED -> {
                    val state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1)
                    printLogMessage(LogLevel.Debug, "$logTag: a2dpAudioStateChanged = $state")

                    // Only the audio-disconnected state rebuilds the routes, and all other headset
                    // audio states are ignored.
                    when (state) {
                        BluetoothHeadset.STATE_AUDIO_DISCONNECTED -> {
                            updateAvailableAudioRoutes()
                        }
                    }
                }

                AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED -> {
                    // A missing extra is treated as a disconnect.
                    val scoState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_DISCONNECTED)
                    printLogMessage(LogLevel.Debug, "$logTag: scoAudioStateChanged, state = $scoState")

                    when (scoState) {
                        AudioManager.SCO_AUDIO_STATE_CONNECTED -> {
                            btDeviceName.update()

                            bluetoothScoWasConnecting = false
                            val timestamp = SystemClock.elapsedRealtime()
                            // Example: connections at 10000 and 12000 ms differ by 2000, so the
                            // count is kept. A connection at 20000 ms resets it to 0.
                            if (timestamp - scoLastConnectedTimestamp > SCO_CONNECTED_RETRY_RESET_THRESHOLD) {
                                bluetoothScoReconnectionCount = 0
                            }
                            scoLastConnectedTimestamp = timestamp
                            bluetoothScoConnected = true
                        }

                        AudioManager.SCO_AUDIO_STATE_DISCONNECTED -> {
                            bluetoothScoWasConnecting = false
                            bluetoothScoConnected = false
                            // Every DISCONNECTED broadcast adds one, whatever caused it.
                            bluetoothScoReconnectionCount ++
                        }

                        // Connecting is only an intermediate state, so the method returns without
                        // touching the routes.
                        AudioManager.SCO_AUDIO_STATE_CONNECTING -> {
                            bluetoothScoWasConnecting = true
                            return
                        }

                        else -> {
                            return
                        }
                    }

                    printLogMessage(LogLevel.Debug, "$logTag: bluetoothScoConnected = $bluetoothScoConnected")
                    // This finishes a pending SCO route once SCO is up. A disconnect while a route
                    // is pending leaves currentAudioRoute unchanged here.
                    if (bluetoothScoRequestedRoute !== null) {
                        if (bluetoothScoConnected) {
                            manager.isBluetoothScoOn = true
                            currentAudioRoute = bluetoothScoRequestedRoute
                        }
                    } else if (!bluetoothScoConnected){
                        // Without a pending SCO route, a dropped SCO link shows the requested or
                        // last route. The rebuild below then checks that choice against the list.
                        val regularRoute = requestedAudioRoute ?: availableAudioRoutes.lastOrNull()
                        currentAudioRoute = regularRoute
                    }

                    // The rebuild calls updateAudioRoute again, which falls back from SCO once the
                    // retry limit is passed.
                    updateAvailableAudioRoutes()
                }
            }
        }
    }

    /**
     * Implemented in native code, where userData is the handle given at registration.
     */
    private external fun onDevicesChanged(userData: Long)
    private external fun onAudioRouteChanged(userData: Long, audioRoute: AudioRoute?)
}
