/*
 * Captures a CameraX image plane's buffer and its row and pixel strides once, at construction.
 */
package com.mibevo.lmi.camera

import androidx.camera.core.ImageProxy
import java.nio.ByteBuffer

class VideoFramePlane(plane: ImageProxy.PlaneProxy) {
    val buffer: ByteBuffer = plane.buffer
    val rowStride: Int = plane.rowStride
    val pixelStride: Int = plane.pixelStride
}
