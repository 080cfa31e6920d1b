package epic.mychart.testresults;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Object that holds the details of a test result comment.
 */
public class TestComment implements WPParcelable {

    private Date date;
    private String text;
    private String viewedBy;
    private Date viewedDate;

    /**
     * All fields stay null until parse or the setters fill them.
     */
    public TestComment() {
        super();
    }

    /**
     * Fields are read in the same order writeToParcel writes them. A value of -1 means the date
     * was null, so a Date whose time is exactly -1 ms comes back as null.
     */
    public TestComment(Parcel in) {
        long tempLong = in.readLong();
        if(tempLong != -1) {
            date = new Date(tempLong);
        }
        text = in.readString();
        viewedBy = in.readString();
        tempLong = in.readLong();
        if(tempLong != -1){
            viewedDate = new Date(tempLong);
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order (date, text, viewedBy, viewedDate) must match the Parcel constructor, or
        // fields would be read into the wrong slots.
        parcel.writeLong(date == null ? -1 : date.getTime());
        parcel.writeString(text);
        parcel.writeString(viewedBy);
        parcel.writeLong(viewedDate == null ? -1 : viewedDate.getTime());
    }

    @Override
    public void parse(XmlPullParser xpp, String endTag) throws XmlPullParserException, IOException {
        int eventType = xpp.next();

        // Element names are compared ignoring case, and unknown elements are skipped.
        while(WPXML.checkParseLoop(xpp, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String elemName = WPXML.getElementNameWithoutNamespace(xpp);
                if(elemName.equalsIgnoreCase("Date")){
                    setDate(WPDate.StringToDate(xpp.nextText()));
                }
                else if(elemName.equalsIgnoreCase("Text")){
                    // Newlines in the text are normalized by WPString.fixNewLines before storing.
                    setText(WPString.fixNewLines(xpp.nextText()));
                }
                else if(elemName.equalsIgnoreCase("ViewedBy")){
                    setViewedBy(xpp.nextText());
                }
                else if(elemName.equalsIgnoreCase("ViewedDate")){
                    setViewedDate(WPDate.StringToDate(xpp.nextText()));
                }
            }
            eventType = xpp.next();
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so this is 0.
        return 0;
    }

    public static Parcelable.Creator<TestComment> CREATOR = new Parcelable.Creator<TestComment>() {

        @Override
        public TestComment createFromParcel(Parcel source) {
            return new TestComment(source);
        }

        @Override
        public TestComment[] newArray(int size) {
            return new TestComment[size];
        }
    };


    /**
     * Returns the date property.
     * @return the date property.
     */
    public Date getDate() {
        return date;
    }

    /**
     * Returns the text property.
     * @return the text propoerty.
     */
    public String getText() {
        return text;
    }

    /**
     * Returns who has viewed the test comment
     * @return the person who has viewed the test comment.
     */
    public String getViewedBy(){
        return viewedBy;
    }

    /**
     * Returns the date the comment was viewed.
     * @return The date the comment was viewed.
     */
    public Date getViewedDate() {
        return viewedDate;
    }

    /**
     * Sets the date property.
     * @param date The new value for date.
     */
    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Sets the text property.
     * @param text The new value for text.
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * Sets the person who viewed the test comment.
     * @param viewedBy the new value of who viewed the test comment.
     */
    public void setViewedBy(String viewedBy) {
        this.viewedBy = viewedBy;
    }

    /**
     * Sets the viewed date property.
     * @param viewedDate The new value for viewedDate.
     */
    public void setViewedDate(Date viewedDate) {
        this.viewedDate = viewedDate;
    }
}
