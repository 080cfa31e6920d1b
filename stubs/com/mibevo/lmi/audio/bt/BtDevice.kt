// Stands in for the missing video SDK (com.mibevo.lmi.audio.bt): tracks the connected Bluetooth
// headset (whether one is connected, and its name) through the platform's headset profile.
package com.mibevo.lmi.audio.bt

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build

private const val BLUETOOTH_CONNECT = "android.permission.BLUETOOTH_CONNECT"

private fun Context.canConnectBluetooth(): Boolean =
    Build.VERSION.SDK_INT < 31 || checkSelfPermission(BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED

private fun Context.bluetoothAdapter(): BluetoothAdapter? =
    (getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter

/** Holds the headset profile proxy once the platform hands it over. */
private class HeadsetProxy(context: Context, private val onReady: () -> Unit) {
    private val adapter = context.bluetoothAdapter()
    var headset: BluetoothHeadset? = null
        private set

    private val listener = object : BluetoothProfile.ServiceListener {
        override fun onServiceConnected(profile: Int, proxy: BluetoothProfile) {
            headset = proxy as? BluetoothHeadset
            onReady()
        }

        override fun onServiceDisconnected(profile: Int) {
            headset = null
            onReady()
        }
    }

    init {
        if (context.canConnectBluetooth()) {
            runCatching { adapter?.getProfileProxy(context, listener, BluetoothProfile.HEADSET) }
        }
    }

    fun connectedNames(): List<String> = runCatching {
        headset?.connectedDevices?.map { it.name ?: it.address } ?: emptyList()
    }.getOrDefault(emptyList())

    fun close() {
        headset?.let { h -> runCatching { adapter?.closeProfileProxy(BluetoothProfile.HEADSET, h) } }
        headset = null
    }
}

/** Name of the connected headset; update() reads it again and reports a change. */
class BtDeviceName(context: Context, private val onChanged: () -> Unit) {
    private val proxy = HeadsetProxy(context.applicationContext ?: context) { update() }

    var name: String = ""
        private set

    fun update() {
        val value = proxy.connectedNames().firstOrNull() ?: ""
        if (value != name) {
            name = value
            onChanged()
        }
    }
}

/** Whether a headset is connected; follows the headset connection broadcasts until release(). */
class BtDeviceConnected(context: Context, private val onChanged: () -> Unit) {
    private val appContext = context.applicationContext ?: context
    private val proxy = HeadsetProxy(appContext) { refresh() }

    var connected: Boolean = false
        private set

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            refresh()
        }
    }

    init {
        appContext.registerReceiver(receiver, IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED))
    }

    private fun refresh() {
        val value = proxy.connectedNames().isNotEmpty()
        if (value != connected) {
            connected = value
            onChanged()
        }
    }

    fun release() {
        runCatching { appContext.unregisterReceiver(receiver) }
        proxy.close()
    }
}
