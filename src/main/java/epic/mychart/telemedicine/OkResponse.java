package epic.mychart.telemedicine;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPXML;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Response that carries only a status and an optional error. It is filled from XML and can be
 * passed between activities as a Parcelable.
 */
public class OkResponse implements WPParcelable
{
    ////////////////////////////////////////
    // PROPERTY DEFINITIONS
    ////////////////////////////////////////

    ////////
    // PRIVATE VARIABLES
    ////////

    private Status _status = Status.Undefined;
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

    ////////
    // END PUBLIC PROPERTIES
    ////////

    public OkResponse()
    {
        // The error is created empty and is final, so parse fills it in place and getError is
        // never null after this constructor.
        _error = new VideoError();
    }

    public OkResponse(Parcel in)
    {
        // Reads must match writeToParcel: status code first, then the error.
        _status = Status.getEnum(in.readInt());
        _error = in.readParcelable(VideoError.class.getClassLoader());
    }

    public static final Parcelable.Creator<OkResponse> CREATOR = new Parcelable.Creator<OkResponse>()
    {
        /** Creates "this" object from a Parcel. */
        @Override
        public OkResponse createFromParcel(Parcel in)
        {
            return new OkResponse(in);
        }

        /** Creates a new array of "this" object to store in a parcel. */
        @Override
        public OkResponse[] newArray(int size)
        {
            return new OkResponse[size];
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

        while (WPXML.checkParseLoop(parser, event, currentTag))
        {
            if (event == XmlPullParser.START_TAG)
            {
                String name = WPXML.getElementNameWithoutNamespace(parser);

                // Element names match case-insensitively, so "Status" and "status" are both
                // accepted.
                if (name.equalsIgnoreCase("status"))
                {
                    this.setStatus(Status.getEnum(parser.nextText()));
                }
                else if (name.equalsIgnoreCase("error"))
                {
                    _error.parse(parser, name);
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
        dest.writeInt(_status.getValue());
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
        OK(1);

        private int _value;

        Status(int value){
            _value = value;
        }

        /**
         * Only code 1 means OK. Any other code, for example 0 or 2, maps to Undefined; there is no
         * separate failure value.
         */
        public static Status getEnum(int status)
        {
            switch (status)
            {
                case 1: return OK;
                default: return Undefined;
            }
        }

        /**
         * Null, padded or non-numeric text such as " 1" maps to Undefined instead of throwing.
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
