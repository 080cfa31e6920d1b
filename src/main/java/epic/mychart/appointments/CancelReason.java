/*
 * Holds one cancellation reason read from the XML and carries it between screens in a Parcel.
 * parse fills name and id from the Name and ObjectID children. writeToParcel and the Parcel
 * constructor move the same two strings in the same order. The getters turn a missing value into
 * an empty string.
 */
package epic.mychart.appointments;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPXML;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A reason the organization offers for cancelling an appointment: one "WPObject" element (Name,
 * ObjectID) of the CancelReasons list in the cancellation details.
 */
public class CancelReason implements WPParcelable {

    private String name;
    private String id;

    public CancelReason() {}

    /**
     * Reads in the order writeToParcel writes, name then id. A null string written there comes
     * back as null.
     */
    public CancelReason(Parcel source) {
        name = source.readString();
        id = source.readString();
    }

    public static final Parcelable.Creator<CancelReason> CREATOR = new Parcelable.Creator<CancelReason>() {
        @Override
        public CancelReason createFromParcel(Parcel in) {
            return new CancelReason(in);
        }

        @Override
        public CancelReason[] newArray(int size) {
            return new CancelReason[size];
        }
    };

    @Override
    public void parse(XmlPullParser parser, String initialTag) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        // Tag names match ignoring case, and start tags of any other child are passed over. A
        // reason with no Name or ObjectID keeps null until the getters map it to an empty string.
        while (WPXML.checkParseLoop(parser, eventType, initialTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tagName = WPXML.getElementNameWithoutNamespace(parser);
                if (tagName.equalsIgnoreCase("Name")) {
                    name = parser.nextText();
                } else if (tagName.equalsIgnoreCase("ObjectID")) {
                    id = parser.nextText();
                }
            }
            eventType = parser.next();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(id);
    }

    /** The reason as shown to the patient ("" when the element had no name). */
    public String getName() {
        return name == null ? "" : name;
    }

    /** The id sent back as the cancel request's Reason. */
    public String getId() {
        return id == null ? "" : id;
    }
}
