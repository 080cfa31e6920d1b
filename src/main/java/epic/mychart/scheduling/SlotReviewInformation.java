package epic.mychart.scheduling;

import epic.mychart.customobjects.WPCategory;
import epic.mychart.customobjects.WPList;
import epic.mychart.customobjects.WPObject;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Review details of a selected appointment slot.
 */
public class SlotReviewInformation implements WPObject {

    private boolean commentsRequired;
    private String copayAmount;
    private Date date;
    private ArrayList<DepartmentInstruction> departmentInstructions;
    private String errorCode;
    private boolean isRemote;
    private int length;
    private final WPCategory reasonForVisit = new WPCategory();
    private ArrayList<AppointmentResourceWithDepartmentDetails> resources;
    private String schedulingInstructions;
    private Date time;
    private final WPCategory visitType = new WPCategory();
    private final ArrayList<String> warnings = new ArrayList<String>();


    ////////////////////////////////////////////////////////////////////////////////////////////////
    // WPObject Methods
    ///////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void parse(XmlPullParser parser, String parent) throws XmlPullParserException, IOException {
        // Parsing starts from the event after the parent's start tag and runs while
        // WPXML.checkParseLoop accepts the current event for the parent element.
        int event = parser.next();
        while (WPXML.checkParseLoop(parser, event, parent)) {
            if (event == XmlPullParser.START_TAG) {
                String name = WPXML.getElementNameWithoutNamespace(parser);
                // Elements with unmatched names are not read here; the loop moves past them with
                // parser.next().
                if (name.equals("CommentsRequired")) {
                    setCommentsRequired(parser.nextText());
                } else if (name.equals("CopayAmount")) {
                    setCopayAmount(parser.nextText());
                } else if (name.equals("Date")) {
                    setDate(parser.nextText());
                } else if (name.equals("DepartmentInstructions")) {
                    // Each DepartmentInstructions or Resources element replaces the list held so
                    // far rather than adding to it.
                    WPList<DepartmentInstruction> instructions = WPXML.parseList(parser, "DepartmentInstruction", "DepartmentInstructions", DepartmentInstruction.class);
                    this.departmentInstructions = instructions.getObjectList();
                } else if (name.equals("ErrorCode")) {
                    setErrorCode(parser.nextText());
                } else if (name.equals("IsRemote")) {
                    setRemote(parser.nextText());
                } else if (name.equals("Length")) {
                    setLength(parser.nextText());
                } else if (name.equals("ReasonForVisit")) {
                    // reasonForVisit and visitType are final and created with the object, so they
                    // are filled in place and their getters never return null, even when the
                    // element is absent.
                    reasonForVisit.parse(parser, "ReasonForVisit");
                } else if (name.equals("Resources")) {
                    WPList<AppointmentResourceWithDepartmentDetails> rc = WPXML.parseList(parser, "AppointmentResourceWithDepartmentDetails", "Resources", AppointmentResourceWithDepartmentDetails.class);
                    resources = rc.getObjectList();
                } else if (name.equals("SchedulingInstructions")) {
                    setSchedulingInstructions(parser.nextText());
                } else if (name.equals("Time")) {
                    setTime(parser.nextText());
                } else if (name.equals("VisitType")) {
                    visitType.parse(parser, "VisitType");
                } else if (name.equals("Warnings")) {
                    // warnings is passed as the target list rather than assigned, so the final
                    // field keeps the same list object.
                    WPXML.parseStringArray(parser, event, warnings, "Warnings");
                }
            } // End of if Start Tag
            event = parser.next();
        } // End of while loop

        // Lists absent from the XML become empty after parse, so callers need not check them for
        // null; before parse() runs they are still null.
        if (departmentInstructions == null) {
            departmentInstructions = new ArrayList<DepartmentInstruction>();
        }
        if (resources == null) {
            resources = new ArrayList<AppointmentResourceWithDepartmentDetails>();
        }
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Getters
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * States whether comments are required.
     */
    public boolean isCommentsRequired() {
        return commentsRequired;
    }

    /**
     * Sets whether comments are required from the text <i>s</i>.
     */
    private void setCommentsRequired(String s) {
        // Boolean.parseBoolean is true only for "true" in any case; null, empty or other text
        // gives false.
        commentsRequired = Boolean.parseBoolean(s);
    }

    /**
     * Returns the amount of the copay.
     */
    public String getCopayAmount() {
        return copayAmount;
    }

    /**
     * Sets the copay amount.
     */
    private void setCopayAmount(String s) {
        // Kept as the server's text; no numeric parsing is done.
        copayAmount = s;
    }

    /**
     * Returns the appointment date.
     */
    public Date getDate() {
        return date;
    }

    /**
     * Sets the appointment date.
     */
    private void setDate(String s) {
        // Date and time arrive as separate elements with different formats; this object keeps them
        // as two Date values.
        date = WPDate.StringToDate(s, WPDate.DateFormatType.SERVER_DATE);
    }

    /**
     * Returns the department instructions.
     */
    public ArrayList<DepartmentInstruction> getDepartmentInstructions() {
        // Returns the held list itself, so changes made by the caller show up in this object.
        return departmentInstructions;
    }


    /**
     * Returns the error code, if there is one.
     */
    public String getErrorCode() {
        return errorCode;
    }

    /**
     * Sets the error code for a rejected slot.
     */
    private void setErrorCode(String s) {
        errorCode = s;
    }

    /**
     * Returns whether the appointment is remote or not.
     */
    public boolean isRemote() {
        return isRemote;
    }

    /**
     * Sets whether the appointment is remote or not.
     */
    private void setRemote(String s) {
        isRemote = Boolean.parseBoolean(s);
    }

    /**
     * Returns the length of the appointment.
     */
    public int getLength() {
        return length;
    }

    /**
     * Sets the length of the appointment.
     */
    private void setLength(String s) {
        try {
            // Null, empty, non-numeric or out-of-int-range text gives a length of 0 instead of
            // failing the parse.
            length = Integer.parseInt(s);
        } catch(Exception e) {
            length = 0;
        }
    }

    /**
     * Returns the reason for visit.
     */
    public WPCategory getReasonForVisit() {
        return reasonForVisit;
    }

    /**
     * Returns the appointment resources.
     */
    public ArrayList<AppointmentResourceWithDepartmentDetails> getResources() {
        // Returns the held list itself, not a copy.
        return resources;
    }

    /**
     * Returns the scheduling instructions.
     */
    public String getSchedulingInstructions() {
        return schedulingInstructions;
    }

    /**
     * Sets the scheduling instructions.
     */
    private void setSchedulingInstructions(String s) {
        schedulingInstructions = s;
    }

    /**
     * Returns the appointment time.
     */
    public Date getTime() {
        return time;
    }

    /**
     * Sets the appointment time.
     */
    private void setTime(String s) {
        time = WPDate.StringToDate(s, WPDate.DateFormatType.SERVER_TIME);
    }

    /**
     * Returns the visit type.
     */
    public WPCategory getVisitType() {
        return visitType;
    }

    /**
     * Returns the appointment pre-scheduling warnings.
     */
    public ArrayList<String> getWarnings() {
        return warnings;
    }
}
