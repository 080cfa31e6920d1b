/*
 * Exposes a beacon's identity as a UUID together with integer major and minor values.
 */
package org.pelretro.stanford.blescan;

import java.util.UUID;

public interface IBeaconInterface {
    UUID getUUID();
    int getMajor();
    int getMinor();
}
