/*
 * Holds the outcome of a mark-complete request, which is a success flag and a list of error codes.
 * It is filled by parsing an XML element and moved between components as a Parcelable. parse reads
 * child elements until the end of the named node, taking "Success" as a boolean and collecting the
 * "ErrorCodes" children as strings. writeToParcel and the Parcel constructor must keep the same
 * field order: the boolean array first, then the string list.
 */
package epic.mychart.healthadvisories2013;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MarkCompleteResponse implements WPParcelable {
    public static Parcelable.Creator<MarkCompleteResponse> CREATOR = new Parcelable.Creator<MarkCompleteResponse>() {
        @Override
        public MarkCompleteResponse createFromParcel(Parcel parcel) {
            return new MarkCompleteResponse(parcel);
        }

        @Override
        public MarkCompleteResponse[] newArray(int size) {
            return new MarkCompleteResponse[size];
        }
    };

    private static final String ERROR_CODES_NODE = "ErrorCodes";

    private boolean _success;

    /**
     * Stays null after parsing unless an ErrorCodes element was present, so callers of
     * getErrorCodes can receive null.
     */
    private List<String> _errorCodes;
    List<String> getErrorCodes() { return _errorCodes; }

    boolean isSuccessful() { return  _success; }

    @Override
    public void parse(XmlPullParser xpp, String nodeName)
            throws XmlPullParserException, IOException {
        int type = xpp.next();
        while (WPXML.checkParseLoop(xpp, type, nodeName)) {
            if (type == XmlPullParser.START_TAG) {
                String tagName = WPXML.getElementNameWithoutNamespace(xpp);

                if(tagName.equalsIgnoreCase("Success")) {
                    // Boolean.valueOf yields true only for "true" in any letter case; any other
                    // text, or an empty element, gives false.
                    setSuccess(Boolean.valueOf(xpp.nextText()));
                }
                else if (tagName.equalsIgnoreCase(ERROR_CODES_NODE)) {
                    ArrayList<String> errorCodes = new ArrayList<>();
                    // The current START_TAG type and the node name are passed so the helper reads
                    // string entries until that ErrorCodes element closes.
                    WPXML.parseStringArray(xpp, type, errorCodes, ERROR_CODES_NODE);
                    setErrorCodes(errorCodes);
                }
            }
            type = xpp.next();
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The flag is written as a one-element boolean array, and the Parcel constructor reads it
        // back the same way.
        boolean[] temp = new boolean[]{ _success} ;
        parcel.writeBooleanArray(temp);
        parcel.writeStringList(_errorCodes);
    }

    MarkCompleteResponse() { }

    MarkCompleteResponse(Parcel parcel) {
        boolean[] temp = new boolean[1];
        parcel.readBooleanArray(temp);
        _success = temp[0];
        // A fresh list is created first because readStringList fills an existing list rather than
        // returning a new one.
        _errorCodes = new ArrayList<>();
        parcel.readStringList(_errorCodes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setErrorCodes(List<String> _errorCodes) {
        this._errorCodes = _errorCodes;
    }

    public void setSuccess(boolean _success) {
        this._success = _success;
    }
}
