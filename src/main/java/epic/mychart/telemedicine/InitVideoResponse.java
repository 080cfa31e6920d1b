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
 * Result of starting a video visit. It is filled from XML and can be passed between activities as
 * a Parcelable.
 */
public class InitVideoResponse implements WPParcelable
{
    ////////////////////////////////////////
    // PROPERTY DEFINITIONS
    ////////////////////////////////////////

    ////////
    // PRIVATE VARIABLES
    ////////

    private VideoStreamStatus _streamingStatus = VideoStreamStatus.Undefined;
    private final VideoVendor _vendor;
    private String _videoVisitKey = "";
    /**
     * Null until a Status element is parsed or setStatus is called. isValid returns false while it
     * is null.
     */
    private Status _status;
    private final VideoError _error;

    ////////
    // END PRIVATE VARIABLES
    ////////

    ////////
    // PUBLIC PROPERTIES
    ////////

    public VideoError getError()
    {
        return _error;
    }

    public Status getStatus()
    {
        return _status;
    }

    public VideoStreamStatus getStreamingStatus()
    {
        return _streamingStatus;
    }

    public VideoVendor getVendor()
    {
        return _vendor;
    }

    public String getVideoVisitKey()
    {
        return _videoVisitKey;
    }

    ////////
    // END PUBLIC PROPERTIES
    ////////

    public InitVideoResponse()
    {
        _vendor = new VideoVendor();
        _error = new VideoError();
    }

    /** Recreates this object from a Parcel written by writeToParcel. */
    public InitVideoResponse(Parcel parcel)
    {
        // Reads must follow writeToParcel exactly: vendor, key, status code, streaming status
        // code, error. Changing the order on only one side misreads every later field.
        _vendor = parcel.readParcelable(VideoVendor.class.getClassLoader());
        _videoVisitKey = parcel.readString();
        // Status travels as its int code, and any unknown code reads back as Undefined.
        _status = Status.getEnum(parcel.readInt());
        _streamingStatus = VideoStreamStatus.getEnum(parcel.readInt());
        _error = parcel.readParcelable(VideoError.class.getClassLoader());

    }

    public static final Parcelable.Creator<InitVideoResponse> CREATOR = new Parcelable.Creator<InitVideoResponse>()
    {
        /** Creates "this" object from a Parcel. */
        @Override
        public InitVideoResponse createFromParcel(Parcel in)
        {
            return new InitVideoResponse(in);
        }

        /** Creates a new array of "this" object to store in a parcel. */
        @Override
        public InitVideoResponse[] newArray(int size)
        {
            return new InitVideoResponse[size];
        }
    };


    /**
     * Writes "this" object to the Parcel, in order to transport it to a different Activity.
     *
     * @param dest  The Parcel to write to
     * @param flags Flags to write with
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Write order must match the Parcel constructor.
        dest.writeParcelable(_vendor, flags);
        dest.writeString(_videoVisitKey);
        dest.writeInt(_status != null ? _status.getValue() : Status.Undefined.getValue());
        dest.writeInt(_streamingStatus.getValue());
        dest.writeParcelable(_error, flags);
    }

    /**
     * Describes the kinds of special objects contained in this Parcelable.
     *
     * @return 0
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Parses an XML document and extracts the data for "this" object.
     *
     * @param parser  The XML parser of interest.
     * @param currentTag  The tag at which we are starting. This will prevent us from
     *  having to back up.
     * @throws XmlPullParserException
     * @throws IOException
     */
    @Override
    public void parse(XmlPullParser parser, String currentTag) throws XmlPullParserException, IOException {
        // Only START_TAG events are examined. Vendor and error elements are handed to their own
        // parse, which reads the nested content before the loop continues.
        int event = parser.next();

        while( WPXML.checkParseLoop( parser, event, currentTag ) )
        {
            if (event == XmlPullParser.START_TAG)
            {
                String name = WPXML.getElementNameWithoutNamespace(parser);

                if(name.equalsIgnoreCase("StreamingStatus"))
                {
                    this.setStreamingStatus(VideoStreamStatus.getEnum(parser.nextText()));
                }
                else if(name.equalsIgnoreCase("vendor"))
                {
                    _vendor.parse(parser,name);
                }
                else if(name.equalsIgnoreCase("VideoVisitKey"))
                {
                    this.setVideoVisitKey(parser.nextText());
                }
                else if(name.equalsIgnoreCase("Status"))
                {
                    // The text is not trimmed, so " 1 " fails Integer.valueOf and becomes
                    // Undefined.
                    this.setStatus(Status.getEnum(parser.nextText()));
                }
                else if(name.equalsIgnoreCase("error"))
                {
                    _error.parse(parser,name);
                }
            }

            // Get the next item (to loop back up)
            event = parser.next();
        }
    }

    /**
     * Requires a Successful status, a valid vendor and a non-blank visit key. Streaming status and
     * error are not checked.
     */
    public boolean isValid()
    {
        if(_status != Status.Successful)
        {
            return false;
        }

        if(!_vendor.isValid())
        {
            return false;
        }

        if(WPString.isNullOrWhiteSpace(_videoVisitKey))
        {
            return false;
        }

        return true;
    }

    ////////////////////////////////
    // PUBLIC SETTERS
    ////////////////////////////////

    public void setStreamingStatus(VideoStreamStatus value)
    {
        _streamingStatus = value;
    }

    public void setVideoVisitKey(String value)
    {
        _videoVisitKey = value;
    }

    public void setStatus(Status value)
    {
        _status = value;
    }

    /////////////////////////////////
    // ENUMS
    /////////////////////////////////

    public enum Status
    {
        Undefined(-1),
        Unsuccessful(0),
        Successful(1);

        private int _value;

        Status(int value){
            _value = value;
        }

        /**
         * 0 and 1 are the only known codes. Everything else, including Undefined's own -1, maps to
         * Undefined.
         */
        public static Status getEnum(int status)
        {
            switch (status)
            {
                case 0: return Unsuccessful;
                case 1: return Successful;
                default: return Undefined;
            }
        }

        /**
         * Returns Undefined instead of throwing on null or non-numeric text.
         */
        public static Status getEnum(String status) {
            try {
                return getEnum(Integer.valueOf(status));
            }
            catch(NumberFormatException e) {
                return Undefined;
            }
        }

        public int getValue()
        {
            return _value;
        }
    }
}
