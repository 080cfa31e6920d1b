/*
 * Models one health reminder for a patient, filled either by Gson through the SerializedName
 * fields or by the XML pull parser in parse, and passed between Android components as a
 * Parcelable. The isXMLParsed flag records which source filled the object, and the date getters
 * use it to pick the matching string-to-date conversion; the flag is parcelled so a recreated
 * object keeps converting the same way. getStatus turns the raw status code and any pending update
 * into a Status value, isActionable builds on that status, and compareTo orders advisories by
 * priority key.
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

/**
 * A health reminder that the system makes available to notify the patient that they have screenings or procedures that they should have completed.
 */
public class HealthAdvisory implements WPParcelable, Comparable<HealthAdvisory> {

    /***********
     * Constants
     ***********/
    public static final String STATUS_OVERDUE = "100_OVERDUE";
    /**
     * getStatus compares these codes with equalsIgnoreCase, so a received "200_due" also maps to
     * Due; a code matching none of the checked constants, STATUS_UNKNOWN included, falls through
     * to Status.Unknown.
     */
    public static final String STATUS_DUE = "200_DUE";
    public static final String STATUS_DUESOON = "300_DUESOON";
    public static final String STATUS_POSTPONED = "400_POSTPONED";
    public static final String STATUS_NOTDUE = "500_NOTDUE";
    public static final String STATUS_ADDRESSED = "600_ADDRESSED";
    public static final String STATUS_SATISFIED = "700_SATISFIED";
    public static final String STATUS_AGED_OUT = "800_AGED_OUT";
    public static final String STATUS_EXCLUDED = "900_EXCLUDED";
    public static final String STATUS_UNKNOWN = "99999_UNKNOWN";
    /**
     * Replaces a zero priority key in the XML path; as the largest int it sorts advisories without
     * a usable key after those with ordinary keys in compareTo.
     */
    public static final int NO_PRIORITY = Integer.MAX_VALUE;


    /********************
     * Object References
     *******************/
    @SerializedName("DueDate")
    private String dueDate;

    @SerializedName("DueDateOverride")
    private String dueDateOverride;

    @SerializedName("HasScheduledOrder")
    private boolean hasScheduledOrder;

    @SerializedName("LastDoneDate")
    private String lastDoneDate;

    @SerializedName("Name")
    private String name;

    @SerializedName("PostponedDate")
    private String postponedDate;

    @SerializedName("PriorityKey")
    private int priorityKey;

    @SerializedName("SchedAppointmentDate")
    private String schedAppointmentDate;

    @SerializedName("SchedReasonForVisitId")
    private String schedReasonForVisitId;

    @SerializedName("Status")
    private String statusCode;

    @SerializedName("StatusText")
    private String statusText;

    @SerializedName("TopicId")
    private String topicId;

    @SerializedName("UpdateInformation")
    private HealthAdvisoryUpdateInfo updateInfo;

    /***************
     * Local Objects
     ***************/
    private boolean isXMLParsed;
    /**
     * The cached status is not written to the parcel, so a recreated advisory derives its
     * status again.
     */
    private Status status;

    /**************
     * Enumerations
     *************/
    public enum Status {
        /**
         * Completed is what the SATISFIED code maps to, while Pending comes from no status code at
         * all: getStatus sets it only when the update information reports a pending update.
         */
        Overdue,
        Due,
        DueSoon,
        Postponed,
        NotDue,
        Addressed,
        Completed,
        AgedOut,
        Excluded,
        Pending,
        Unknown;
    }

    /**************
     * Getters/Setters/Encapsulation
     *************/

    /**
     * @return Either a Date object or null, depending on the format of the received string value.
     */
    public Date getDueDate() {
        // XML-parsed strings go through WPDate.StringToDate and Gson strings through
        // GsonUtil.getDateFromJsonElement, each source's values being read by its own converter;
        // the last-done and postponed date getters make the same choice.
        if (isXMLParsed)
            return WPDate.StringToDate(dueDate);
        else
            return GsonUtil.getDateFromJsonElement(dueDate, true);
    }

    /**
     * @return Either a Date object or null, depending on the format of the received string value.
     */
    public Date getLastDoneDate() {
        if (isXMLParsed)
            return WPDate.StringToDate(lastDoneDate);
        else
            return GsonUtil.getDateFromJsonElement(lastDoneDate, true);
    }

