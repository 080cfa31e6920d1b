// Stands in for the missing video SDK: remote camera control capabilities and PTZ directions, as
// RemoteCamera uses them.
package com.mibevo.MibevoClient.Device;

public class CameraControlCapabilities {

    public enum CameraControlDirection {
        MIBEVO_CAMERACONTROLDIRECTION_Pan,
        MIBEVO_CAMERACONTROLDIRECTION_Tilt,
        MIBEVO_CAMERACONTROLDIRECTION_Zoom
    }
}
