/*
 * Describes one output mode: frame size, format name and the allowed frame-interval range in
 * nanoseconds, printed compactly by toString.
 */
package com.mibevo.lmi.camera

data class VideoCapability(
    val width: Int,
    val height: Int,
    val format: String,
    val minFrameInterval: Long, // in nanoseconds
    val maxFrameInterval: Long, // in nanoseconds
) {

    override fun toString(): String = "$format-${width}x${height}@[$minFrameInterval-$maxFrameInterval]"

}
