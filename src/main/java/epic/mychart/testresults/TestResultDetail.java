/*
 * Holds one test result's details: the header fields inherited from TestResultHeader plus lists of
 * comments, components, recipients, transcriptions, addenda, specimens and scans, three flags and
 * several text fields. An instance is filled either by parse, from an XML pull parser positioned
 * inside the result element, or by the Parcel constructor. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order, because a Parcel is read back
 * positionally. Getters hand out the stored lists as WPList, and the flags and text fields have
 * plain setters that parse also uses.
 */
package epic.mychart.testresults;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPList;
import epic.mychart.customobjects.WPParcelable;
import epic.mychart.customobjects.WPParcelableList;
import epic.mychart.messages.MessageRecipient;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPXML;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Storage for the details of a Test Result.
 *
 * @see TestResultDetailsActivity
 */
@SuppressWarnings("unused")
public class TestResultDetail extends TestResultHeader implements WPParcelable
{
    /**
     * Creator for this object
     */
    public static final Parcelable.Creator<TestResultDetail> CREATOR = new Parcelable.Creator<TestResultDetail>()
    {
        /**
         * Construct an instance from a given Parcel
         */
        public TestResultDetail createFromParcel(Parcel in)
        {
            // Delegates to the Parcel constructor, which reads fields in the order writeToParcel
            // wrote them.
            return new TestResultDetail(in);
        }

        /**
         * Construct an array of instances with the given size
         */
        public TestResultDetail[] newArray(int size)
        {
            // The returned array holds only nulls; the platform fills it.
            return new TestResultDetail[size];
        }
    };

    ///////////////////////////////////////////////////////////////////////////////////////////////
    /***       Variable Declarations                                                           ***/
    ///////////////////////////////////////////////////////////////////////////////////////////////

    // Major components (lists)
    private WPParcelableList<TestComment> comments = new WPParcelableList<>(0);
    /**
     * Each list field starts as a fresh list object, so none is null until parse or the Parcel
     * constructor replaces it.
     */
    private WPParcelableList<TestComponent> components = new WPParcelableList<>(0);
    private WPParcelableList<MessageRecipient> recipients = new WPParcelableList<>(0);
    private WPParcelableList<TestTranscription> transcriptions = new WPParcelableList<>(0);
    private WPParcelableList<TestResultAddenda> addenda = new WPParcelableList<>(0);
    private WPParcelableList<TestSpecimen> specimens = new WPParcelableList<>(0);
    private WPParcelableList<TestScan> _scans = new WPParcelableList<>(0);

    // Other major components
    private boolean hasScans;
    /**
     * The three flags travel through the Parcel together as one boolean array, not as separate
     * values.
     */
    private boolean isECG;
    private boolean showFlag;
    private String impression;
    private String narrative;
    private String resultNote;

    /**
     * Set only by parse from the encryptedorderid tag, with no setter. It is written last to the
     * Parcel and read last back.
     */
    private String _encryptedOrderId;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    /***       Parcelable Implementation                                                       ***/
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Parcelable implementation required method
     * @return Always 0 (no FileDescriptors here).
     */
    public int describeContents() { return 0; }

    /**
     * Write our object's data to the given Parcel
     */
    public void writeToParcel(Parcel dest, int flags) {
        // The header fields go first; the Parcel constructor mirrors this by calling super(in)
        // before reading anything else.
        super.writeToParcel(dest, flags);
        dest.writeBundle(comments.toBundle());
        dest.writeBundle(components.toBundle());
        // Packed order is hasScans, isECG, showFlag; the constructor unpacks them by index 0, 1,
        // 2.
        dest.writeBooleanArray(new boolean[]{hasScans, isECG, showFlag});

        dest.writeString(impression);
        dest.writeString(narrative);
        dest.writeBundle(recipients.toBundle());
        dest.writeString(resultNote);
        dest.writeBundle(transcriptions.toBundle());
        dest.writeBundle(addenda.toBundle());
        dest.writeBundle(specimens.toBundle());
        dest.writeBundle(_scans.toBundle());
        dest.writeString(_encryptedOrderId);
    }

