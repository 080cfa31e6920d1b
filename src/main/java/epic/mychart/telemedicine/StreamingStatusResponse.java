package epic.mychart.telemedicine;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPXML;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Response that carries the streaming status and an optional error. It is filled from XML and can
 * be passed between activities as a Parcelable.
 */
public class StreamingStatusResponse implements WPParcelable
{
    ////////////////////////////////////////
    // PROPERTY DEFINITIONS
    ////////////////////////////////////////

    ////////
    // PRIVATE VARIABLES
    ////////

    private VideoStreamStatus _streamingStatus = VideoStreamStatus.Undefined;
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

    public VideoStreamStatus getStreamingStatus()
    {
        return _streamingStatus;
    }

    ////////
    // END PUBLIC PROPERTIES
    ////////

    public StreamingStatusResponse()
    {
        // The error is final and created empty, so parse fills it in place and getError is never
        // null.
        _error = new VideoError();
    }

    public StreamingStatusResponse(Parcel in){
        // Reads must match writeToParcel: streaming status code first, then the error.
        _streamingStatus = VideoStreamStatus.getEnum((in.readInt()));
        _error = in.readParcelable(VideoError.class.getClassLoader());
    }


    public static final Parcelable.Creator<StreamingStatusResponse> CREATOR = new Parcelable.Creator<StreamingStatusResponse>() {
        /** Creates "this" object from a Parcel. */
        @Override
        public StreamingStatusResponse createFromParcel(Parcel in) {
            return new StreamingStatusResponse(in);
        }

        /** Creates a new array of "this" object to store in a parcel. */
        @Override
        public StreamingStatusResponse[] newArray(int size) {
            return new StreamingStatusResponse[size];
        }
    };

    ////////////////////////////////////////
    // PUBLIC INSTANCE METHODS
    ////////////////////////////////////////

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
    public void parse(XmlPullParser parser, String currentTag) throws XmlPullParserException, IOException
    {
        // Only START_TAG events are examined, and the nested error element is handed to
        // VideoError.parse.
        int event = parser.next();

        while( WPXML.checkParseLoop( parser, event, currentTag ) )
        {
            if(event == XmlPullParser.START_TAG)
            {
                String name = WPXML.getElementNameWithoutNamespace(parser);

                if(name.equalsIgnoreCase("StreamingStatus"))
                {
                    this.setStreamingStatus(VideoStreamStatus.getEnum(parser.nextText()));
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
     * Writes "this" object to the Parcel, in order to transport it to a different Activity.
     *
     * @param dest  The Parcel to write to
     * @param flags Flags to write with
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Write order must match the Parcel constructor.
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

    ////////////////////////////////
    // PUBLIC SETTERS
    ////////////////////////////////

    public void setStreamingStatus(VideoStreamStatus value)
    {
        _streamingStatus = value;
    }
}
