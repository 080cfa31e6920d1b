/*
 * Holds one current health issue's name and noted date, filled from XML by parse or from a Parcel
 * by the Parcel constructor. parse reads Name and Date child elements until WPXML.checkParseLoop
 * ends at the given end tag, and skips anything else. The Parcel order is name then date, the
 * reverse of Allergy's, and writeToParcel and the Parcel constructor must stay in step.
 */
package epic.mychart.healthsummary;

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
 * The class that stores health_issues information for the health_summary section.
 */
public class HealthIssue implements WPParcelable {

    private Date date;
    private String name;

    public HealthIssue() {
        // Starts at the epoch rather than null, so getDate stays non-null until setDate stores
        // null, and the list adapter then shows a noted date.
        date = new Date(0);
    }

    public HealthIssue(Parcel inParcel) {
        this.name = inParcel.readString();

        // read long and create date only if a value was stored
        long storedDateValue = inParcel.readLong();
        // -1 is the marker writeToParcel uses for a null date; when it is read, date stays null
        // because this constructor never sets the epoch default.
        if( storedDateValue != -1 ) {
            this.date = new Date(storedDateValue);
        }
    }

    @Override
    public void writeToParcel(Parcel outParcel, int i) {
        outParcel.writeString(this.name);

        // write -1 if there is no date set
        outParcel.writeLong( this.date == null ? -1 : this.date.getTime() );
    }

    /**
     * Parses a parser into a HealthIssue object
     */
    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        while (WPXML.checkParseLoop(parser, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tagName = WPXML.getElementNameWithoutNamespace(parser);

                if (tagName.equalsIgnoreCase("Date")) {
                    // The parsed value replaces the epoch default set by the no-arg constructor.
                    setDate(WPDate.StringToDate(parser.nextText()));

                } else if (tagName.equalsIgnoreCase("Name")) {
                    setName(parser.nextText());

                }
            }

            eventType = parser.next();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Date getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setName(String name) {
        this.name = name;
    }

    public static final Parcelable.Creator<HealthIssue> CREATOR = new Parcelable.Creator<HealthIssue>() {
        @Override
        public HealthIssue createFromParcel(Parcel in) {
            return new HealthIssue(in);
        }

        @Override
        public HealthIssue[] newArray(int size) {
            return new HealthIssue[size];
        }
    };
}