    /**
     * Construct an object from the given Parcel
     */
    public TestResultDetail(Parcel in) {
        // super(in) consumes the header fields, leaving the Parcel positioned at the comments
        // bundle.
        super(in);

        // The array length must equal the three written above, because Parcel.readBooleanArray
        // throws a RuntimeException when the lengths differ.
        boolean[] booleans = new boolean[3];

        // Bundles are read with this class's class loader so the parcelled list items can be
        // rebuilt.
        comments = new WPParcelableList<>(in.readBundle(getClass().getClassLoader()));
        components = new WPParcelableList<>(in.readBundle(getClass().getClassLoader()));
        in.readBooleanArray(booleans);
        hasScans = booleans[0];
        isECG = booleans[1];
        showFlag = booleans[2];

        impression = in.readString();
        narrative = in.readString();
        recipients = new WPParcelableList<>(in.readBundle(getClass().getClassLoader()));
        resultNote = in.readString();
        transcriptions = new WPParcelableList<>(in.readBundle(getClass().getClassLoader()));
        addenda = new WPParcelableList<>(in.readBundle(getClass().getClassLoader()));
        specimens = new WPParcelableList<>(in.readBundle(getClass().getClassLoader()));
        _scans = new WPParcelableList<>(in.readBundle(getClass().getClassLoader()));
        _encryptedOrderId = in.readString();
    }

