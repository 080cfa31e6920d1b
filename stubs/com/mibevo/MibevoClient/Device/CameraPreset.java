// Stands in for the missing video SDK: a remote camera preset, as RemoteCamera reports them.
package com.mibevo.MibevoClient.Device;

public class CameraPreset {
}
