// Stands in for the missing video SDK: a local speaker as the Connector lists it.
package com.mibevo.MibevoClient.Device;

public class LocalSpeaker {
    private final String id;
    private final String name;
    private final int volume;

    public LocalSpeaker(String id, String name, int volume) {
        this.id = id;
        this.name = name;
        this.volume = volume;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public int getVolume() { return volume; }
}