    /**
     * Construct a new object for storing Test Result details.
     */
    public TestResultDetail()
    {

    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    /***       Parsing                                                                         ***/
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Parse an object from the parser
     *
     * @param parser The parser who stores our data
     * @param endingXmlTag The ending xml tag that we are searching for.
     *
     * @throws XmlPullParserException
     * @throws IOException
     */
    public void parse(XmlPullParser parser, String endingXmlTag) throws XmlPullParserException, IOException
    {
        // The loop advances event by event until WPXML.checkParseLoop, given endingXmlTag, ends
        // it. Unrecognised start tags are skipped, but the loop still steps into their children.
        // So a known tag name nested inside an unknown element is still applied to this object.
        int next = parser.next();

        while(WPXML.checkParseLoop(parser, next, endingXmlTag))
        {
            if(next == XmlPullParser.START_TAG)
            {
                // Matching ignores any namespace prefix and letter case, so "Name" and "ns:NAME"
                // both hit the "name" case.
                switch(WPString.usLowerCase(WPXML.getElementNameWithoutNamespace(parser)))
                {
                    // Simple fields
                    case "dat":
                        // nextText reads the element's text and leaves the parser on its end tag;
                        // the parser.next() at the bottom of the loop then moves past it.
                        setDat(parser.nextText());
                        break;
                    case "objectid":
                        setObjectId(parser.nextText());
                        break;
                    case "name":
                        setName(parser.nextText());
                        break;
                    case "isabnormal":
                        // Boolean.parseBoolean yields true only for "true" in any case; any other
                        // text, including empty, gives false.
                        setIsAbnormal(Boolean.parseBoolean(parser.nextText()));
                        break;
                    case "status":
                        setStatus(parser.nextText());
                        break;
                    case "isresulttimenull":
                        setIsResultTimeNull(Boolean.parseBoolean(parser.nextText()));
                        break;
                    case "read":
                        setRead(Boolean.parseBoolean(parser.nextText()));
                        break;
                    case "orderedby":
                        setOrderedBy(parser.nextText());
                        break;
                    case "resultnote":
                        // Free-text fields (result note, impression, narrative) and the encrypted
                        // order id go through WPString.fixNewLines before storing; the other
                        // simple fields are stored as read.
                        setResultNote(WPString.fixNewLines(parser.nextText()));
                        break;
                    case "isecg":
                        setIsECG(Boolean.parseBoolean(parser.nextText()));
                        break;
                    case "hasscans":
                        setHasScans(Boolean.parseBoolean(parser.nextText()));
                        break;
                    case "showflag":
                        setShowFlag(Boolean.parseBoolean(parser.nextText()));
                        break;
                    case "resultdate":
                        // Dates are converted by WPDate.StringToDate; the text is not checked here
                        // first.
                        setResultDate(WPDate.StringToDate(parser.nextText()));
                        break;
                    case "impression":
                        setImpression(WPString.fixNewLines(parser.nextText()));
                        break;
                    case "narrative":
                        setNarrative(WPString.fixNewLines(parser.nextText()));
                        break;
                    case "encryptedorderid":
                        // Assigned directly because this field has no setter.
                        _encryptedOrderId = WPString.fixNewLines(parser.nextText());
                        break;

                    // List Fields
                    case "comments":
                        // Each list tag replaces the whole list, so if a section repeats, only its
                        // last occurrence is kept. The two strings name the per-item tag and the
                        // section's closing tag.
                        comments = WPXML.parseParcelableList(parser, "Comment", "Comments", TestComment.class);
                        break;
                    case "components":
                        components = WPXML.parseParcelableList(parser, "Component", "Components", TestComponent.class);
                        break;
                    case "recipients":
                        // Recipient items use the WPMessageRecipient item tag rather than a plain
                        // name like the other sections.
                        recipients = WPXML.parseParcelableList(parser, "WPMessageRecipient", "Recipients", MessageRecipient.class);
                        break;
                    case "transcriptions":
                        transcriptions = WPXML.parseParcelableList(parser, "Transcription", "Transcriptions", TestTranscription.class);
                        break;
                    case "addenda":
                        addenda = WPXML.parseParcelableList(parser, "Addendum", "Addenda", TestResultAddenda.class);
                        break;
                    case "specimens":
                        specimens = WPXML.parseParcelableList(parser, "Specimen", "Specimens", TestSpecimen.class);
                        break;
                    case "scans":
                        _scans = WPXML.parseParcelableList(parser, "Scan", "Scans", TestScan.class);
                        break;
                }
            }

            // Advancing here, after a handled tag, moves past the end tag that nextText or the
            // list parser left the parser on.
            next = parser.next();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    /***       Getters, Setters, Etc.                                                          ***/
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * @return true if there is at least one comment stored in this object, false otherwise
     */
    public boolean hasComments()
    {
        // True only if the list object and its inner list both exist and the inner list holds at
        // least one entry; hasComponents below applies the same check to components.
        return this.comments != null && this.comments.getObjectList() != null && this.comments.getObjectList().size() > 0;
    }

    /**
     * @return true if there is at least one component stored in this object, false otherwise
     */
    public boolean hasComponents()
    {
        return this.components != null && this.components.getObjectList() != null && this.components.getObjectList().size() > 0;
    }

    /**
     * Each list getter returns the stored list object itself, so changes made through it change
     * this detail.
     */
    public WPList<TestResultAddenda> getAddenda()
    {
        return addenda;
    }
    public WPList<TestComment> getComments()
    {
        return comments;
    }
    public WPList<TestComponent> getComponents()
    {
        return components;
    }
    public String getEncryptedOrderId() {
        return _encryptedOrderId;
    }
    public String getImpression()
    {
        return impression;
    }
    public String getNarrative()
    {
        return narrative;
    }
    public WPList<MessageRecipient> getRecipients()
    {
        return recipients;
    }
    public String getResultNote()
    {
        return resultNote;
    }
    public WPList<TestScan> getScans()
    {
        return _scans;
    }
    public WPList<TestSpecimen> getSpecimens()
    {
        return specimens;
    }
    public WPList<TestTranscription> getTranscriptions()
    {
        return transcriptions;
    }
    /**
     * Returns the flag parsed from the hasscans tag; it does not look at whether the scans list
     * holds any entries.
     */
    public boolean hasScans()
    {
        return hasScans;
    }
    public boolean isECG() {
        return isECG;
    }
    public void setHasScans(boolean hasScans)
    {
        this.hasScans = hasScans;
    }
    public void setImpression(String impression)
    {
        this.impression = impression;
    }
    public void setIsECG(boolean isECG) {
        this.isECG = isECG;
    }
    public void setNarrative(String narrative)
    {
        this.narrative = narrative;
    }
    public void setResultNote(String resultNote)
    {
        this.resultNote = resultNote;
    }
    public void setShowFlag(boolean showFlag)
    {
        this.showFlag = showFlag;
    }
    /**
     * Reports the showflag value from parse or the Parcel; it is named without a get prefix,
     * unlike the other getters.
     */
    public boolean showFlag()
    {
        return showFlag;
    }

}
