package epic.mychart.telemedicine;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A class to represent a Video Room for a telemedicine video session
 */
public class VideoRoom implements WPParcelable
{
    /**
     * Whether room is occupied
     */
    private boolean isOccupied;

    /**
     * Address of the video portal server
     */
    private String portalAddress;

    /**
     * Room ID for visio session
     */
    private String roomID;

    /**
     * Room pin for visio session
     */
    private String roomPin;

    /**
     * Service endpoint of Mibevo APIs server
     */
    private String serviceEndpoint;
    /**
     * Defaults to the namespace set in the constructor, and a ServiceNamespace tag in the XML
     * replaces it.
     */
    private String serviceNamespace;

    public VideoRoom()
    {
        isOccupied = false;
        portalAddress = "";
        roomID = "";
        roomPin = "";
        serviceEndpoint = "";
        serviceNamespace = "http://portal.mibevo.com/user";
    }

    /**
     * The read order must mirror writeToParcel: one byte for isOccupied, then five strings.
     */
    public VideoRoom(Parcel in)
    {
        // Any nonzero byte reads as true. writeToParcel only ever writes 1 or 0.
        isOccupied = in.readByte() !=0;
        portalAddress = in.readString();
        roomID = in.readString();
        roomPin = in.readString();
        serviceEndpoint = in.readString();
        serviceNamespace = in.readString();
    }

    public static final Parcelable.Creator<VideoRoom> CREATOR;
    static
    {
        CREATOR = new Parcelable.Creator<VideoRoom>()
        {
            @Override
            public VideoRoom createFromParcel(Parcel source)
            {
                return new VideoRoom(source);
            }

            @Override
            public VideoRoom[] newArray(int size)
            {
                return new VideoRoom[size];
            }
        };
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeByte((byte) (isOccupied ? 1 : 0));
        dest.writeString(this.portalAddress);
        dest.writeString(this.roomID);
        dest.writeString(this.roomPin);
        dest.writeString(this.serviceEndpoint);
        dest.writeString(this.serviceNamespace);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Parses the video room from XML
     * @param parser The XML parser
     * @param parentTag The parent tag that activates this parse
     */
    @Override
    public void parse(XmlPullParser parser, String parentTag) throws XmlPullParserException, IOException
    {
        int event = parser.next();
        String tagName;
        while (WPXML.checkParseLoop(parser, event, parentTag))
        {
            if (event == XmlPullParser.START_TAG)
            {
                tagName = WPXML.getElementNameWithoutNamespace(parser);

                // Tag order matters. setPortalAddress fills serviceEndpoint only while it is still
                // empty. A later ServiceEndpoint tag overwrites the derived value, and an earlier
                // one stops it from being derived. Boolean.valueOf is true only for "true" in any
                // case, and anything else gives false.
                if (tagName.equalsIgnoreCase("RoomPin")) setRoomPin(parser.nextText());
                else if (tagName.equalsIgnoreCase("IsOccupied")) setIsOccupied(Boolean.valueOf(parser.nextText()));
                else if (tagName.equalsIgnoreCase("RoomID")) setRoomID(parser.nextText());
                else if (tagName.equalsIgnoreCase("PortalAddress")) setPortalAddress(parser.nextText());
                else if (tagName.equalsIgnoreCase("ServiceEndpoint")) setServiceEndpoint(parser.nextText());
                else if (tagName.equalsIgnoreCase("ServiceNamespace")) setServiceNamespace(parser.nextText());
            }
            event = parser.next();
        }
    }

    /**
     * Ensure the portal address is valid
     * @return true if the portal address is defined
     */
    public boolean isValid()
    {
        // Only the portal address is checked. The room ID, pin and endpoint may still be empty.
        return !WPString.isNullOrEmpty(portalAddress);
    }

    /**
     * Get occupied status
     * @return true if room is already occupied
     */
    public boolean getIsOccupied()
    {
        return isOccupied;
    }

    /**
     * Get the portal address
     * @return The portal address
     */
    public String getPortalAddress()
    {
        return portalAddress;
    }

    /**
     * Get the Room ID for visio session
     * @return Room ID
     */
    public String getRoomID()
    {
        return roomID;
    }

    /**
     * Get the pin for visio session room
     * @return Room Pin
     */
    public String getRoomPin()
    {
        return roomPin;
    }
    public String getServiceEndpoint()
    {
        return serviceEndpoint;
    }

    /**
     * Getter for serviceNamespace
     * @return Service namespace
     */
    public String getServiceNamespace()
    {
        return serviceNamespace;
    }

    /**
     * Assign whether room is occupied
     * @param isOccupied True if room is occupied
     */
    public void setIsOccupied(boolean isOccupied)
    {
        this.isOccupied = isOccupied;
    }

    /**
     * Assign portal address, and the service endpoint based on this new portal address
     * @param portalAddress The portal address string
     */
    public void setPortalAddress(String portalAddress)
    {
        // Locale.US keeps lowercasing independent of the device locale. A null argument throws
        // NullPointerException.
        this.portalAddress = portalAddress.toLowerCase(Locale.US);
        // Only fills an empty endpoint. For example, "ABC" is stored as "abc" and the endpoint
        // becomes "abc/services/MibevoPortalUserService".
        if (WPString.isNullOrEmpty(serviceEndpoint)) serviceEndpoint = this.portalAddress + "/services/MibevoPortalUserService";
    }

    /**
     * Assign room ID
     * @param roomID String representing the room ID
     */
    public void setRoomID(String roomID)
    {
        this.roomID = roomID;
    }

    /**
     * Assign room PIN
     * @param roomPin String representing the room pin
     */
    public void setRoomPin(String roomPin)
    {
        this.roomPin = roomPin;
    }

    /**
     * Assign service endpoint
     * @param serviceEndpoint Mibevo Service endpoint
     */
    public void setServiceEndpoint(String serviceEndpoint)
    {
        this.serviceEndpoint = serviceEndpoint;
    }

    /**
     * Assign service namespace
     * @param serviceNamespace Mibevo APIs service namespace
     */
    public void setServiceNamespace(String serviceNamespace)
    {
        this.serviceNamespace = serviceNamespace;
    }

}
