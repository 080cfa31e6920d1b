package epic.mychart.googlefit;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPXML;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents a device linked to the Google Fit form of linking.
 */
public class LinkedDevice implements WPParcelable
{
    /**
     * The creator to create the object from a parcel.
     */
    public static final Parcelable.Creator<LinkedDevice> CREATOR = new Parcelable.Creator<LinkedDevice>()
    {
        @Override
        public LinkedDevice createFromParcel(Parcel source)
        {
            return new LinkedDevice(source);
        }

        @Override
        public LinkedDevice[] newArray(int size)
        {
            return new LinkedDevice[size];
        }
    };

    /**
     * The identifier of the LinkedDevice.
     */
    private String _id;

    /**
     * The name of the LinkedDevice.
     */
    private String _name;

    /**
     * The information of the Device.
     */
    private String _info;

    /**
     * Initializes a new instance of the LinkedDevice class using defaults.
     */
    public LinkedDevice()
    {
        // Empty strings rather than null, so equals and hashCode, which call methods on _id, work
        // on a default instance.
        _id = "";
        _name = "";
        _info = "";
    }

    /**
     * Creates a new instance of LinkedDevice using the contents of the specified parcel.
     * @param parcel The parcel to create the LinkedDevice from.
     */
    public LinkedDevice(Parcel parcel)
    {
        // Read order must match writeToParcel: id, then name, then info.
        _id = parcel.readString();
        _name = parcel.readString();
        _info = parcel.readString();
    }

    /**
     * Two Linked Devices are equal if they have the same identifier.
     * @param other The other object to check whether they are equal.
     * @return True if equal, false otherwise.
     */
    @Override
    public boolean equals(Object other)
    {
        // Equality depends only on the id; two devices with the same id but different names or
        // info are equal.
        if (this == other) return true;

        if (!(other instanceof LinkedDevice)) return false;

        LinkedDevice otherDevice = (LinkedDevice)other;

        // Calls equals on the other device's id, so the other id must not be null.
        return otherDevice.getId().equals(this.getId());
    }

    /**
     * Returns a hash code of the identifier.
     * @return A hash code of the identifier.
     */
    @Override
    public int hashCode()
    {
        // Must stay consistent with equals: both use only _id.
        return _id.hashCode();
    }

    /**
     * Returns 0.
     * @return Returns 0.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Flattens this object into a parcel.
     * @param parcel The parcel to write this object into.
     * @param flags Can be 0 or PARCEABLE_WRITE_RETURN_VALUE.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        // Write order must match the Parcel constructor: id, name, info.
        parcel.writeString(_id);
        parcel.writeString(_name);
        parcel.writeString(_info);
    }

    /**
     * Fills this object with data from an xml element.
     * @param parser The xml parser.
     * @param elementName The tag used by the xml parser to determine whether there is new data to add to the current LinkedDevice.
     * @throws XmlPullParserException Thrown when an error occurs in parsing.
     * @throws IOException Thrown when an I/O exception occurs.
     */
    @Override
    public void parse(XmlPullParser parser, String elementName) throws XmlPullParserException, IOException
    {
        int eventType;

        // A do-while so at least one event is read; WPXML.checkParseLoop with elementName decides
        // when the loop ends.
        do{
            eventType = parser.next();

            switch(eventType){
                case XmlPullParser.START_TAG:
                    String name = WPString.usLowerCase(WPXML.getElementNameWithoutNamespace(parser));
                    switch(name){
                        // Names are lowercased and stripped of namespace, so labels must stay
                        // lowercase. A repeated element overwrites the earlier value, so the last
                        // one wins.
                        case "id":
                            _id = parser.nextText();
                            break;
                        case "name":
                            _name = parser.nextText();
                            break;
                        case "info":
                            _info = parser.nextText();
                            break;
                    }
                    // Other event types and unknown elements are ignored; unset fields keep their
                    // current values.
                    break;
            }
        } while(WPXML.checkParseLoop(parser, eventType, elementName));
    }

    /**
     * The identifier of this LinkedDevice.
     * @return The identifier of this LinkedDevice.
     */
    public String getId()
    {
        return _id;
    }

    /**
     * Returns the information of the LinkedDevice.
     * @return Returns the information of the LinkedDevice.
     */
    String getInfo()
    {
        return _info;
    }

    /**
     * Returns the name of the LinkedDevice.
     * @return Returns the name of the LinkedDevice.
     */
    String getName()
    {
        return _name;
    }

    /**
     * Always returns true.
     * @return Always returns true.
     */
    public boolean isAndroidDevice()
    {
        // Fixed value; no field backs it.
        return true;
    }
}
