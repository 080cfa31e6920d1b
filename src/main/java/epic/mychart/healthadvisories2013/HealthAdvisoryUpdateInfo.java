/*
 * Holds whether a health advisory can be marked complete, whether an update is pending, and two
 * date strings. It is filled either by Gson through the SerializedName fields or by parse reading
 * XML, and it moves between components as a Parcelable. Dates stay as raw strings and are
 * converted on each getter call. isXMLParsed records which of the two paths filled the object, so
 * the getters pick the matching converter.
 */
package epic.mychart.healthadvisories2013;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.GsonUtil;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HealthAdvisoryUpdateInfo implements WPParcelable {
    @SerializedName("CanMarkAsComplete")
    private boolean canMarkAsComplete;
    @SerializedName("EarliestCompletionDateISO")
    private String earliestCompletionDateISO;
    @SerializedName("EnteredDateISO")
    private String enteredDateISO;
    @SerializedName("IsUpdatePending")
    private boolean isUpdatePending;
    /**
     * Picks which converter the date getters use. It is written to the parcel, so a copy
     * rebuilt from a parcel reads its dates through the same converter.
     */
    private boolean isXMLParsed;

    /**
     * Each call converts the stored string again. XML-parsed objects use WPDate's SERVER_DATE
     * format, and all others use GsonUtil.
     */
    public Date getEarliestCompletionDateISO() {
        if (this.isXMLParsed) {
            return WPDate.StringToDate(this.earliestCompletionDateISO, WPDate.DateFormatType.SERVER_DATE);
        }
        return GsonUtil.getDateFromJsonElement(this.earliestCompletionDateISO, true);
    }

    public Date getEnteredDateISO() {
        if (this.isXMLParsed) {
            return WPDate.StringToDate(this.enteredDateISO, WPDate.DateFormatType.SERVER_DATE);
        }
        return GsonUtil.getDateFromJsonElement(this.enteredDateISO, true);
    }

    public void parse(XmlPullParser parser, String rootTag) throws XmlPullParserException, IOException {
        // The flag is set before any element is read, so date getters use the server format even
        // if the XML contains no dates.
        this.isXMLParsed = true;
        int event = parser.next();
        while (WPXML.checkParseLoop(parser, event, rootTag)) {
            // 2 is the value of XmlPullParser.START_TAG, so only opening tags are inspected.
            if (event == 2) {
                String elementName = WPXML.getElementNameWithoutNamespace(parser);
                // Element names map to an index, and the index selects the assignment. An unknown
                // element leaves -1 and is skipped.
                int field = -1;
                switch (elementName) {
                    case "CanMarkAsComplete":
                        field = 0;
                        break;
                    case "IsUpdatePending":
                        field = 1;
                        break;
                    case "EarliestCompletionDateISO":
                        field = 2;
                        break;
                    case "EnteredDateISO":
                        field = 3;
                        break;
                }
                switch (field) {
                    case 0:
                        // Boolean.valueOf yields true only for "true" in any letter case. Any
                        // other text, including empty text, gives false.
                        this.canMarkAsComplete = Boolean.valueOf(parser.nextText()).booleanValue();
                        break;
                    case 1:
                        this.isUpdatePending = Boolean.valueOf(parser.nextText()).booleanValue();
                        break;
                    case 2:
                        this.earliestCompletionDateISO = parser.nextText();
                        break;
                    case 3:
                        this.enteredDateISO = parser.nextText();
                        break;
                }
            }
            // Each pass moves to the next event until checkParseLoop reports the end of rootTag.
            event = parser.next();
        }
    }

    /**
     * Leaves every field at its default, including isXMLParsed as false, until parse or Gson fills
     * it.
     */
    HealthAdvisoryUpdateInfo() {
    }

    /**
     * The read order must match writeToParcel exactly: int, string, string, int, int.
     */
    HealthAdvisoryUpdateInfo(Parcel in) {
        // Booleans travel as ints. Only 1 reads back as true.
        this.canMarkAsComplete = in.readInt() == 1;
        this.earliestCompletionDateISO = in.readString();
        this.enteredDateISO = in.readString();
        this.isUpdatePending = in.readInt() == 1;
        this.isXMLParsed = in.readInt() == 1;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The write order must stay int, string, string, int, int to match the Parcel constructor.
        dest.writeInt(this.canMarkAsComplete ? 1 : 0);
        dest.writeString(this.earliestCompletionDateISO);
        dest.writeString(this.enteredDateISO);
        dest.writeInt(this.isUpdatePending ? 1 : 0);
        dest.writeInt(this.isXMLParsed ? 1 : 0);
    }

    public boolean canMarkAsComplete() {
        return this.canMarkAsComplete;
    }

    public int describeContents() {
        // The parcel carries no file descriptors, so no content flags are reported.
        return 0;
    }

    public boolean isUpdatePending() {
        return this.isUpdatePending;
    }

    public void setUpdatePending(boolean updatePending) {
        this.isUpdatePending = updatePending;
    }

    /**
     * Android rebuilds instances through this creator, which delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<HealthAdvisoryUpdateInfo> CREATOR = new Parcelable.Creator<HealthAdvisoryUpdateInfo>() {
        public HealthAdvisoryUpdateInfo createFromParcel(Parcel in) {
            return new HealthAdvisoryUpdateInfo(in);
        }

        public HealthAdvisoryUpdateInfo[] newArray(int size) {
            return new HealthAdvisoryUpdateInfo[size];
        }
    };
}
