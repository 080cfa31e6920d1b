// Stands in for the missing video SDK: a network interface as the Connector reports it.
package com.mibevo.MibevoClient;

public class NetworkInterface {

    public enum NetworkInterfaceTransportType {
        MIBEVO_NETWORKINTERFACETRANSPORTTYPE_Signaling,
        MIBEVO_NETWORKINTERFACETRANSPORTTYPE_Media,
        MIBEVO_NETWORKINTERFACETRANSPORTTYPE_All
    }

    public enum NetworkInterfaceState {
        MIBEVO_NETWORKINTERFACESTATE_Up,
        MIBEVO_NETWORKINTERFACESTATE_Down
    }

    public enum NetworkInterfaceType {
        MIBEVO_NETWORKINTERFACETYPE_Wired,
        MIBEVO_NETWORKINTERFACETYPE_Wifi,
        MIBEVO_NETWORKINTERFACETYPE_Cellular,
        MIBEVO_NETWORKINTERFACETYPE_Unknown
    }

    public enum NetworkInterfaceFamily {
        MIBEVO_NETWORKINTERFACEFAMILY_IPV4,
        MIBEVO_NETWORKINTERFACEFAMILY_IPV6
    }

    private final String name;
    private final String address;
    private final NetworkInterfaceType type;
    private final NetworkInterfaceFamily family;

    public NetworkInterface(String name, String address, NetworkInterfaceType type, NetworkInterfaceFamily family) {
        this.name = name;
        this.address = address;
        this.type = type;
        this.family = family;
    }

    public String getName() { return name; }
    public String getAddress() { return address; }
    public NetworkInterfaceType getType() { return type; }
    public NetworkInterfaceFamily getFamily() { return family; }
}
