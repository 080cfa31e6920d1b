// Stands in for the missing video SDK: a local microphone as the Connector lists it.
package com.mibevo.MibevoClient.Device;

public class LocalMicrophone {
    private final String id;
    private final String name;

    public LocalMicrophone(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() { return id; }
    public String getName() { return name; }
}
