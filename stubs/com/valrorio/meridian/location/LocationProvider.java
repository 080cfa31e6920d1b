/*
 * Stands in for the indoor-maps SDK's LocationProvider (com.valrorio.meridian.location): where a
 * location fix came from.
 */
package com.valrorio.meridian.location;

import java.io.Serializable;

public class LocationProvider implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum ProviderType { BEACON_PROVIDER, GPS_PROVIDER, NETWORK_PROVIDER, WIFI_PROVIDER }

    private final ProviderType type;

    public LocationProvider(ProviderType type) {
        this.type = type;
    }

    public ProviderType getType() {
        return type;
    }

    @Override
    public String toString() {
        return String.valueOf(type);
    }
}
