/*
 * Describes one organization: its ID, name, logo URL, whether it is external, a community link
 * status, a link type and the last refresh date. An instance is filled by Gson through the
 * @SerializedName keys, by parse from XML elements, by the String constructor from a
 * caret-delimited record, or by the Parcel constructor. writeToParcel and the Parcel constructor
 * share a fixed field order. The link type is kept as the enum but travels as its integer value.
 */
package epic.mychart.sharedmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.CommunityUtil;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OrganizationInfo implements WPParcelable, Serializable
{
    ////////////
    //
    // Attributes
    //
    ////////////

    @SerializedName("OrganizationID")
    private String _organizationID = "";
    @SerializedName("OrganizationName")
    private String _organizationName = "";
    @SerializedName("LogoUrl")
    private String _imageUrl = "";
    /**
     * Starts as Undefined so writeToParcel always has a value to write, even when no link type was
     * parsed.
     */
    private OrganizationLinkType _organizationLinkType = OrganizationLinkType.Undefined;

    @SerializedName("IsExternal")
    private boolean _external;
    /**
     * Has no default; it stays null unless the String constructor, the Parcel constructor or
     * setLinkStatus sets it.
     */
    private CommunityUtil.CommunityLinkStatus _linkStatus;
    @SerializedName("RefreshDate")
    private Date _lastRefreshedDate;
    /**
     * This is a regular expression for String.split, so the caret is escaped to match a literal
     * caret rather than the start of input.
     */
    private static final String COMMUNITY_LINK_STATUS_FIELD_DELIMITER = "\\^";

    ////////////
    //
    // Methods
    //
    ////////////

    public enum OrganizationLinkType
    {
        /**
         * Each constant carries the integer that XML and the Parcel use for it, and getEnum maps
         * that integer back.
         */
        Undefined(0),
        MyChart(1),
        Fhir(2),
        Dxr(3);

        private int mValue;

        OrganizationLinkType(int value)
        {
            mValue = value;
        }

        int getValue()
        {
            return mValue;
        }

        /**
         * Searches the constants one by one; a value with no match, such as 7 or -1, gives
         * Undefined rather than null.
         */
        static OrganizationLinkType getEnum(int value)
        {
            for (OrganizationLinkType element: OrganizationLinkType.values())
            {
                if (element.getValue() == value)
                {
                    return element;
                }
            }

            return Undefined;
        }
    }

    public OrganizationInfo()
    {

    }

    /**
     * Boolean.valueOf turns "true" or "TRUE" into true and any other text, including null, into
     * false.
     */
    public void setIsExternal(String isExternal)
    {
        _external = Boolean.valueOf(isExternal);
    }

    public void setOrganizationLinkType(int organizationLinkType)
    {
        _organizationLinkType = OrganizationLinkType.getEnum(organizationLinkType);
    }

    public OrganizationInfo(boolean isExternal)
    {
        _external = isExternal;
    }

    // Creates org object from the given serialized string
    public OrganizationInfo(String serializedString)
    {
        if (serializedString == null)
            return;
        // The limit of -1 keeps trailing empty fields, so "12^Clinic^3^" splits into four fields
        // with an empty logo URL instead of three.
        String[] serializedFields = serializedString.split(COMMUNITY_LINK_STATUS_FIELD_DELIMITER, -1);
        // Any other field count leaves the defaults in place: empty strings, a null link status
        // and not external.
        if (serializedFields.length == 4)
        {
            _organizationID = serializedFields[0];
            _organizationName = serializedFields[1];
            _linkStatus = CommunityUtil.CommunityLinkStatus.getEnum(Integer.parseInt(serializedFields[2]));
            _imageUrl = serializedFields[3];
            // Records in this format are always marked as external organizations.
            _external = true;
        }
    }

    // Constructor for deserialization
    public OrganizationInfo(Parcel in)
    {
        boolean[] repHold;

        // The order here must match writeToParcel: ID, name, external flag, logo URL, link status,
        // link type, refresh time.
        _organizationID = in.readString();
        _organizationName = in.readString();
        repHold = new boolean[1];
        in.readBooleanArray(repHold);
        _external = repHold[0];
        _imageUrl = in.readString();
        _linkStatus = CommunityUtil.CommunityLinkStatus.getEnum(in.readInt());
        // Goes through getEnum, so an unknown integer becomes Undefined.
        setOrganizationLinkType(in.readInt());
        long date = in.readLong();
        // A value of -1 is what writeToParcel writes for a missing date, so the field is left
        // null.
        if (date != -1)
        {
            _lastRefreshedDate = new Date(date);
        }
    }

    public Boolean isExternal()
    {
        return _external;
    }

    public void parse(XmlPullParser parser, final String endTag) throws XmlPullParserException, IOException
    {
        int event = parser.next();

        while (WPXML.checkParseLoop(parser, event, endTag))
        {
            if (event == XmlPullParser.START_TAG)
            {
                // Change the name of the tag to have no namespace and be lowercase, to allow case insensitivity
                String name = WPXML.getElementNameWithoutNamespace(parser).toLowerCase(Locale.US);

                switch (name)
                {
                    case "organizationid":
                        setOrganizationID(parser.nextText());
                        break;

                    case "organizationname":
                        setOrganizationName(parser.nextText());
                        break;

                    case "logourl":
                        setImageUrl(parser.nextText());
                        break;

                    case "isexternal":
                        setIsExternal(parser.nextText());
                        break;

                    case "organizationlinktype":
                        // Non-numeric or empty text makes parseInt throw, and the link type then
                        // falls back to 0, which is Undefined.
                        try {
                            setOrganizationLinkType(Integer.parseInt(parser.nextText()));
                        }
                        catch (Exception e) {
                            setOrganizationLinkType(0);
                        }
                            break;

                    case "lastrefreshdate":
                        setLastRefreshedDate(WPDate.StringToDate(parser.nextText()));
                        break;
                }
            }

            event = parser.next();
        }
    }

    @Override
    // Writes a parcel for deserialization
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(_organizationID);
        dest.writeString(_organizationName);
        boolean[] boolArray = new boolean[1];// there's no writeBoolean() method, managing with boolean array of size 1
        boolArray[0] = _external;
        dest.writeBooleanArray(boolArray);
        dest.writeString(_imageUrl);
        // A null status is written as Blank's integer so the reader always finds an int at this
        // position.
        if (_linkStatus != null)
        {
            dest.writeInt(_linkStatus.getValue());
        }
        else
        {
            CommunityUtil.CommunityLinkStatus m = CommunityUtil.CommunityLinkStatus.Blank;
            dest.writeInt(m.getValue());
        }

        dest.writeInt(_organizationLinkType.getValue());
        // The date is stored as epoch milliseconds, or as -1 when there is none.
        dest.writeLong(_lastRefreshedDate == null ? -1 : _lastRefreshedDate.getTime());
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public Date getLastRefreshedDate()
    {
        return _lastRefreshedDate;
    }

    public CommunityUtil.CommunityLinkStatus getLinkStatus()
    {
        return _linkStatus;
    }

    public String getOrganizationID()
    {
        return _organizationID;
    }

    public OrganizationLinkType getOrganizationLinkType() {
        return _organizationLinkType;
    }

    public String getOrganizationName()
    {
        return _organizationName;
    }

    public void setImageUrl(String imageUrl)
    {
        _imageUrl = imageUrl;
    }

    public void setIsExternal(boolean isExternal)
    {
        _external = isExternal;
    }

    public void setLastRefreshedDate(Date lastRefreshedDate)
    {
        _lastRefreshedDate = lastRefreshedDate;
    }

    public void setLinkStatus(CommunityUtil.CommunityLinkStatus linkStatus)
    {
        _linkStatus = linkStatus;
    }

    public void setOrganizationID(String organizationID)
    {
        _organizationID = organizationID;
    }

    public void setOrganizationName(String organizationName)
    {
        _organizationName = organizationName;
    }

    public static final Parcelable.Creator<OrganizationInfo> CREATOR = new Parcelable.Creator<OrganizationInfo>() {

        public OrganizationInfo createFromParcel(Parcel in) {
            return new OrganizationInfo(in);
        }

        public OrganizationInfo[] newArray(int size) { return new OrganizationInfo[size]; }
    };
}
