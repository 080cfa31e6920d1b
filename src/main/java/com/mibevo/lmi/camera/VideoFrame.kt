/*
 * Wraps a CameraX image for delivery, exposing its size, format name, timestamp and planes, and
 * closes the underlying image on release.
 */
package com.mibevo.lmi.camera

import androidx.camera.core.ImageProxy

class VideoFrame(
    val imageProxy: ImageProxy,
    val orientation: Int,
    val orientationRelativeToInterface: Int,
) {

    var mirrored: Boolean = false
        private set

    val width: Int
        get() = imageProxy.width

    val height: Int
        get() = imageProxy.height

    val format: String? = pixelFormatToString(imageProxy.format)

    val planes = imageProxy.planes.map { VideoFramePlane(it) }.toTypedArray()

    val timestamp: Long
        get() = imageProxy.imageInfo.timestamp

    fun release() {
        // Any exception from close is caught and discarded.
        runCatching { imageProxy.close() }
    }

}
