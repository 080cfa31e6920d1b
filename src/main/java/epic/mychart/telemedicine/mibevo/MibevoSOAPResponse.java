/*
 * Holds the SOAP fault and the JoinConferenceResponse read from an XML pull stream, and carries
 * both across a Parcel. parse walks the elements up to endTag and hands each matching element to
 * the parser of the object it fills. Both fields are created in every constructor path, so the
 * getters and isOk can read them without setup.
 */
package epic.mychart.telemedicine.mibevo;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.soapobjects.SOAPFault;
import epic.mychart.soapobjects.SOAPResponse;
import epic.mychart.utilities.WPXML;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A class representing a Mibevo SOAP response
 */
public class MibevoSOAPResponse implements WPParcelable {
    private final SOAPFault fault;
    private final SOAPResponse response;

    public MibevoSOAPResponse() {
        fault = new SOAPFault();
        response = new SOAPResponse();
    }

    /**
     * Reads in the same order that writeToParcel writes, fault then response; changing one order
     * without the other mixes the two objects up.
     */
    public MibevoSOAPResponse(Parcel in) {
        fault = in.readParcelable(SOAPFault.class.getClassLoader());
        response = in.readParcelable(SOAPResponse.class.getClassLoader());
    }

    public static final Parcelable.Creator<MibevoSOAPResponse> CREATOR = new Parcelable.Creator<MibevoSOAPResponse>() {
        @Override
        public MibevoSOAPResponse createFromParcel(Parcel in) {
            return new MibevoSOAPResponse(in);
        }

        @Override
        public MibevoSOAPResponse[] newArray(int size) {
            return new MibevoSOAPResponse[size];
        }
    };

    @Override
    public void parse(XmlPullParser xpp, String endTag) throws XmlPullParserException, IOException {
        int eventType = xpp.next();
        // Loops for as long as WPXML.checkParseLoop allows for the given endTag; elements other
        // than the two below are skipped.
        while (WPXML.checkParseLoop(xpp, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {

                // Matching ignores the namespace prefix and letter case, so "soap:Fault" and
                // "fault" both reach the fault parser.
                String curParseName = WPXML.getElementNameWithoutNamespace(xpp);
                if (curParseName.equalsIgnoreCase("Fault")) {
                    fault.parse(xpp, "Fault");
                } else if (curParseName.equalsIgnoreCase("JoinConferenceResponse")) {
                    response.parse(xpp, "JoinConferenceResponse");
                }
            }
            eventType = xpp.next();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(fault, i);
        parcel.writeParcelable(response, i);
    }

    public SOAPFault getFault() {
        return fault;
    }

    public SOAPResponse getResponse() {
        return response;
    }

    /**
     * Looks only at the response status; a fault that was parsed does not change the result.
     */
    public boolean isOk() {
        return response.isOk();
    }
}
