// Stands in for the missing video SDK: a conference participant as the Connector reports it.
package com.mibevo.MibevoClient.Endpoint;

public class Participant {
    public String id;
    public String userId;
    public String name;
    private final boolean local;

    public Participant(String id, String userId, String name, boolean local) {
        this.id = id;
        this.userId = userId;
        this.name = name;
        this.local = local;
    }

    public String getName() { return name; }
    public boolean isLocal() { return local; }
}
