/*
 * Finds cameras usable for video and reports each new list to a native peer named by a handle.
 * Construction fetches the process camera provider asynchronously into a shared global.
 * startDeviceDetector launches one enumeration job on a shared background scope, which stores the
 * filtered camera ids in devices and then notifies the native side.
 */
package com.mibevo.lmi.camera

import android.content.Context
import android.util.Log
import androidx.camera.camera2.Camera2Config
import androidx.camera.core.CameraXConfig
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.concurrent.futures.await
import com.mibevo.lmi.LogLevel
import com.mibevo.lmi.Loggable
import com.mibevo.lmi.printLogMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class VideoManager(context: Context, private val native: Long) {

    /**
     * This is a future; the init block and enumerateDevices both await it rather than block on it.
     */
    private val provider = ProcessCameraProvider.getInstance(context)
    private var detectDevicesJob: Job? = null

    init {
        // If awaiting fails, globalProvider stays uninitialized and reading it throws.
        scope.launch {
            try {
                globalProvider = provider.await()
            } catch (e: Exception) {
                printLogMessage(
                    LogLevel.Error,
                    "$logTag: ProcessCameraProvider.getInstance() failed\n${e.message}\n${Log.getStackTraceString(e)}"
                )
            }
        }
    }

    /**
     * Holds the camera ids from the latest successful enumeration and stays empty until then.
     */
    var devices = emptyArray<String>(); private set

    fun startDeviceDetector(): Boolean {
        // The lock makes the null check and the launch one step, so concurrent callers start only
        // one job.
        synchronized(this) {
            if (detectDevicesJob == null) {
                detectDevicesJob = scope.launch {
                    enumerateDevices()
                }
            }
        }
        return true
    }

    fun stopDeviceDetector(): Boolean {
        detectDevicesJob?.cancel()
        return true
    }

    @Suppress("BlockingMethodInNonBlockingContext")
    private suspend fun enumerateDevices() = try {
        // Deduplication runs after the filters, so a facing whose first camera is monochrome or
        // lacks video capabilities lists its first usable camera. An exception skips both the
        // assignment and the native notification, leaving the previous list.
        devices = provider.await().availableCameraInfos
            .asSequence()
            .map { VideoCharacteristics(it) }
            .filterNot { it.hasMonochromeCapability }
            .filter { it.iterateVideoCapabilities().any() }
            // One camera per lens facing unless all supported cameras are requested
            .distinctBy { if (showAllSupportedCameras) it else it.lensFacing }
            .map { it.info2.cameraId }
            .toList()
            .toTypedArray()
        nativeProcessDeviceChange(native)
    } catch (e: Exception) {
        printLogMessage(
            LogLevel.Error,
            "$logTag: enumerateDevices failed\n${e.message}\n${Log.getStackTraceString(e)}"
        )
    }

    /**
     * The handle passed to the constructor identifies the native receiver of this call.
     */
    private external fun nativeProcessDeviceChange(native: Long)
    private external fun nativeProcessAvailable(native: Long, cameraId: String, inUse: Boolean)

    companion object : Loggable.Tag("VideoManager") {
        // Shared by all instances; SupervisorJob keeps one failed launch from cancelling the
        // others.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

        // Runs once, when the class is first used, so CameraX is configured before any constructor
        // calls getInstance, as configureInstance requires.
        init {
            CameraXConfig.Builder.fromConfig(Camera2Config.defaultConfig())
                .setMinimumLoggingLevel(Log.WARN)
                .build()
                .let(ProcessCameraProvider::configureInstance)
        }
    }
}
