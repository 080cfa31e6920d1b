// Stands in for the missing video SDK: the video frame type delivered to the native device
// classes' frame listeners. No frames are produced by the stand-in.
package com.mibevo.MibevoClient.Device;

public class VideoFrame {
}
