// Stands in for the missing video SDK: com.mibevo.MibevoClient.Device.Device (device enums only).
package com.mibevo.MibevoClient.Device;

public class Device {

    public enum DeviceType {
        MIBEVO_DEVICETYPE_LocalCamera,
        MIBEVO_DEVICETYPE_LocalMicrophone,
        MIBEVO_DEVICETYPE_LocalSpeaker,
        MIBEVO_DEVICETYPE_LocalWindowShare,
        MIBEVO_DEVICETYPE_LocalRenderer,
        MIBEVO_DEVICETYPE_RemoteCamera,
        MIBEVO_DEVICETYPE_RemoteMicrophone,
        MIBEVO_DEVICETYPE_RemoteSpeaker,
        MIBEVO_DEVICETYPE_RemoteWindowShare,
        MIBEVO_DEVICETYPE_RemoteRenderer
    }

    public enum DeviceState {
        MIBEVO_DEVICESTATE_Added,
        MIBEVO_DEVICESTATE_Removed,
        MIBEVO_DEVICESTATE_Started,
        MIBEVO_DEVICESTATE_Stopped,
        MIBEVO_DEVICESTATE_Paused,
        MIBEVO_DEVICESTATE_Resumed
    }

    public enum DeviceAudioSignalType {
        MIBEVO_DEVICEAUDIOSIGNALTYPE_Unprocessed,
        MIBEVO_DEVICEAUDIOSIGNALTYPE_Voice
    }
}
