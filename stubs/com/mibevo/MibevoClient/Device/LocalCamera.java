// Stands in for the missing video SDK: a local camera as the Connector lists it (no capture: the
// stand-in renders no video).
package com.mibevo.MibevoClient.Device;

public class LocalCamera {

    public enum LocalCameraPosition {
        MIBEVO_LOCALCAMERAPOSITION_Unknown,
        MIBEVO_LOCALCAMERAPOSITION_Front,
        MIBEVO_LOCALCAMERAPOSITION_Back
    }

    private final String id;
    private final String name;
    private final LocalCameraPosition position;

    public LocalCamera(String id, String name, LocalCameraPosition position) {
        this.id = id;
        this.name = name;
        this.position = position;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public LocalCameraPosition getPosition() { return position; }
}
