package epic.mychart.testresults;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Specimen details for a test result. They are read from XML and passed between components as a
 * Parcel.
 */
public class TestSpecimen implements WPParcelable {

    /**
     * Fields start empty, so the getters return "" for any string the XML omits. The collection
     * instant stays null instead.
     */
    private String _id = "";
    private String _type = "";
    private String _source = "";
    private Date _collectionInstant;

    /**
     * Creates an empty Test Specimen object
     */
    public TestSpecimen() {
    }

    /**
     * Unparcels a TestSpecimen object
     * @param in Parcel object to unparcel
     */
    public TestSpecimen(Parcel in) {
        // Read order must match writeToParcel field for field.
        _id = in.readString();
        _type = in.readString();
        _source = in.readString();
        long collectionInstantTicks = in.readLong();
        // -1 marks a missing instant. Any other value, including zero, is kept as a date.
        if (collectionInstantTicks != -1) {
            _collectionInstant = new Date(collectionInstantTicks);
        }
    }

    public static final Parcelable.Creator<TestSpecimen> CREATOR = new Parcelable.Creator<TestSpecimen>() {
        public TestSpecimen createFromParcel(Parcel in) {
            return new TestSpecimen(in);
        }

        public TestSpecimen[] newArray(int size) {
            return new TestSpecimen[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void parse(XmlPullParser xpp, String parentTag) throws XmlPullParserException, IOException {
        int eventType = xpp.next();
        while (WPXML.checkParseLoop(xpp, eventType, parentTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = WPXML.getElementNameWithoutNamespace(xpp);
                // Tag names are compared ignoring case, and elements not listed here are skipped.
                if (tag.equalsIgnoreCase("ID")) {
                    _id = xpp.nextText();
                }
                else if (tag.equalsIgnoreCase("Type")) {
                    _type = xpp.nextText();
                }
                else if (tag.equalsIgnoreCase("Source")) {
                    _source = xpp.nextText();
                }
                else if (tag.equalsIgnoreCase("CollectionInstantISO")) {
                    _collectionInstant = WPDate.StringToDate(xpp.nextText());
                }
            }
            eventType = xpp.next();
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(_id);
        out.writeString(_type);
        out.writeString(_source);
        // A null instant is written as -1, which the Parcel constructor turns back into null.
        out.writeLong(_collectionInstant == null ? -1 : _collectionInstant.getTime());
    }

    /**
     * Getter method for the date and time the test specimen was collected
     * @return the date and time the test specimen was collected
     */
    public Date getCollectionInstant() {
        return _collectionInstant;
    }

    /**
     * Getter method for the ID of the test specimen.
     * @return The ID of the test specimen.
     */
    public String getId() {
        return _id;
    }

    /**
     * Getter method for the source of the test specimen
     * @return the source of the test specimen
     */
    public String getSource() {
        return _source;
    }

    /**
     * Getter method for the type of test specimen
     * @return the type of test specimen
     */
    public String getType() {
        return _type;
    }
}
