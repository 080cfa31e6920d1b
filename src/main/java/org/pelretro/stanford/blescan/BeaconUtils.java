/*
 * Shared beacon helpers for the scanner: matching UUID text to the two known beacon kinds, turning
 * manufacturer data into a Beacon and a Beacon back into a scan-filter frame with its mask,
 * testing a sighted beacon against a monitored entry, and classing a signal into a range label.
 * parseIBeacon and iBeaconFilterData use the same 23-byte layout, and matches applies the same
 * rule as the mask: a major or minor of 0 stands for any value.
 */
package org.pelretro.stanford.blescan;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Beacon defaults, the beacon kinds the app knows, and the iBeacon advertisement format.
 */
public final class BeaconUtils {

    /**
     * Defaults used by {@link ScanServiceBuilder#build()} when no value is given; a given value
     * replaces the default.
     */
    public static long BEACON_EXIT_TIME_IN_MILLIS = 30000;
    public static long ADD_BEACON_TIMEOUT_IN_MILLIS = 10000;

    /** Beacons placed for indoor location (wayfinding). */
    public static final String LOCATION_BEACON_UUID = "b208845d-5183-4668-b43a-06c975b59e77";
    /** Beacons placed at department entrances (arrival). */
    public static final String PROXIMITY_BEACON_UUID = "edf6b369-2528-48bb-91b5-65bb4422a2c8";

    /** Bluetooth SIG company identifier under which iBeacon frames are advertised. */
    static final int IBEACON_COMPANY_ID = 0x004C;
    /** iBeacon frame: type 0x02, length 0x15, 16-byte UUID, major, minor, tx power. */
    static final int IBEACON_DATA_LENGTH = 23;

    private BeaconUtils() {
    }

    public static boolean isLocationBeacon(String uuid) {
        // Case is ignored, and a null uuid gives false instead of throwing.
        return LOCATION_BEACON_UUID.equalsIgnoreCase(uuid);
    }

    public static boolean isProximityBeacon(String uuid) {
        return PROXIMITY_BEACON_UUID.equalsIgnoreCase(uuid);
    }

    /**
     * Reads an iBeacon frame from the manufacturer data of company {@link #IBEACON_COMPANY_ID}.
     *
     * @return the beacon with its tx power set, or null if the data is no iBeacon frame
     */
    static Beacon parseIBeacon(byte[] manufacturerData, String address) {
        // Data longer than 23 bytes is accepted and only its first 23 bytes are read.
        if (manufacturerData == null || manufacturerData.length < IBEACON_DATA_LENGTH
                || manufacturerData[0] != 0x02 || manufacturerData[1] != 0x15) {
            return null;
        }
        // Reading starts after the two header bytes and covers 21: two longs for the UUID, two
        // shorts and one byte; a ByteBuffer reads big-endian by default.
        ByteBuffer buffer = ByteBuffer.wrap(manufacturerData, 2, IBEACON_DATA_LENGTH - 2);
        UUID uuid = new UUID(buffer.getLong(), buffer.getLong());
        // Masking turns the signed short into 0..65535, so bytes FF FF read as 65535 and not -1.
        int major = buffer.getShort() & 0xFFFF;
        int minor = buffer.getShort() & 0xFFFF;
        // The byte stays signed, so a tx power byte of 0xC5 gives -59.
        int txPower = buffer.get();
        Beacon beacon = Beacon.newBuilder().setUUID(uuid).setMajor(major).setMinor(minor).setAddress(address).build();
        beacon.setTxPower(txPower);
        return beacon;
    }

    /**
     * Builds the iBeacon frame of a beacon and, in the same layout, the mask matching it: the UUID
     * always, major and minor only when they are not 0.
     *
     * @return {frame, mask}
     */
    static byte[][] iBeaconFilterData(Beacon beacon) {
        ByteBuffer data = ByteBuffer.allocate(IBEACON_DATA_LENGTH);
        ByteBuffer mask = ByteBuffer.allocate(IBEACON_DATA_LENGTH);
        data.put((byte) 0x02).put((byte) 0x15);
        mask.put((byte) 0xFF).put((byte) 0xFF);
        data.putLong(beacon.getUUID().getMostSignificantBits()).putLong(beacon.getUUID().getLeastSignificantBits());
        mask.putLong(-1L).putLong(-1L);
        // The cast keeps the low 16 bits, so majors and minors up to 65535 give the same bytes
        // parseIBeacon reads back.
        data.putShort((short) beacon.getMajor()).putShort((short) beacon.getMinor());
        // A zero mask short makes the scanner ignore those bytes; the tx power byte of both arrays
        // stays 0 because allocate zero-fills, so tx power never affects a match.
        mask.putShort(beacon.getMajor() != 0 ? (short) 0xFFFF : 0).putShort(beacon.getMinor() != 0 ? (short) 0xFFFF : 0);
        return new byte[][]{data.array(), mask.array()};
    }

    /**
     * True if the monitored entry covers the beacon: same UUID, and same major and minor unless
     * the entry leaves them at 0.
     */
    static boolean matches(Beacon monitored, Beacon beacon) {
        // Because 0 is the wildcard, a monitored entry can't single out major 0 or minor 0.
        return monitored.getUUID().equals(beacon.getUUID())
                && (monitored.getMajor() == 0 || monitored.getMajor() == beacon.getMajor())
                && (monitored.getMinor() == 0 || monitored.getMinor() == beacon.getMinor());
    }

    /**
     * Estimates the distance from the calibrated tx power (RSSI at 1 m) and the received RSSI.
     */
    static String range(int txPower, double rssi) {
        // Either value at 0 gives Unknown without computing a distance.
        if (txPower == 0 || rssi == 0) {
            return "Unknown";
        }
        // Example: txPower -59 with rssi -65 gives 10^(6/20) ≈ 2.0, Near; rssi -50 gives
        // 10^(-9/20) ≈ 0.35, Immediate; rssi -75 gives 10^(16/20) ≈ 6.3, Far.
        double distance = Math.pow(10, (txPower - rssi) / 20.0);
        if (distance < 0.5) {
            return "Immediate";
        }
        return distance < 3.0 ? "Near" : "Far";
    }
}
