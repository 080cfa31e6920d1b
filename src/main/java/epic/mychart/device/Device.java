/*
 * Holds one device record that is built empty, built from the three-argument constructor, filled
 * by parse from an XML element stream, or restored from an Android Parcel, and that writeToParcel
 * writes back out. Parse reads child elements until WPXML.checkParseLoop stops it and routes each
 * recognised element through a private setter, turning empty text into the DEFAULT_ constants. The
 * Parcel constructor and writeToParcel must handle the same seven fields in the same order, with
 * dates carried as longs where NULL_LONG stands for a null date. Equality and hashing use only id,
 * name and model, and ignore letter case.
 */
package epic.mychart.device;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Device implements WPParcelable {
    /**
     * Android uses this to rebuild Device objects and arrays from a Parcel, and it hands each read
     * to the Parcel constructor.
     */
    public static final Parcelable.Creator<Device> CREATOR = new Parcelable.Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel parcel) {
            return new Device(parcel);
        }

        @Override
        public Device[] newArray(int i) {
            return new Device[i];
        }
    };
    /**
     * These mark absent values: DEFAULT_INT is used for app and status, and toStatus turns it into
     * UNKNOWN. NULL_LONG marks a null date inside a Parcel.
     */
    public static final Date DEFAULT_DATE = null;
    public static final int DEFAULT_INT = -1;
    public static final String DEFAULT_STRING = null;
    public static final long NULL_LONG = -1L;

    private int app;
    private String id;
    private Date lastLoginInstantUTC;
    private Date linkedInstantUTC;
    private String model;
    private String name;
    private Status status;

    //<editor-fold  desc="Public Methods" defaultstate="collapsed">
    public Device() {
        // empty constructor
    }

    /**
     * Sets only the identity fields: app starts at -1, both dates start as null and status starts
     * as ACTIVE.
     */
    public Device(String id, String name, String model) {
        this.id = id;
        this.name = name;
        this.model = model;
        this.app = DEFAULT_INT;
        this.linkedInstantUTC = this.lastLoginInstantUTC = DEFAULT_DATE;
        this.status = Status.ACTIVE;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so reordering either side would
     * shift values into the wrong fields.
     */
    public Device(Parcel parcel){
        app = parcel.readInt();
        id = parcel.readString();
        lastLoginInstantUTC = longToDate(parcel.readLong());
        linkedInstantUTC = longToDate(parcel.readLong());
        model = parcel.readString();
        name = parcel.readString();
        status = Status.toStatus(parcel.readInt());
    }

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        // Advances past the current event before the loop starts. Each START_TAG with a known name
        // has its text taken with nextText, and every other event is skipped.
        int eventType = parser.next();
        while (WPXML.checkParseLoop(parser, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                // Lower-casing with Locale.US makes tag matching ignore case whatever the device
                // locale is, so LastLoginInstantUTC matches lastlogininstantutc.
                String name = WPXML.getElementNameWithoutNamespace(parser).toLowerCase(Locale.US);
                if (name.equals("app")) {
                    String value = parser.nextText();
                    // Empty text gives -1, while non-numeric text makes Integer.valueOf throw
                    // NumberFormatException, which leaves parse.
                    setApp(WPString.isNullOrEmpty(value) ? DEFAULT_INT : Integer.valueOf(value));
                } else if (name.equals("id")) {
                    String value = parser.nextText();
                    setId(WPString.isNullOrEmpty(value) ? DEFAULT_STRING : value);
                } else if (name.equals("lastlogininstantutc")) {
                    String value = parser.nextText();
                    setLastLoginInstantUTC(WPString.isNullOrEmpty(value) ? DEFAULT_DATE : WPDate.StringToDate(value));
                } else if (name.equals("linkedinstantutc")) {
                    String value = parser.nextText();
                    setLinkedInstantUTC(WPString.isNullOrEmpty(value) ? DEFAULT_DATE : WPDate.StringToDate(value));
                } else if (name.equals("model")) {
                    String value = parser.nextText();
                    setModel(WPString.isNullOrEmpty(value) ? DEFAULT_STRING : value);
                } else if (name.equals("name")) {
                    String value = parser.nextText();
                    setName(WPString.isNullOrEmpty(value) ? DEFAULT_STRING : value);
                } else if (name.equals("status")) {
                    String value = parser.nextText();
                    // Missing status text becomes -1 and so UNKNOWN, and a number with no matching
                    // constant, such as 9, also gives UNKNOWN.
                    setStatus(Status.toStatus(WPString.isNullOrEmpty(value) ? DEFAULT_INT : Integer.valueOf(value)));
                }
            }

            eventType = parser.next();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(app);
        parcel.writeString(id);
        // A null date is written as NULL_LONG (-1) so that longToDate can restore it as null.
        parcel.writeLong(dateToLong(lastLoginInstantUTC));
        parcel.writeLong(dateToLong(linkedInstantUTC));
        parcel.writeString(model);
        parcel.writeString(name);
        // Status travels as its integer code, and toStatus maps it back when the Parcel is read.
        parcel.writeInt(status.getStatus());
    }

    public int getApp() {
        return app;
    }

    public String getId() {
        return id;
    }

    public Date getLastLoginInstantUTC() {
        return lastLoginInstantUTC;
    }

    public Date getLinkedInstantUTC() {
        return linkedInstantUTC;
    }

    public String getModel() {
        return model;
    }

    public String getName() {
        return name;
    }

    public Status getStatus() {
        return status;
    }
    //</editor-fold>

    @Override
    public boolean equals(Object other) {
        // Two devices are equal when id, name and model each match under WPString.equalIgnoreCase;
        // app, the dates and status play no part.
        if (this == other)
            return true;

        if (!(other instanceof Device))
            return false;

        Device otherDevice = (Device) other;
        if (!WPString.equalIgnoreCase(getId(), otherDevice.getId()))
            return false;

        if (!WPString.equalIgnoreCase(getName(), otherDevice.getName()))
            return false;

        return WPString.equalIgnoreCase(getModel(), otherDevice.getModel());
    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals compares, in the usual 17/31 pattern, using
        // case-folded hashes so that a change only in letter case leaves the result unchanged.
        int result = 17;
        result = 31 * result + caseInsensitiveHash(getId());
        result = 31 * result + caseInsensitiveHash(getName());
        result = 31 * result + caseInsensitiveHash(getModel());
        return result;
    }

    //<editor-fold  desc="Private Methods" defaultstate="collapsed">
    private Date longToDate(long value) {
        // Reverses dateToLong: NULL_LONG becomes a null date, and any other value becomes a Date
        // at that many epoch milliseconds.
        return (value == NULL_LONG ? DEFAULT_DATE : new Date(value));
    }

    private long dateToLong(Date date) {
        return (date == null || date.equals(DEFAULT_DATE) ? NULL_LONG : date.getTime());
    }

    private static int caseInsensitiveHash(String value) {
        // Works like String.hashCode but on each character folded to upper case and then to lower
        // case, so "ABC" and "abc" give the same value; null hashes to 0.
        if (value == null)
            return 0;
        int h = 0;
        for (int i = 0; i < value.length(); i++)
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(value.charAt(i)));
        return h;
    }

    //<editor-fold  desc="Setters"  defaultstate="collapsed">
    private void setApp(int app) {
        this.app = app;
    }

    private void setId(String id) {
        this.id = id;
    }

    private void setLastLoginInstantUTC(Date lastLoginInstantUTC) {
        this.lastLoginInstantUTC = lastLoginInstantUTC;
    }

    private void setLinkedInstantUTC(Date linkedInstantUTC) {
        this.linkedInstantUTC = linkedInstantUTC;
    }

    private void setModel(String model) {
        this.model = model;
    }

    private void setName(String name) {
        this.name = name;
    }

    private void setStatus(Status status) {
        this.status = status;
    }
    //</editor-fold>
    //</editor-fold>

    public enum Status {
        UNKNOWN(-1),
        ACTIVE(0),
        PASSWORD_CHANGE(1),
        MULTIPLE_LINKS(2),
        DEVICE_LOGIN_FAIL(3),
        SECONDARY_VALIDATION_ONLY(4);

        private final int status;

        Status(int status) {
            this.status = status;
        }

        /**
         * Searches the constants in order by code, and any code with no match, including -1,
         * returns UNKNOWN, so this never returns null.
         */
        public static Status toStatus(int statusInt) {
            for (Status status : values())
                if (status.getStatus() == statusInt)
                    return status;

            return UNKNOWN;
        }

        public int getStatus() {
            return status;
        }
    }
}
