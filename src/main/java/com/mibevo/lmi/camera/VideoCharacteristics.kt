/*
 * Reads camera2 characteristics for a CameraX camera and derives the video modes it can stream.
 * Fields are read once at construction. The stream configuration map is required, so construction
 * throws when it is absent, while optional keys fall back to zero, false or empty.
 * iterateVideoCapabilities crosses the map's YUV_420_888 output sizes with the auto-exposure fps
 * ranges.
 */
package com.mibevo.lmi.camera

import android.graphics.ImageFormat
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES
import android.hardware.camera2.CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES
import android.hardware.camera2.CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES
import android.hardware.camera2.CameraCharacteristics.FLASH_INFO_AVAILABLE
import android.hardware.camera2.CameraCharacteristics.LENS_FACING
import android.hardware.camera2.CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION
import android.hardware.camera2.CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES
import android.hardware.camera2.CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP
import android.hardware.camera2.CameraCharacteristics.SENSOR_ORIENTATION
import android.hardware.camera2.CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_MONOCHROME
import android.hardware.camera2.params.StreamConfigurationMap
import android.util.Range
import androidx.camera.camera2.interop.Camera2CameraInfo
import androidx.camera.core.CameraInfo
import com.mibevo.lmi.utils.orEmpty
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.sequences.Sequence
import kotlin.sequences.sequence

@Suppress("unused")
class VideoCharacteristics(val info: CameraInfo) {

    /**
     * Declared first because the initializers below read through it via get and getOrNull.
     */
    val info2: Camera2CameraInfo = Camera2CameraInfo.from(info)

    val configMap: StreamConfigurationMap = get(SCALER_STREAM_CONFIGURATION_MAP)

    val lensFacing: Int = getOrNull(LENS_FACING) ?: 0

    val flashAvailable: Boolean = getOrNull(FLASH_INFO_AVAILABLE) ?: false

    val sensorOrientation: Int = getOrNull(SENSOR_ORIENTATION) ?: 0

    val autoFocusModes = getOrNull(CONTROL_AF_AVAILABLE_MODES).orEmpty()

    val autoExposureFpsRanges: Array<Range<Int>> = getOrNull(CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES) ?: emptyArray()

    val opticalStabilization: IntArray = getOrNull(LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION).orEmpty()

    val digitalStabilization: IntArray = getOrNull(CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES).orEmpty()

    val hasMonochromeCapability: Boolean
        get() = REQUEST_AVAILABLE_CAPABILITIES_MONOCHROME in get(REQUEST_AVAILABLE_CAPABILITIES).orEmpty()

    /**
     * Lazy: results are computed only as the caller iterates.
     */
    fun iterateVideoCapabilities(): Sequence<VideoCapability> = sequence {
        for (format in configMap.outputFormats.orEmpty()) {
            // Only YUV_420_888 capabilities are reported
            if (format != ImageFormat.YUV_420_888) continue
            // A format missing from the name table is skipped.
            val formatName = pixelFormatToString(format) ?: continue
            for (size in configMap.getOutputSizes(format).orEmpty()) {
                // Only sizes with no stall duration are kept.
                if (configMap.getOutputStallDuration(format, size) > 0) continue
                val minFrameDuration = configMap.getOutputMinFrameDuration(format, size)
                for (fpsRange in autoExposureFpsRanges) {
                    // Higher fps means a shorter interval: for a 15-30 range, maxInterval =
                    // 33,333,333 ns and minInterval = 66,666,666 ns, so maxInterval fills the
                    // capability's minimum.
                    val maxInterval = TimeUnit.SECONDS.toNanos(1) / fpsRange.upper.toLong()
                    val minInterval = TimeUnit.SECONDS.toNanos(1) / fpsRange.lower.toLong()
                    when {
                        minFrameDuration > 0 -> {
                            // Skip ranges the sensor cannot reach and clamp to its minimum frame duration
                            if (minInterval < minFrameDuration) continue
                            // Example: with a 50,000,000 ns minimum duration, a 15-30 range yields
                            // 50,000,000 to 66,666,666, while a 30-30 range (33,333,333) was
                            // skipped above.
                            yield(VideoCapability(size.width, size.height, formatName, max(maxInterval, minFrameDuration), minInterval))
                        }
                        else -> {
                            // A nonpositive minimum duration is treated as unknown, so the range
                            // is reported unclamped.
                            yield(VideoCapability(size.width, size.height, formatName, maxInterval, minInterval))
                        }
                    }
                }
            }
        }
    }

    /**
     * Throws IllegalStateException naming the key when the characteristic is absent.
     */
    private operator fun <T> get(key: CameraCharacteristics.Key<T>): T {
        return checkNotNull(info2.getCameraCharacteristic(key)) { "${key.name} missing" }
    }

    private fun <T> getOrNull(key: CameraCharacteristics.Key<T>): T? {
        return info2.getCameraCharacteristic(key)
    }

}
