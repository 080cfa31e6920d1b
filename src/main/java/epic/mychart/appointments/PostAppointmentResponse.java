/*
 * Holds the outcome of an appointment post: a CSN and flags for success and timeout. parse fills
 * them from child elements whose names are matched without regard to case, and skips any others.
 * The parcel constructor and writeToParcel carry the values, with the two flags packed into one
 * boolean array ahead of the CSN.
 */
package epic.mychart.appointments;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPXML;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PostAppointmentResponse implements WPParcelable {

    private String CSN;
    private boolean didTimeout;
    private boolean success;

    public String getCSN() {
        return CSN;
    }

    public boolean isDidTimeout() {
        return didTimeout;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setCSN(String CSN) {
        this.CSN = CSN;
    }

    public void setDidTimeout(boolean didTimeout) {
        this.didTimeout = didTimeout;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public static final Parcelable.Creator<PostAppointmentResponse> CREATOR = new Parcelable.Creator<PostAppointmentResponse>() {
        @Override
        public PostAppointmentResponse createFromParcel(Parcel parcel)
        {
            return new PostAppointmentResponse(parcel);
        }

        @Override
        public PostAppointmentResponse[] newArray(int size)
        {
            return new PostAppointmentResponse[size];
        }
    };

    public PostAppointmentResponse() {

    }

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        // Move past tags that are not children
        int tag = parser.next();

        while (WPXML.checkParseLoop(parser, tag, endTag)) {
            if (tag == XmlPullParser.START_TAG) {
                String name = WPXML.getElementNameWithoutNamespace(parser);
                if (name.equalsIgnoreCase("CSN")) {
                    this.setCSN(parser.nextText());
                } else if (name.equalsIgnoreCase("DidTimeout")) {
                    // Boolean.valueOf gives true only for the text true, in any case; any other
                    // text gives false. Success below is read the same way.
                    this.setDidTimeout(Boolean.valueOf(parser.nextText()));
                } else if (name.equalsIgnoreCase("Success")) {
                    this.setSuccess(Boolean.valueOf(parser.nextText()));
                }
            }
            tag = parser.next();
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order is success then didTimeout, then CSN; the parcel constructor unpacks them by
        // the same positions.
        parcel.writeBooleanArray(new boolean[]{ success, didTimeout });
        parcel.writeString(CSN);
    }

    public PostAppointmentResponse(Parcel parcel) {
        // The array length must equal the written length of 2, or readBooleanArray throws.
        boolean[] boolArray = new boolean[2];
        parcel.readBooleanArray(boolArray);
        this.success = boolArray[0];
        this.didTimeout = boolArray[1];
        this.CSN = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
