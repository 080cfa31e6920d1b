/*
 * Holds the paging position of an incrementally loaded list: the organization it belongs to, the
 * next item ID to request and a done flag, plus a second, independent ID and done pair. Values
 * arrive from an XML response through parse and are read back through the getters. They cross
 * process boundaries through writeToParcel and the Parcel constructor, which must handle the
 * fields in the same order.
 */
package epic.mychart.sharedmodel;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPObject;
import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPXML;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IncrementalLoadingTracker implements WPObject, WPParcelable
{
    ////////////
    //
    // Member Variables
    //
    ////////////

    private boolean _done, _secondaryDone;
    private OrganizationInfo _orgInfo;
    /**
     * Both IDs stay null until parse or a setter fills them, and a null string survives the Parcel
     * round trip as null.
     */
    private String _nextItemID, _secondaryNextItemID;

    ////////////
    //
    // Methods
    //
    ////////////

    public IncrementalLoadingTracker() { }

    // Constructor for deserialization
    public IncrementalLoadingTracker(Parcel in)
    {
        // The organization, the primary and secondary next-item IDs and their done flags travel
        // through a Parcel.
        boolean[] repHold;

        // Read in the OrganizationInfo object
        _orgInfo = in.readParcelable(OrganizationInfo.class.getClassLoader());
        // A Parcel has no field names, so this order (organization, ID, done, secondary ID,
        // secondary done) must match writeToParcel exactly.
        _nextItemID = in.readString();
        // The write side stores each flag as its own one-element boolean array, so one array of
        // that length is reused to read both.
        repHold = new boolean[1];
        in.readBooleanArray(repHold);
        _done = repHold[0];
        _secondaryNextItemID = in.readString();
        in.readBooleanArray(repHold);
        _secondaryDone = repHold[0];
    }

    /**
     * Reads child elements until WPXML.checkParseLoop reports the element named by endTag,
     * matching names without namespace and ignoring case. Unrecognized elements are not skipped as
     * a whole, so their children are still walked and a known name nested inside them is still
     * read.
     */
    public void parse(XmlPullParser parser, final String endTag) throws XmlPullParserException, IOException
    {
        int event = parser.next();

        while (WPXML.checkParseLoop(parser, event, endTag))
        {
            if (event == XmlPullParser.START_TAG) {
                String name = WPXML.getElementNameWithoutNamespace(parser);

                // The nested element goes to OrganizationInfo.parse with "Organization" as its end
                // tag, so its fields are read there and this loop resumes after it.
                if (name.equalsIgnoreCase("Organization")) {
                    OrganizationInfo org = new OrganizationInfo();
                    org.parse(parser, "Organization");
                    setOrganizationInfo(org);
                } else if (name.equalsIgnoreCase("NextItemID")) {
                    this.setNextItemID(parser.nextText());
                } else if (name.equalsIgnoreCase("Done")) {
                    // Boolean.valueOf gives true only for "true" in any letter case; "1", "yes" or
                    // empty text all give false.
                    this.setDone(Boolean.valueOf(parser.nextText()));
                } else if (name.equalsIgnoreCase("SecondaryNextItemID")) {
                    this.setSecondaryNextItemID(parser.nextText());
                } else if (name.equalsIgnoreCase("SecondaryDone")) {
                    this.setSecondaryDone(Boolean.valueOf(parser.nextText()));
                }
            }

            event = parser.next();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        boolean[] boolArray = new boolean[1]; //there's no writeBoolean() method, managing with boolean array of size 1

        // Adding a field means writing it here and reading it in the Parcel constructor at the
        // same position.
        dest.writeParcelable(_orgInfo,flags);
        dest.writeString(_nextItemID);
        boolArray[0] = _done;
        dest.writeBooleanArray(boolArray);
        dest.writeString(_secondaryNextItemID);
        boolArray[0] = _secondaryDone;
        dest.writeBooleanArray(boolArray);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<IncrementalLoadingTracker> CREATOR = new Parcelable.Creator<IncrementalLoadingTracker>() {

        public IncrementalLoadingTracker createFromParcel(Parcel in) {
            return new IncrementalLoadingTracker(in);
        }

        public IncrementalLoadingTracker[] newArray(int size) {
            return new IncrementalLoadingTracker[size];
        }
    };

    public String getNextItemID() { return _nextItemID; }

    public OrganizationInfo getOrganizationInfo() { return _orgInfo; }

    public String getSecondaryNextItemID() { return _secondaryNextItemID; }

    public boolean isDone() {
        return _done;
    }

    public boolean isSecondaryDone() {
        return _secondaryDone;
    }

    public void setDone(boolean done) {
        this._done = done;
    }

    public void setNextItemID(String _nextItemID) {
        this._nextItemID = _nextItemID;
    }

    public void setOrganizationInfo(OrganizationInfo org) {
        _orgInfo = org;
    }

    public void setSecondaryDone(boolean done) {
        this._secondaryDone = done;
    }

    public void setSecondaryNextItemID(String _nextItemID) {
        this._secondaryNextItemID = _nextItemID;
    }
}
