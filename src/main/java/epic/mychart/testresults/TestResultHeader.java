/*
 * Carries the summary of one test result, filled either from XML by parse or from a Parcel
 * produced by writeToParcel. Parcelling writes five strings, a three-element boolean array, the
 * result date as a long with -1 for none, and the organization. The Parcel constructor reads them
 * back in that same order, so the two must change together. The no-argument constructor starts
 * with an empty OrganizationInfo; parse never replaces it, so the organization comes only from
 * setOrganization.
 */
package epic.mychart.testresults;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.sharedmodel.OrganizationInfo;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds high level information about a test result.
 *
 */

public class TestResultHeader implements WPParcelable {

    private String objectId;
    private String name;
    private String dat;
    private String orderedBy;
    private String status;
    private boolean isAbnormal;
    private boolean isResultTimeNull;
    private boolean read;
    private Date resultDate;
    private OrganizationInfo organizationInfo;

    /**
     * Starts with a non-null organization, so getOrganization returns an object before one is set.
     */
    public TestResultHeader() {
        organizationInfo = new OrganizationInfo();
    }

    public TestResultHeader(Parcel in){
        objectId = in.readString();
        name = in.readString();
        dat = in.readString();
        orderedBy = in.readString();
        status = in.readString();

        // The three flags travel as one array in the order isAbnormal, isResultTimeNull, read, and
        // its length must match the array writeToParcel writes.
        boolean[] flags = new boolean[3];
        in.readBooleanArray(flags);
        isAbnormal = flags[0];
        isResultTimeNull = flags[1];
        read = flags[2];

        long timeMillis = in.readLong();
        // A value of -1 means no date was written, so resultDate stays null.
        if (timeMillis != -1){
            resultDate = new Date(timeMillis);
        }
        // The OrganizationInfo class loader is passed so the nested Parcelable can be recreated.
        organizationInfo = in.readParcelable(OrganizationInfo.class.getClassLoader());
    }


    public static final Parcelable.Creator<TestResultHeader> CREATOR = new Parcelable.Creator<TestResultHeader>(){
        @Override
        public TestResultHeader createFromParcel(Parcel source) {
            return new TestResultHeader(source);
        }

        @Override
        public TestResultHeader[] newArray(int size) {
            return new TestResultHeader[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(objectId);
        dest.writeString(name);
        dest.writeString(dat);
        dest.writeString(orderedBy);
        dest.writeString(status);

        // Must keep the same flag order as the array read in the Parcel constructor.
        dest.writeBooleanArray(new boolean[]{isAbnormal, isResultTimeNull, read});

        // -1 marks a missing result date.
        long resultDateTime = -1;
        if (resultDate != null) {
            resultDateTime = resultDate.getTime();
        }
        dest.writeLong(resultDateTime);

        // Written last, matching the final read in the Parcel constructor.
        dest.writeParcelable(organizationInfo, flags);
    }

    @Override
    public void parse(XmlPullParser parser, String qualifiedTag) throws XmlPullParserException, IOException {
        // Starts at the event after the opening tag and loops until WPXML.checkParseLoop reports
        // the end of qualifiedTag.
        int event = parser.next();
        String parsedTag;
        while (WPXML.checkParseLoop(parser, event, qualifiedTag)) {
            if (event == XmlPullParser.START_TAG) {
                parsedTag = WPXML.getElementNameWithoutNamespace(parser);
                // Tag names are matched without namespace and ignoring case. Unknown tags are
                // skipped, and a field whose tag is absent keeps its current value.
                if (parsedTag.equalsIgnoreCase("Name")) {
                    setName(parser.nextText());
                } else if (parsedTag.equalsIgnoreCase("ObjectID")) {
                    setObjectId(parser.nextText());
                } else if (parsedTag.equalsIgnoreCase("DAT")) {
                    setDat(parser.nextText());
                } else if (parsedTag.equalsIgnoreCase("IsAbnormal")) {
                    // Boolean.valueOf gives true only for "true" in any letter case; any other
                    // text, including empty text, gives false.
                    setIsAbnormal(Boolean.valueOf(parser.nextText()));
                } else if (parsedTag.equalsIgnoreCase("IsResultTimeNull")) {
                    setIsResultTimeNull(Boolean.valueOf(parser.nextText()));
                } else if (parsedTag.equalsIgnoreCase("OrderedBy")) {
                    setOrderedBy(parser.nextText());
                } else if (parsedTag.equalsIgnoreCase("Read")) {
                    setRead(Boolean.valueOf(parser.nextText()));
                } else if (parsedTag.equalsIgnoreCase("ResultDate")) {
                    // The date text goes through WPDate.StringToDate, and resultDate takes
                    // whatever it returns.
                    setResultDate(WPDate.StringToDate(parser.nextText()));
                } else if (parsedTag.equalsIgnoreCase("Status")) {
                    setStatus(parser.nextText());
                }
            }
            // Advancing at the end of each pass is what moves the loop forward; after nextText the
            // parser sits on the end tag of the element just read.
            event = parser.next();
        }
    }

    public String getDat() {
        return dat;
    }

    public boolean getIsAbnormal() {
        return isAbnormal;
    }

    public boolean getIsResultTimeNull() {
        return isResultTimeNull;
    }

    public String getName() {
        return name;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getOrderedBy() {
        return orderedBy;
    }

    public OrganizationInfo getOrganization() {
        return organizationInfo;
    }

    public boolean getRead() {
        return read;
    }

    public Date getResultDate() {
        return resultDate;
    }

    public String getStatus() {
        return status;
    }

    public void setDat(String dat) {
        this.dat = dat;
    }

    public void setIsAbnormal(boolean isAbnormal) {
        this.isAbnormal = isAbnormal;
    }

    public void setIsResultTimeNull(boolean isResultTimeNull) {
        this.isResultTimeNull = isResultTimeNull;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setOrderedBy(String orderedBy) {
        this.orderedBy = orderedBy;
    }

    public void setOrganization(OrganizationInfo organization){
        organizationInfo = organization;
    }

    public void setRead(boolean isRead) {
        read = isRead;
    }

    public void setResultDate(Date resultDate) {
        this.resultDate = resultDate;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
