package epic.mychart.telemedicine;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPXML;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A class to represent information about the user in visio sessions
 */
public class VideoUser implements WPParcelable
{
    /**
     * If the user's session is active
     */
    private boolean isOnline;

    /**
     * User's MemberID over visio session
     */
    private String memberID;

    /**
     * Password needed to access visio session
     */
    private String password;

    /**
     * User name over visio session
     */
    private String username;

    public VideoUser()
    {
        isOnline = false;
        memberID = "";
        password = "";
        username = "";
    }

    /**
     * The read order must mirror writeToParcel: the isOnline byte, then memberID, password and
     * username.
     */
    public VideoUser(Parcel in)
    {
        // Any nonzero byte reads as true. writeToParcel only writes 1 or 0.
        isOnline = in.readByte() != 0;
        memberID = in.readString();
        password = in.readString();
        username = in.readString();
    }

    public static final Parcelable.Creator<VideoUser> CREATOR;

    static
    {
        CREATOR = new Parcelable.Creator<VideoUser>()
        {
            @Override
            public VideoUser createFromParcel(Parcel source)
            {
                return new VideoUser(source);
            }

            @Override
            public VideoUser[] newArray(int size)
            {
                return new VideoUser[size];
            }
        };
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeByte((byte) (isOnline ? 1 : 0));
        dest.writeString(this.memberID);
        dest.writeString(this.password);
        dest.writeString(this.username);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Parses the video user from XML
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

                // Tag names are matched ignoring case. IsOnline is true only for the text "true"
                // in any case, and any other text gives false.
                if (tagName.equalsIgnoreCase("MemberID")) setMemberID(parser.nextText());
                else if (tagName.equalsIgnoreCase("IsOnline")) setIsOnline(Boolean.valueOf(parser.nextText()));
                else if (tagName.equalsIgnoreCase("Password")) setPassword(parser.nextText());
                else if (tagName.equalsIgnoreCase("Username")) setUsername(parser.nextText());
            }
            event = parser.next();
        }
    }

    /**
     * Verify that this object is valid.
     * @return Whether the object is valid
     */
    public boolean isValid()
    {
        // Both username and password must be non-null and non-empty. memberID and isOnline are not
        // checked.
        return !WPString.isNullOrEmpty(username) && !WPString.isNullOrEmpty(password);
    }

    /**
     * Whether the session is currently online
     * @return The session active status
     */
    public boolean getIsOnline()
    {
        return isOnline;
    }

    /**
     * Get member ID for visio session
     * @return Member ID
     */
    public String getMemberID()
    {
        return memberID;
    }

    /**
     * Getter for the password used for visio session
     * @return The password
     */
    public String getPassword()
    {
        return password;
    }

    /**
     * Get the username used for visio session
     * @return The user's username
     */
    public String getUsername()
    {
        return username;
    }

    /**
     * Assign whether current session is active
     * @param isOnline True if session is active
     */
    public void setIsOnline(boolean isOnline)
    {
        this.isOnline = isOnline;
    }

    /**
     * Assign member ID for visio session instance
     * @param memberID String representing the member ID
     */
    public void setMemberID(String memberID)
    {
        this.memberID = memberID;
    }

    /**
     * Assign password for visio session access
     * @param password Password to access the session
     */
    public void setPassword(String password)
    {
        this.password = password;
    }

    /**
     * Assign username for visio session
     * @param username The username to participate in visio
     */
    public void setUsername(String username)
    {
        this.username = username;
    }

}
