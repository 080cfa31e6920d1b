/*
 * Holds one department's record: its ID, name, phone, nested address and categories, time zone,
 * wait time, coordinates, geofence radius and geolocation flag. parse fills it from an XML
 * section, and the Parcel constructor and writeToParcel move it between Android components. The
 * parcel reader must read fields in the same order the writer writes them. Equality and hashing
 * depend on the ID alone. Every setter is private, so outside code can change a built object only
 * through parse or through the nested objects its getters return.
 */
package epic.mychart.sharedmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import epic.mychart.customobjects.WPCategory;
import epic.mychart.customobjects.WPParcelable;
import epic.mychart.geofence.SHCGeofencingManager;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WPDepartment implements WPParcelable
{
    private double _latitude;
    private double _longitude;
    /**
     * ID is the only field that equals and hashCode consult.
     */
    private String ID = "";

    private String name = "";
    private String phone = "";
    private final WPAddress address;
    private final WPCategory center;
    private final WPCategory specialty;
    private String displayAddress = "";
    /**
     * Has no default, so it stays null until a TimeZone element is parsed; getTimeZone turns null
     * or empty into a null result.
     */
    private String timeZone;
    private int waitTimeSeconds;
    /**
     * Stays 0 until a Radius element is parsed; parse never stores a value below
     * SHCGeofencingManager.DEFAULT_RADIUS.
     */
    private int _radius;
    private boolean _geolocationDisabled;

    /**
     * The nested objects are final and created empty here so that parse can fill them in place.
     */
    public WPDepartment()
    {
        address = new WPAddress();
        center = new WPCategory();
        specialty = new WPCategory();
    }

    public WPDepartment(String sID)
    {
        // Chains to the default constructor so the nested objects exist before the ID is set.
        this();
        ID = sID;
    }

    /**
     * Reads in exactly the order writeToParcel writes; reordering either side without the other
     * shifts every later field into the wrong member.
     */
    public WPDepartment(Parcel in)
    {
        address = in.readParcelable(WPAddress.class.getClassLoader());
        center = in.readParcelable(WPCategory.class.getClassLoader());
        ID = in.readString();
        name = in.readString();
        phone = in.readString();
        specialty = in.readParcelable(WPCategory.class.getClassLoader());
        displayAddress = in.readString();
        timeZone = in.readString();
        waitTimeSeconds = in.readInt();
        _latitude = in.readDouble();
        _longitude = in.readDouble();
        _radius = in.readInt();
        // The flag travels as a one-element boolean array, so the array read here must have the
        // same length as the one written.
        boolean geoDisabledArr[] = new boolean[1];
        in.readBooleanArray(geoDisabledArr);
        _geolocationDisabled = geoDisabledArr[0];
    }

    //region Custom Parcelable Implementation
    public void writeToParcel(Parcel dest, int flags)
    {
        // This write order is the parcel format the Parcel constructor depends on.
        dest.writeParcelable(this.address, flags);
        dest.writeParcelable(this.center, flags);
        dest.writeString(this.ID);
        dest.writeString(this.name);
        dest.writeString(this.phone);
        dest.writeParcelable(this.specialty, flags);
        dest.writeString(this.displayAddress);
        dest.writeString(this.timeZone);
        dest.writeInt(this.waitTimeSeconds);
        dest.writeDouble(this._latitude);
        dest.writeDouble(this._longitude);
        dest.writeInt(this._radius);
        dest.writeBooleanArray(new boolean[]{this._geolocationDisabled});
    }

    public int describeContents()
    {
        return 0;
    }

    /**
     * Android rebuilds instances through this creator, which delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<WPDepartment> CREATOR = new Parcelable.Creator<WPDepartment>()
    {
        public WPDepartment createFromParcel(Parcel in)
        {
            return new WPDepartment(in);
        }

        public WPDepartment[] newArray(int size) {
            return new WPDepartment[size];
        }
    };

    //endregion

    //region XML Parsing

    /**
     * Parses an XML string into a WPDepartment
     *
     * @param xpp             An XmlPullParser.
     * @param sSectionEndName The name of the section to end with
     * @throws org.xmlpull.v1.XmlPullParserException
     * @throws java.io.IOException
     */
    public void parse(XmlPullParser xpp, String sSectionEndName) throws XmlPullParserException,
            IOException
    {
        // Loop through every item until we reach the
        // end of the XML or of the section.
        int eventType = xpp.next();
        // Runs until WPXML.checkParseLoop reports the end of the document or of the named section;
        // each pass advances the parser once at the bottom.
        while (WPXML.checkParseLoop(xpp, eventType, sSectionEndName))
        {
            // We only care if it is a starting element
            if (eventType == XmlPullParser.START_TAG)
            {
                // The first nine element names match case-sensitively, while Latitude, Longitude,
                // Radius and GeolocationDisabled match ignoring case.
                String sName = WPXML.getElementNameWithoutNamespace(xpp);
                if (sName.equals("Address"))
                {
                    // Each nested object consumes tokens up to its own closing tag, so this loop
                    // resumes after that section.
                    address.parse(xpp, "Address");
                }
                else if (sName.equals("Center"))
                {
                    center.parse(xpp, "Center");
                }
                else if (sName.equals("ID") || sName.equals("ObjectID"))
                {
                    // Both tag names feed the same field, so when both appear the later one wins.
                    setID(xpp.nextText());
                }
                else if (sName.equals("Name"))
                {
                    setName(xpp.nextText());
                }
                else if (sName.equals("Phone"))
                {
                    setPhone(xpp.nextText());
                }
                else if (sName.equals("Specialty"))
                {
                    specialty.parse(xpp, "Specialty");
                }
                else if (sName.equals("DisplayAddress"))
                {
                    setDisplayAddress(xpp.nextText());
                }
                else if (sName.equals("TimeZone"))
                {
                    setTimeZone(xpp.nextText());
                }
                else if (sName.equals("WaitTimeSeconds"))
                {
                    try
                    {
                        setWaitTimeSeconds(Integer.parseInt(xpp.nextText()));
                    }
                    catch (Exception ex)
                    {
                        // Missing or non-numeric text leaves the wait time at 0.
                        waitTimeSeconds = 0;
                    }
                }
                else if (sName.equalsIgnoreCase("Latitude")) {
                    try {
                        double coord = Double.parseDouble(xpp.nextText());
                        setLatitude(coord);
                        // An out-of-range value is replaced, so "95.5" becomes 0, and unparseable
                        // text such as "abc" also becomes 0.
                        if (Math.abs(this._latitude) > 90) {
                            setLatitude(0);
                        }
                    } catch (NumberFormatException nfe) {
                        setLatitude(0);
                    }
                }
                else if (sName.equalsIgnoreCase("Longitude")) {
                    try {
                        double coord = Double.parseDouble(xpp.nextText());
                        setLongitude(coord);
                        // Longitude gets the same treatment with a limit of 180, so "-200" is
                        // stored as 0.
                        if (Math.abs(this._longitude) > 180) {
                            setLongitude(0);
                        }
                    } catch (NumberFormatException nfe) {
                        setLongitude(0);
                    }
                }
                else if (sName.equalsIgnoreCase("Radius")) {
                    try {
                        int radius = Integer.parseInt(xpp.nextText());
                        // Floors the radius at the default: a value below DEFAULT_RADIUS is raised
                        // to it, a larger one is kept, and unparseable text yields the default.
                        setRadius(Math.max(radius, SHCGeofencingManager.DEFAULT_RADIUS));
                    } catch (NumberFormatException nfe) {
                        setRadius(SHCGeofencingManager.DEFAULT_RADIUS);
                    }
                }
                else if (sName.equalsIgnoreCase("GeolocationDisabled")) {
                    // Boolean.parseBoolean gives true only for "true" in any case; any other text,
                    // including "1", gives false.
                    setGeolocationDisabled(Boolean.parseBoolean(xpp.nextText()));
                }
            }

            eventType = xpp.next();
        }
    }
    //endregion

    //Object Overrides
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Derived from the ID only, matching equals; a null ID hashes to 31.
        result = prime * result + ((ID == null) ? 0 : ID.hashCode());
        // See the logic in equals
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires the exact same runtime class, so a subclass instance is never equal to a
        // WPDepartment.
        if (getClass() != obj.getClass())
            return false;
        WPDepartment other = (WPDepartment) obj;
        // set equal logic based on just 1 value since all these objects have a unique ID.
        if (ID == null)
        {
            if (other.ID != null)
                return false;
        } else if (!ID.equals(other.ID))
            return false;
        return true;
    }

    public TimeZone getTimeZone() {
        if (!WPString.isNullOrEmpty(this.timeZone)) {
            // TimeZone.getTimeZone falls back to GMT for an ID it does not recognise, rather than
            // returning null.
            return TimeZone.getTimeZone(this.timeZone);
        }
        return null; // return null if we don't have a timezone
    }

    public LatLng getArrivalCoordinates() {
        // Gives (0, 0) when coordinates were never parsed or were rejected as out of range.
        return new LatLng(this._latitude, this._longitude);
    }

    /**
     * Returns the department's address object.
     */
    public WPAddress getAddress()
    {
        // Returns the live nested object, so changes made by a caller show up in this department
        // and in its parcel.
        return address;
    }

    /**
     * Returns the department's center.
     */
    public WPCategory getCenter()
    {
        return center;
    }

    /**
     * Returns the department's display address.
     */
    public String getDisplayAddress()
    {
        return displayAddress;
    }

    /**
     * Returns the department's ID.
     */
    public String getID()
    {
        return ID;
    }

    /**
     * Returns the department's name
     */
    public String getName()
    {
        return name;
    }

    /**
     * Returns the department's phone number
     */
    public String getPhone()
    {
        return phone;
    }

    public int getRadius() {
        return this._radius;
    }

    /**
     * Returns the department's specialty.
     */
    public WPCategory getSpecialty()
    {
        return specialty;
    }

    public boolean isGeolocationDisabled() {
        return this._geolocationDisabled;
    }

    private void setDisplayAddress(String sDisplayAddress)
    {
        displayAddress = sDisplayAddress;
    }

    private void setGeolocationDisabled(boolean bGeolocationDisabled) {
        this._geolocationDisabled = bGeolocationDisabled;
    }

    /**
     * Sets the department's ID
     */
    private void setID(String sID)
    {
        ID = sID;
    }

    private void setLatitude(double dLatitude) {
        this._latitude = dLatitude;
    }

    private void setLongitude(double dLongitude) {
        this._longitude = dLongitude;
    }

    /**
     * Sets the department's name
     */
    private void setName(String sName)
    {
        name = sName;
    }

    /**
     * Sets the department's phone number
     */
    private void setPhone(String sPhone)
    {
        phone = sPhone;
    }

    private void setRadius(int radius) {
        this._radius = radius;
    }

    private void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * Sets the department's wait time
     */
    private void setWaitTimeSeconds(int nWaitTimeSeconds)
    {
        waitTimeSeconds = nWaitTimeSeconds;
    }
}
