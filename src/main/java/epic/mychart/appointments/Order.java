/*
 * Holds one order from a visit summary. parse fills it from the Name and ObjectID children, and it
 * moves between screens as two strings in a Parcel, in the same order both ways.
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
 * An order placed during a past visit (one "Order" element of the visit summary: Name, ObjectID).
 */
public class Order implements WPParcelable {

    private String name;
    private String id;

    public Order() {}

    /**
     * Must read in the order writeToParcel writes, name then id, or the two values swap.
     */
    public Order(Parcel source) {
        name = source.readString();
        id = source.readString();
    }

    public static final Parcelable.Creator<Order> CREATOR = new Parcelable.Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel in) {
            return new Order(in);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };

    @Override
    public void parse(XmlPullParser parser, String initialTag) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        // Names compare ignoring case, and other elements are passed over. A missing Name leaves
        // name null.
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

    /**
     * Unlike CancelReason.getName, returns null as it is when the XML had no Name.
     */
    public String getName() {
        return name;
    }
}
