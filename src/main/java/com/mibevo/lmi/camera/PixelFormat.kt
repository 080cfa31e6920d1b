/*
 * Converts between short format names and platform image format constants through one shared
 * table, which is used to label frames and capabilities.
 */
package com.mibevo.lmi.camera

import android.graphics.ImageFormat

private val pixelFormatMap = mapOf(
        "JPEG" to ImageFormat.JPEG,
        "NV16" to ImageFormat.NV16,
        "NV21" to ImageFormat.NV21,
        "YUY2" to ImageFormat.YUY2,
        "YV12" to ImageFormat.YV12,
        "I420" to ImageFormat.YUV_420_888,
        "I422" to ImageFormat.YUV_422_888,
        "I444" to ImageFormat.YUV_444_888,
        "PRGB" to ImageFormat.FLEX_RGB_888,
        "PRGA" to ImageFormat.FLEX_RGBA_8888,
)

fun pixelFormatToString(formatInt: Int): String? {
    // Searches the table by value and returns null for any constant that is not in it.
    val (foundFormat, _) = pixelFormatMap.entries.find { it.value == formatInt } ?: return null
    return foundFormat
}

fun pixelFormatFromString(format: String): Int {
    // Unknown names default to YUV_420_888.
    return pixelFormatMap[format] ?: ImageFormat.YUV_420_888
}
