package org.pelretro.stanford.blescan;

import android.os.Parcel;
import android.os.Parcelable;

import java.security.InvalidParameterException;
import java.util.UUID;

/**
 * Beacon data model
 */
public final class Beacon implements IBeaconInterface, Parcelable
{
    private static final int MAJOR_MINOR_MAX_VALUE = 65535;
    private static final int MAJOR_MINOR_MIN_VALUE = 0;

    private UUID uuid;
    private int major;
    private int minor;
    private int battery;
    private double rssi;
    private int txPower;
    private String address;
    /**
     * Stays "Unknown" until setRange is called.
     */
    private String range = "Unknown";

    //Used by the Builder to create a Beacon
    private Beacon(final Builder builder)
    {
        // rssi, txPower and range are not taken from the builder, so a new beacon starts with 0.0,
        // 0 and "Unknown".
        this.uuid = builder.uuid;
        this.major = builder.major;
        this.minor = builder.minor;
        this.battery = builder.battery;
        this.address = builder.address;
    }

    /**
     * Gives "uuid_major_minor", e.g. "<uuid>_1_2" for major 1 and minor 2. The uuid must be set,
     * because the builder leaves it null unless setUUID is called.
     */
    public String identifier()
    {
        return new StringBuilder().append(uuid.toString()).append("_").append(major).append("_").append(minor).toString();
    }

    /**
     * Only uuid, major and minor decide equality. Battery, address, rssi, txPower and range are
     * ignored.
     */
    @Override
    public boolean equals(final Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        Beacon beacon = (Beacon) o;

        if (!uuid.equals(beacon.uuid))
            return false;
        if (major != beacon.major)
            return false;
        return minor == beacon.minor;

    }

    @Override
    public int hashCode()
    {
        int result = uuid != null ? uuid.hashCode() : 0;
        result = 31 * result + major;
        result = 31 * result + minor;
        return result;
    }

    /**
     * Only uuid, major, minor, battery and address travel through the parcel. After a round trip,
     * rssi, txPower and range are back to 0.0, 0 and "Unknown". The order must match
     * createFromParcel.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
        dest.writeString(uuid.toString());
        dest.writeInt(major);
        dest.writeInt(minor);
        dest.writeInt(battery);
        dest.writeString(address);
    }

    public static final Creator<Beacon> CREATOR = new Creator<Beacon>()
    {

        @Override
        public Beacon createFromParcel(final Parcel in)
        {
            // Reads fields in the order writeToParcel writes them. A malformed uuid string makes
            // setUUID throw IllegalArgumentException.
            return newBuilder()
                    .setUUID(in.readString())
                    .setMajor(in.readInt())
                    .setMinor(in.readInt())
                    .setBattery(in.readInt())
                    .setAddress(in.readString())
                    .build();
        }

        @Override
        public Beacon[] newArray(final int size)
        {
            return new Beacon[size];
        }
    };

    /**
     * Returns a Builder instance to build a Beacon
     *
     * @return {@link org.pelretro.stanford.blescan.Beacon.Builder}
     */
    public static Builder newBuilder()
    {
        return new Builder();
    }

    /**
     * Builder class to build Beacon
     */
    public static final class Builder
    {
        private UUID uuid = null;
        /**
         * Major and minor default to 0 when their setters are not called.
         */
        private int major = MAJOR_MINOR_MIN_VALUE;
        private int minor = MAJOR_MINOR_MIN_VALUE;
        private int battery;
        private String address;

        private Builder()
        {

        }

        /**
         * Sets Beacon UUID
         *
         * @param uuid  UUID in its {@link java.lang.String} form
         * @return {@link org.pelretro.stanford.blescan.Beacon.Builder}
         */
        public Builder setUUID(final String uuid) throws IllegalArgumentException
        {
            // UUID.fromString throws IllegalArgumentException for text that is not in the standard
            // UUID form.
            this.uuid = UUID.fromString(uuid);
            return this;
        }

        /**
         * Sets Beacon UUID
         *
         * @param uuid  {@link java.util.UUID} Instance
         * @return {@link org.pelretro.stanford.blescan.Beacon.Builder}
         */
        public Builder setUUID(final UUID uuid)
        {
            this.uuid = uuid;
            return this;
        }

        /**
         * Sets Beacon Major Id
         *
         * @param major major id of the beacon
         * @return {@link org.pelretro.stanford.blescan.Beacon.Builder}
         */
        public Builder setMajor(final int major)
        {
            this.major = major;
            return this;
        }

        /**
         * Sets Beacon Minor Id
         *
         * @param minor minor id of the beacon
         * @return {@link org.pelretro.stanford.blescan.Beacon.Builder}
         */

        public Builder setMinor(final int minor)
        {
            this.minor = minor;
            return this;
        }

        /**
         * Used to set Beacon's battery level
         * @param battery    battery level of beacon
         * @return {@link org.pelretro.stanford.blescan.Beacon.Builder}
         */
        public Builder setBattery(final int battery)
        {
            this.battery = battery;
            return this;
        }

        /**
         * Used to set Beacon's MAC address
         * @param address  Hardware MAC address of Beacon
         * @return {@link org.pelretro.stanford.blescan.Beacon.Builder}
         */
        public Builder setAddress(final String address)
        {
            this.address = address;
            return this;
        }

        /**
         * Builds an instance of Beacon
         *
         * @return {@link org.pelretro.stanford.blescan.Beacon}
         */
        public Beacon build() throws InvalidParameterException
        {
            // The builder's values are copied, so changing the builder afterwards does not affect
            // the built beacon.
            return new Beacon(this);
        }

    }

    // Getters
    public double getRSSI()
    {
        return this.rssi;
    }

    public int getTxPower() {return this.txPower;}

    @Override
    public UUID getUUID()
    {
        return this.uuid;
    }

    @Override
    public int getMajor()
    {
        return this.major;
    }

    @Override
    public int getMinor()
    {
        return this.minor;
    }

    public int getBattery()
    {
        return battery;
    }

    public String getAddress()
    {
        return address;
    }

    public String getRange()
    {
        return range;
    }
    // End getters



    // Setters
    public void setMinor(int minor)
    {
        // Changing minor changes identifier() and equality. Map entries already keyed by the old
        // identifier keep the old key.
        this.minor = minor;
    }
    public void setRSSI(double rssi)
    {
        this.rssi = rssi;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public void setTxPower(int txPower) {this.txPower = txPower;}
    //End setters
    @Override
    public int describeContents()
    {
        return 0;
    }


}
