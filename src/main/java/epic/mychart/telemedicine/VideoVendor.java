package epic.mychart.telemedicine;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPXML;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Mibevo vendor information class
 */
public class VideoVendor implements WPParcelable
{
    private String ID;

    /**
     * The fields are final, so parse fills these same instances in place rather than replacing
     * them.
     */
    private final VideoRoom room;
    private final VideoUser user;

    public VideoVendor()
    {
        ID = "";
        room = new VideoRoom();
        user = new VideoUser();
    }

    public VideoVendor(Parcel in)
    {
        ID = in.readString();
        // The read order must mirror writeToParcel: the ID string, then the room, then the user.
        // Each nested object is rebuilt with its own class's loader.
        room = in.readParcelable(VideoRoom.class.getClassLoader());
        user = in.readParcelable(VideoUser.class.getClassLoader());
    }

    /**
     * Parses the video vendor, including its member and room, from XML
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

                // The "member" element fills the user. Each nested parse is handed the matched tag
                // name as its parent tag.
                if (tagName.equalsIgnoreCase("id")) setID(parser.nextText());
                else if (tagName.equalsIgnoreCase("member")) user.parse(parser, tagName);
                else if (tagName.equalsIgnoreCase("room")) room.parse(parser, tagName);
            }
            event = parser.next();
        }
    }

    public static final Parcelable.Creator<VideoVendor> CREATOR;

    static
    {
        CREATOR = new Parcelable.Creator<VideoVendor>()
        {
            @Override
            public VideoVendor createFromParcel(Parcel source)
            {
                return new VideoVendor(source);
            }

            @Override
            public VideoVendor[] newArray(int size)
            {
                return new VideoVendor[size];
            }
        };
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.ID);
        // The room must be written before the user to match the Parcel constructor.
        dest.writeParcelable(room, flags);
        dest.writeParcelable(user, flags);
    }

    /**
     * Ensure we can verify the information necessary to start a mibevo visit
     * @return True if the user and room information are valid
     */
    public boolean isValid()
    {
        // A vendor is usable only when the room has a portal address and the user has both a
        // username and a password.
        return room.isValid() && user.isValid();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Getter for the vendor ID
     * @return The vendor ID
     */
    public String getID()
    {
        return ID;
    }

    /**
     * Getter for Mibevo Room object
     * @return Mibevo Room object
     */
    public VideoRoom getRoom()
    {
        return room;
    }

    /**
     * Getter for Mibevo User object
     * @return Mibevo User object
     */
    public VideoUser getUser()
    {
        return user;
    }

    /**
     * Setter for the vendor ID
     * @param ID The vendor ID
     */
    public void setID(String ID)
    {
        this.ID = ID;
    }
}