    /**
     * @return Either a Date object or null, depending on the format of the received string value.
     */
    public Date getPostponedDate() {
        if (isXMLParsed)
            return WPDate.StringToDate(postponedDate);
        else
            return GsonUtil.getDateFromJsonElement(postponedDate, true);
    }

    /**
     * @return Either a Date object or null, depending on the validity of the string value.
     */
    public Date getSchedAppointmentDate() {
        // There is no isXMLParsed branch here because parse never sets schedAppointmentDate, so it
        // only holds a value when the object came from Gson or from a parcel of such an object.
        return GsonUtil.getDateFromJsonElement(schedAppointmentDate, true);
    }

    /**
     * @return The status derived from the pending update information or the status code.
     */
    public Status getStatus() {
        // If there's a pending update then set the status to pending
        if (updateInfo != null && updateInfo.isUpdatePending()) {
            // This check runs on every call, so a pending update overrides even a status cached by
            // an earlier call; once set, Pending stays cached for the life of the object.
            status = Status.Pending;
        }

        // Derive the status from the statusCode.
        if (status == null) {
            // Derivation happens only while status is null and the result is cached; for example
            // "700_SATISFIED" yields Completed, and any unmatched code yields Unknown.
            if (statusCode.equalsIgnoreCase(STATUS_OVERDUE)) {
                status = Status.Overdue;
            } else if (statusCode.equalsIgnoreCase(STATUS_DUE)) {
                status = Status.Due;
            } else if (statusCode.equalsIgnoreCase(STATUS_DUESOON)) {
                status = Status.DueSoon;
            } else if (statusCode.equalsIgnoreCase(STATUS_POSTPONED)) {
                status = Status.Postponed;
            } else if (statusCode.equalsIgnoreCase(STATUS_NOTDUE)) {
                status = Status.NotDue;
            } else if (statusCode.equalsIgnoreCase(STATUS_ADDRESSED)) {
                status = Status.Addressed;
            } else if (statusCode.equalsIgnoreCase(STATUS_SATISFIED)) {
                status = Status.Completed;
            } else if (statusCode.equalsIgnoreCase(STATUS_AGED_OUT)) {
                status = Status.AgedOut;
            } else if (statusCode.equalsIgnoreCase(STATUS_EXCLUDED)) {
                status = Status.Excluded;
            } else {
                status = Status.Unknown;
            }
        }

        return status;
    }

    /**
     * Method that returns whether or not the HealthAdvisory's status is actionable or not
     * @return Boolean regarding whether or not the HealthAdvisory's status is actionable
     */
    public boolean isActionable(){
        // Only Overdue, Due, DueSoon and Postponed are actionable; since getStatus checks the
        // update first, an overdue advisory with a pending update reports Pending and is not
        // actionable.
        switch (getStatus()){
            case Overdue:
            case Due:
            case DueSoon:
            case Postponed:
                return true;
            default:
                return false;
        }
    }

    public String getDueDateOverride() {
        return dueDateOverride;
    }

    public boolean getHasScheduledOrder() {
        return hasScheduledOrder;
    }

    public String getName() {
        return name;
    }

    public int getPriorityKey() {
        return priorityKey;
    }

