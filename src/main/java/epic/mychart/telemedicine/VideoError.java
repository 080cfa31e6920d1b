package epic.mychart.telemedicine;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPXML;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * define structure of video error, consists of
 * an error description, and an error ID
 */
public class VideoError implements WPParcelable
{
    /**
     * An error description
     */
    private String errorDescription;

    /**
     * The error ID
     */
    private VideoErrorID errorID;

    public VideoError()
    {
        errorDescription = "";
        errorID = VideoErrorID.Undefined;
    }

    /**
     * Fields are read in the order writeToParcel writes them: the description first, then the
     * integer ID. An ID outside 0..9 comes back as Undefined.
     */
    public VideoError(Parcel in)
    {
        errorDescription = in.readString();
        errorID = VideoError.VideoErrorID.getEnum(in.readInt());
    }

    /**
     * Android looks up this static CREATOR field to rebuild a VideoError from a parcel.
     */
    public static final Parcelable.Creator<VideoError> CREATOR;

    static
    {
        CREATOR = new Parcelable.Creator<VideoError>()
        {

            @Override
            public VideoError createFromParcel(Parcel source)
            {
                return new VideoError(source);
            }

            @Override
            public VideoError[] newArray(int size)
            {
                return new VideoError[size];
            }
        };
    }

    /**
     * Enumerate all possible video errors
     */
    public enum VideoErrorID
    {
        /**
         * These numbers are what getValue returns, what goes into the parcel and what getEnum(int)
         * maps back. A new constant needs a matching case in getEnum(int), or it reads back as
         * Undefined.
         */
        Undefined(-1),
        UnknownError(0),
        TelemedError(1),
        DeviceNotFound(2),
        SetConnectionStatusError(3),
        RoomError(4),
        MemberError(5),
        StreamStatusError(6),
        PatientAlreadyConnected(7),
        AppointmentNotAvailableToJoin(8),
        VideoHangupError(9);

        private int value;
        VideoErrorID(int value)
        {
            this.value = value;
        }

        /**
         * Get video error ID enumeration from String value
         * @param value The String value to be parsed to the enumeration
         * @return VideoErrorID
         */
        public static VideoErrorID getEnum(String value)
        {
            // A null or non-numeric string throws NumberFormatException, which is caught here, so
            // such input gives Undefined.
            try { return getEnum(Integer.valueOf(value)); }
            catch (NumberFormatException e) { }
            return Undefined;
        }

        /**
         * Get video error ID enumeration from integer value
         * @param value The integer value to be parsed to the enumeration
         * @return VideoErrorID
         */
        public static VideoErrorID getEnum(int value)
        {
            // Only 0..9 are mapped. Any other int, including -1, gives Undefined, so Undefined
            // still round-trips.
            switch (value)
            {
                case 0: return UnknownError;
                case 1: return TelemedError;
                case 2: return DeviceNotFound;
                case 3: return SetConnectionStatusError;
                case 4: return RoomError;
                case 5: return MemberError;
                case 6: return StreamStatusError;
                case 7: return PatientAlreadyConnected;
                case 8: return AppointmentNotAvailableToJoin;
                case 9: return VideoHangupError;
            }
            return Undefined;
        }

        /**
         * Get integer value of VideoErrorID
         * @return integer
         */
        public int getValue()
        {
            return value;
        }
    }

    /**
     * The write order must match the Parcel constructor: the string first, then the int.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.errorDescription);
        dest.writeInt(this.errorID.getValue());
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Parses the video error from XML
     * @param parser The XML parser
     * @param parentTag The parent tag that activates this parse
     */
    @Override
    public void parse(XmlPullParser parser, String parentTag) throws XmlPullParserException, IOException
    {
        // Reads the events that follow the parent's start tag until WPXML.checkParseLoop returns
        // false. Tags other than the two below are skipped.
        int event = parser.next();
        while (WPXML.checkParseLoop(parser, event, parentTag))
        {
            if (event == XmlPullParser.START_TAG)
            {
                String tagName = WPXML.getElementNameWithoutNamespace(parser);
                // Tag names are matched ignoring case, so "ErrorID" and "errorid" are treated the
                // same.
                if (tagName.equalsIgnoreCase("errordescription"))
                {
                    setErrorDescription(parser.nextText());
                }
                else if (tagName.equalsIgnoreCase("errorid"))
                {
                    // Unlike getEnum(String), a non-numeric errorid here throws
                    // NumberFormatException out of parse. A number outside 0..9 is stored as
                    // Undefined.
                    setErrorID(Integer.valueOf(parser.nextText()));
                }
            }
            event = parser.next();
        }
    }

    /**
     * Get error description
     * @return The error description
     */
    public String getErrorDescription()
    {
        return errorDescription;
    }

    /**
     * Get error ID
     * @return VideoErrorID
     */
    public VideoErrorID getErrorID()
    {
        return errorID;
    }

    /**
     * Assign error description
     * @param errorDescription The given error description
     */
    public void setErrorDescription(String errorDescription)
    {
        this.errorDescription = errorDescription;
    }

    /**
     * Assign error ID to VideoError object
     * @param errorID The given VideoErrorID object
     */
    public void setErrorID(VideoErrorID errorID)
    {
        this.errorID = errorID;
    }

    /**
     * Assign error ID to VideoError object
     * @param errorID The given VideoErrorID object as an integer
     */
    public void setErrorID(int errorID)
    {
        setErrorID(VideoErrorID.getEnum(errorID));
    }
}
