/*
 * Streams frames from one camera, picked by its camera id, to native code through JNI.
 * Construction looks up the camera's characteristics in the shared provider and derives the
 * facing, torch availability and display name. start launches a worker coroutine and replaces any
 * running one unless its arguments are equal, and stop cancels it; both touch videoState only
 * inside synchronized(this). The worker builds an ImageAnalysis use case with Camera2 capture
 * options, binds it on the main thread and forwards requested torch modes to the camera. Each
 * image is handed to native code together with a computed rotation, and on exit the worker unbinds
 * and closes any images still buffered.
 */
package com.mibevo.lmi.camera

import android.annotation.SuppressLint
import android.content.Context
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.util.Log
import android.util.Size
import androidx.camera.camera2.interop.Camera2Interop
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.lifecycle.ProcessCameraProvider
import com.mibevo.lmi.LogLevel
import com.mibevo.lmi.Loggable
import com.mibevo.lmi.Scheduler
import com.mibevo.lmi.printLogMessage
import com.mibevo.lmi.utils.CustomLifecycleOwner
import com.mibevo.lmi.utils.collectInScope
import com.mibevo.lmi.utils.trackDisplayRotation
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.asExecutor
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.onFailure
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VideoRecorder(
    private val context: Context,
    private val deviceId: String,
    private val nativeHandle: Long
) {
    internal val provider: ProcessCameraProvider = globalProvider
    internal val lifecycle = CustomLifecycleOwner()

    /**
     * Holds the requested torch mode; the worker pushes each value to the bound camera, so a mode
     * set before start is applied once binding finishes.
     */
    private val cameraTorchMode = MutableStateFlow(CameraTorchMode.Off)

    /**
     * Always empty; nothing in this class fills it.
     */
    val pictureCapabilities: Array<VideoCapability> = emptyArray()

    internal val characteristics: VideoCharacteristics
    private val cameraPosition: CameraPosition
    val videoCapabilities: Array<VideoCapability>
        get() = characteristics.iterateVideoCapabilities().toList().toTypedArray()

    /**
     * Reading reports the camera's actual torch state, while writing only records a request, so a
     * read right after a write may still return the old mode.
     */
    var torchMode: Int
        get() = CameraTorchMode.fromAndroidValue(characteristics.info.torchState.value).jniValue
        set(value) { cameraTorchMode.value = CameraTorchMode.fromJniValue(value) }

    val facing: Int
    val torchAvailable: Boolean
    val name: String

    private var videoState: VideoState? = null

    init {
        printLogMessage(LogLevel.Info, "$logTag: init: deviceId = $deviceId")

        val cameraCharacteristics = provider.availableCameraInfos.map(::VideoCharacteristics)
        // indexOfFirst yields -1 when no camera matches, getOrNull(-1) is null, and requireNotNull
        // then throws IllegalArgumentException.
        val index = cameraCharacteristics.indexOfFirst { it.info2.cameraId == deviceId }
        characteristics = requireNotNull(cameraCharacteristics.getOrNull(index)) { "init: camera not found, deviceId = $deviceId" }

        // When showAllSupportedCameras is false the key is the lens facing, so at most one camera
        // of this facing remains; otherwise every camera of this facing is kept.
        val sameLensFacingCameras = cameraCharacteristics.asSequence()
            .filter { it.lensFacing == characteristics.lensFacing }
            .distinctBy { if (showAllSupportedCameras) it else it.lensFacing }
            .toList()

        // Counts the cameras listed before this one; if this camera was dropped by distinctBy, the
        // count equals the list size.
        val cameraIndex = sameLensFacingCameras.asSequence()
            .takeWhile { it.info2.cameraId != deviceId }
            .count()

        cameraPosition = CameraPosition.fromAndroid(characteristics.lensFacing)
        facing = cameraPosition.jniValue
        torchAvailable = characteristics.info.hasFlashUnit()
        // Example: with three back cameras listed and this one second, cameraIndex is 1 and the
        // name is the position text followed by " 2".
        name = if (sameLensFacingCameras.size <= 1) "$cameraPosition" else "$cameraPosition ${cameraIndex+1}"
    }

    fun start(format: String, width: Int, height: Int, frameInterval: Long): Boolean {
        printLogMessage(LogLevel.Info, "$logTag: start: format = $format, width = $width, height = $height, frameInterval = $frameInterval")

        val args = StartArgs(format, width, height, frameInterval)

        // Equal StartArgs (data class equality) return early without restarting; otherwise the old
        // job is cancelled, but its cleanup is not awaited before the new worker starts.
        synchronized(this) {
            videoState?.let {
                if (it.args == args)
                    return true
                it.job.cancel()
            }

            // Cancellation is treated as a normal end; any other exception is logged and reported
            // to native code, with an empty description when the message is null.
            val job = VideoManager.scope.launch {
                printLogMessage(LogLevel.Debug, "$logTag: worker started")
                try {
                    worker(args)
                }
                catch (e: CancellationException) {
                    printLogMessage(LogLevel.Debug, "$logTag: worker finished")
                }
                catch (e: Exception) {
                    printLogMessage(LogLevel.Error, "$logTag: worker crashed\n${e.message}\n${Log.getStackTraceString(e)}")
                    nativeNotifyError(nativeHandle, e.message ?: "")
                }
            }

            videoState = VideoState(job, args)
        }

        // start reports true on every path.
        return true
    }

    fun stop() {
        printLogMessage(LogLevel.Info, "$logTag: stop")
        synchronized(this) {
            // Clearing the state lets a later start with the same arguments launch a new worker.
            videoState?.job?.cancel()
            videoState = null
        }
    }

    private suspend fun CoroutineScope.worker(args: StartArgs) {
        val imageAnalysis = createImageAnalysis(args)
        // Channel.BUFFERED gives the default buffer capacity; images queue here between the
        // analyzer and the loop below.
        val imageChannel = Channel<ImageProxy>(Channel.BUFFERED)

        // When trySend fails because the buffer is full or the channel is already closed, the
        // image is closed at once; with STRATEGY_BLOCK_PRODUCER an unclosed image would keep
        // occupying the analysis queue.
        imageAnalysis.setAnalyzer(Dispatchers.Main.asExecutor()) { imageProxy -> imageChannel.trySend(imageProxy).onFailure { imageProxy.runCatching { close() } } }

        try {
            // stateIn suspends until the first rotation arrives, so a value is ready before any
            // frame is handled.
            val displayRotationFlow = context.trackDisplayRotation().stateIn(this)
            // CameraX binding has to run on the main thread.
            val camera = withContext(Dispatchers.Main) {
                provider.bindToLifecycle(lifecycle, characteristics.info.cameraSelector, imageAnalysis)
            }

            cameraTorchMode.collectInScope(this) { camera.cameraControl.enableTorch(it.enabled) }

            // The channel is closed only in the finally block, so this loop normally ends through
            // cancellation.
            for (imageProxy in imageChannel)
                handleImageReceived(imageProxy, displayRotationFlow.value)
        }
        finally {
            // Unbinding is handed to the main thread and its failures are only logged, so the
            // cleanup below still runs.
            Scheduler.runOnMainThread {
                try {
                    provider.unbind(imageAnalysis)
                } catch (e: Exception) {
                    printLogMessage(LogLevel.Error, "$logTag: unbind failed\n${e.message}\n${Log.getStackTraceString(e)}")
                }
            }
            // Runs after the analyzer may still deliver images; closing the channel first makes
            // those deliveries fail and close their images.
            imageChannel.releasePendingImages()
        }
    }

    @SuppressLint("UnsafeOptInUsageError")
    private fun createImageAnalysis(args: StartArgs): ImageAnalysis {
        // Swaps width and height for sensors mounted at 90 or 270 degrees; a 1280×720 request on a
        // 90-degree sensor becomes Size(720, 1280).
        val targetResolution = if (characteristics.info.sensorRotationDegrees % 180 == 0) {
            // w×h
            Size(args.width, args.height)
        }
        else {
            // h×w
            Size(args.height, args.width)
        }

        // Up to 6 images may be held before the producer blocks.
        val builder = ImageAnalysis.Builder()
            .setImageQueueDepth(6)
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_BLOCK_PRODUCER)
            .setOutputImageFormat(ImageAnalysis.OUTPUT_IMAGE_FORMAT_YUV_420_888)
            .setTargetResolution(targetResolution)



        Camera2Interop.Extender(builder).apply {
            // Enable AE
            setCaptureRequestOption(
                CaptureRequest.CONTROL_MODE,
                CameraMetadata.CONTROL_MODE_AUTO
            )
            setCaptureRequestOption(
                CaptureRequest.CONTROL_AE_MODE,
                CameraMetadata.CONTROL_AE_MODE_ON
            )
            // Enable AWB
            setCaptureRequestOption(
                CaptureRequest.CONTROL_AWB_MODE,
                CameraMetadata.CONTROL_AWB_MODE_AUTO
            )
            // Sets FPS
            val frameRateNs = TimeUnit.SECONDS.toNanos(1L)
            // Example: a frameInterval of 33_333_333 ns gives 1_000_000_000 / 33_333_333 = 30 fps.
            val targetFrameRate = (frameRateNs / args.frameInterval).toInt()
            val minDuration = characteristics.configMap.getOutputMinFrameDuration(pixelFormatFromString(args.format), Size(args.width, args.height))
            // The requested interval, raised to the sensor's minimum frame duration for this
            // format and size.
            val frameDurationNs = minDuration.coerceAtLeast(args.frameInterval)
            // Groups AE ranges by how far their upper bound is from the target and keeps the
            // closest group; for a target of 30, [15,30] and [30,30] tie at distance 0 while
            // [24,24] is dropped, and the lower bound then picks [15,30].
            val bestRanges = characteristics.autoExposureFpsRanges
                .groupBy { abs(it.upper - targetFrameRate) }
                .minByOrNull { it.key }?.value
                ?: listOf()
            bestRanges.minByOrNull { it.lower }?.let { range ->
                setCaptureRequestOption(
                    CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE,
                    range
                )
            }
                ?: run {
                    // If near by ranges were not found, set frame duration
                    if (minDuration != 0L)
                        setCaptureRequestOption(
                            CaptureRequest.SENSOR_FRAME_DURATION,
                            frameDurationNs
                        )
                }
            // Sets AF
            if (characteristics.autoFocusModes.contains(CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO)) {
                setCaptureRequestOption(
                    CaptureRequest.CONTROL_AF_MODE,
                    CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO
                )
            } else if (characteristics.autoFocusModes.contains(CameraMetadata.CONTROL_AF_MODE_AUTO)) {
                setCaptureRequestOption(
                    CaptureRequest.CONTROL_AF_MODE,
                    CameraMetadata.CONTROL_AF_MODE_AUTO
                )
            }
            // Sets Stabilization
            // Select optical stabilization
            if (characteristics.opticalStabilization.contains(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_ON)) {
                setCaptureRequestOption(
                    CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE,
                    CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_ON
                )
                // Disable digital stabilization if optical stabilization is enabled
                setCaptureRequestOption(
                    CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE,
                    CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_OFF
                )
            }
            // Select digital stabilization if optical stabilization is not available
            else if (characteristics.digitalStabilization.contains(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_ON)) {
                setCaptureRequestOption(
                    CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE,
                    CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_ON
                )
            }
        }

        return builder.build()
    }

    private fun handleImageReceived(imageProxy: ImageProxy, displayRotation: Int) {
        // Adding 720 keeps the operand non-negative for any two angles below 360; a front sensor
        // at 270 with display 90 gives 0, and a back sensor at 90 with display 0 gives (0 - 90 +
        // 360) % 360 = 270.
        val sensorRotationDegrees = characteristics.info.sensorRotationDegrees
        val rotation = if (cameraPosition == CameraPosition.Front)
            (720 - sensorRotationDegrees - displayRotation) % 360
        else
            (displayRotation - sensorRotationDegrees + 360) % 360
        val frame = VideoFrame(imageProxy, rotation, rotation)
        // Handles every received image, and this is the only call that passes frames to native
        // code.
        nativeFrameReceived(nativeHandle, frame)
    }

    private fun Channel<ImageProxy>.releasePendingImages() {
        // Closing first makes later trySend calls from the analyzer fail, so only images already
        // buffered remain to be drained here.
        close()
        while (true) {
            val imageProxy = tryReceive().getOrNull() ?: break
            // Failures while closing are ignored so that draining continues to the end.
            imageProxy.runCatching { close() }
        }
    }

    /**
     * Implemented in native code; nativeHandle identifies the native object that receives the
     * callbacks.
     */
    private external fun nativeFrameReceived(nativeHandle: Long, frame: VideoFrame)

    private external fun nativeNotifyDisconnected(nativeHandle: Long)

    private external fun nativeNotifyError(nativeHandle: Long, desc: String)

    /**
     * Value equality of these fields decides whether start restarts the worker.
     */
    internal data class StartArgs(val format: String, val width: Int, val height: Int, val frameInterval: Long)
    private class VideoState(val job: Job, val args: StartArgs)

    companion object : Loggable.Tag("VideoRecorder")
}
