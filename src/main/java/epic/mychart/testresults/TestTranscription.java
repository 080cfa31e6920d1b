package epic.mychart.testresults;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPXML;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Transcribed text of a test document, keyed by its document ID.
 */
public class TestTranscription implements WPParcelable {

    private String documentID;
    private String text;

    /**
     * Creates an empty test transcription object
     */
    public TestTranscription() {
    }

    /**
     * Unparcels a Test Transcription item
     * @param in Parcel object to unparcel
     */
    public TestTranscription(Parcel in) {
        documentID = in.readString();
        text = in.readString();
    }

    /**
     * Static creator the platform uses to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<TestTranscription> CREATOR = new Parcelable.Creator<TestTranscription>() {
        @Override
        public TestTranscription createFromParcel(Parcel in) {
            return new TestTranscription(in);
        }

        @Override
        public TestTranscription[] newArray(int size) {
            return new TestTranscription[size];
        }
    };

    @Override
    public void parse(XmlPullParser xpp, String parentTag) throws XmlPullParserException, IOException {
        int eventType = xpp.next();
        while (WPXML.checkParseLoop(xpp, eventType, parentTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = WPXML.getElementNameWithoutNamespace(xpp);
                // Tag names are compared ignoring case, and other elements are skipped.
                if (tag.equalsIgnoreCase("DocumentID")) {
                    setDocumentID(xpp.nextText());
                }
                else if (tag.equalsIgnoreCase("Text")) {
                    // The text passes through WPString.fixNewLines before it is stored. DocumentID
                    // is kept as received.
                    setText(WPString.fixNewLines(xpp.nextText()));
                }
            }
            eventType = xpp.next();
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes documentID and then text. The Parcel constructor reads them back in the same
        // order, and null values come back as null.
        out.writeString(getDocumentID());
        out.writeString(getText());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Gets the ID of the document
     * @return the ID of the document
     */
    public String getDocumentID() {
        return documentID;
    }

    /**
     * Gets the text of the test transcription
     * @return The text of the test transcription
     */
    public String getText() {
        return text;
    }

    /**
     * Sets the ID of the document
     * @param documentID the ID to use for the document
     */
    public void setDocumentID(String documentID) {
        this.documentID = documentID;
    }

    /**
     * Sets the text of the test transcription
     * @param text the text to set the test transcription to.
     */
    public void setText(String text) {
        this.text = text;
    }
}