    public String getSchedReasonForVisitId() {
        return schedReasonForVisitId;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public String getStatusText() {
        return statusText;
    }

    public String getTopicId() {
        return topicId;
    }

    /**
     * @return Update information for this health advisory, if any.
     */
    public HealthAdvisoryUpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    /**************
     * Base Methods
     *************/
    @Override
    public void parse(XmlPullParser xp, String tagName) throws XmlPullParserException, IOException {
        // Set before reading, so that the date getters later use the XML date converter for this
        // object.
        isXMLParsed = true;

        int eventID = xp.next();
        String xName = WPXML.getElementNameWithoutNamespace(xp);
        // Reads events until the end tag whose name matches tagName, ignoring namespace prefixes
        // and case; each recognised start tag is consumed with nextText, which leaves the parser
        // on that element's end tag, and unrecognised elements are stepped through without being
        // stored.
        while (eventID != XmlPullParser.END_TAG || !xName.equalsIgnoreCase(tagName)) {
            if (eventID == XmlPullParser.START_TAG) {
                if (xName.equalsIgnoreCase("Name"))
                    name = xp.nextText();
                else if (xName.equalsIgnoreCase("LastDoneDate"))
                    lastDoneDate = xp.nextText();
                else if (xName.equalsIgnoreCase("PostponedDate"))
                    postponedDate = xp.nextText();
                else if (xName.equalsIgnoreCase("DueDate"))
                    dueDate = xp.nextText();
                else if (xName.equalsIgnoreCase("Status"))
                    statusCode = xp.nextText();
                else if (xName.equalsIgnoreCase("StatusText"))
                    statusText = xp.nextText();
                else if (xName.equalsIgnoreCase("DueDateOverride"))
                    dueDateOverride = xp.nextText();
                else if (xName.equalsIgnoreCase("PriorityKey")) {
                    try {
                        priorityKey = Integer.parseInt(xp.nextText());
                    } catch (NumberFormatException ex) {
                        // Leave the priority unset; it falls back to NO_PRIORITY below
                    }
                } else if (xName.equalsIgnoreCase("TopicId"))
                    topicId = xp.nextText();
                else if (xName.equalsIgnoreCase("UpdateInformation")) {
                    // The nested element is handed to HealthAdvisoryUpdateInfo.parse with its own
                    // tag name as the stop tag, and this loop then continues with the events after
                    // it.
                    HealthAdvisoryUpdateInfo updateInfo = new HealthAdvisoryUpdateInfo();
                    updateInfo.parse(xp, "UpdateInformation");
                    this.updateInfo = updateInfo;
                }
            }

            eventID = xp.next();
            xName = WPXML.getElementNameWithoutNamespace(xp);
        }

        // A missing, zero or unparsable PriorityKey all leave 0 here, so each becomes NO_PRIORITY;
        // objects built by Gson never pass through this step and keep a missing key as 0.
        if (priorityKey == 0) {
            priorityKey = NO_PRIORITY;
        }
    }

    /***********
     * Overrides
     ***********/

    public HealthAdvisory() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so adding or reordering a field
     * in one method without the other shifts every later value; booleans travel as 1 or 0.
     */
    public HealthAdvisory(Parcel in) {
        dueDate = in.readString();
        dueDateOverride = in.readString();
        hasScheduledOrder = in.readInt() == 1;
        lastDoneDate = in.readString();
        name = in.readString();
        postponedDate = in.readString();
        priorityKey = in.readInt();
        schedAppointmentDate = in.readString();
        schedReasonForVisitId = in.readString();
        statusCode = in.readString();
        statusText = in.readString();
        topicId = in.readString();
        // The class loader lets the nested update info be recreated, and a null updateInfo written
        // by writeParcelable comes back as null.
        updateInfo = in.readParcelable(HealthAdvisoryUpdateInfo.class.getClassLoader());
        isXMLParsed = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeString(dueDate);
        dest.writeString(dueDateOverride);
        dest.writeInt(hasScheduledOrder ? 1 : 0);
        dest.writeString(lastDoneDate);
        dest.writeString(name);
        dest.writeString(postponedDate);
        dest.writeInt(priorityKey);
        dest.writeString(schedAppointmentDate);
        dest.writeString(schedReasonForVisitId);
        dest.writeString(statusCode);
        dest.writeString(statusText);
        dest.writeString(topicId);
        dest.writeParcelable(updateInfo, flags);
        dest.writeInt(isXMLParsed ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this CREATOR to rebuild single advisories and arrays of them from a parcel,
     * delegating to the Parcel constructor.
     */
    public static Parcelable.Creator<HealthAdvisory> CREATOR
            = new Parcelable.Creator<HealthAdvisory>() {

        public HealthAdvisory createFromParcel(Parcel in) {
            return new HealthAdvisory(in);
        }

        public HealthAdvisory[] newArray(int size) {
            return new HealthAdvisory[size];
        }
    };

    /**
     * Sorts ascending by priorityKey: keys 3 and 7 give 3 - 7 = -4, so the advisory with key 3
     * comes first.
     */
    @Override
    public int compareTo(HealthAdvisory other) {
        // Sort the health advisories by priority
        return this.priorityKey - other.priorityKey;
    }


}
