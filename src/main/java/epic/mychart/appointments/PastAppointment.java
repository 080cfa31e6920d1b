/*
 * Extends Appointment with after-visit details: diagnoses, follow-up instructions, medications,
 * orders, visit reasons, vitals and a section display order. These are filled either from a Parcel
 * or by a streaming XML parse. The Parcel constructor reads the superclass part first, then these
 * fields in the same order writeToParcel writes them. parse walks tags until WPXML.checkParseLoop
 * stops it at tagToStopOn, setting simple fields directly and handing nested elements to each
 * child type's own parse. The Avs_order text becomes the section order through setAvsOrder.
 */
package epic.mychart.appointments;

import android.os.Parcel;

import epic.mychart.medications.Medication;
import epic.mychart.sharedmodel.WPProvider;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A past appointment record.
 */
@SuppressWarnings("WeakerAccess")
public class PastAppointment extends Appointment {

    //region Enums

    /**
     * The section types whose display order can be set.
     */
    public enum SectionType {
        /**
         * The numeric codes are the declaration position plus one, so 1 is ReasonForVisit and 6 is
         * Vitals.
         */
        ReasonForVisit, Diagnosis, PatientInstructions, FollowUp, Medications, Vitals;

        public static SectionType getEnum(int value) {
            switch (value) {
                case 1:  return ReasonForVisit;
                case 2:  return Diagnosis;
                case 3:  return PatientInstructions;
                case 4:  return FollowUp;
                case 5:  return Medications;
                case 6:  return Vitals;
                // Any code outside 1 to 6 returns null.
                default: return null;
            }
        }
    }

    //endregion

    //region Fields

    private List<Diagnosis> diagnoses;
    private String followUpInstructions;
    private List<Medication> medications;
    private List<Order> orders;
    private List<String> reasonsForVisit;
    /**
     * Can hold null entries where a code had no matching section.
     */
    private ArrayList<SectionType> avsOrder; // The order of these does matter.
    private Vitals vitals;

    //endregion

    //region Constructors

    public PastAppointment() {
    }

    public PastAppointment(Parcel in) {
        // The superclass fields come first; the reads below must keep the same order as
        // writeToParcel.
        super(in);
        diagnoses = new ArrayList<>();
        in.readTypedList(diagnoses, Diagnosis.CREATOR);
        followUpInstructions = in.readString();
        medications = new ArrayList<>();
        in.readTypedList(medications, Medication.CREATOR);
        orders = new ArrayList<>();
        in.readTypedList(orders, Order.CREATOR);
        reasonsForVisit = new ArrayList<>();
        in.readStringList(reasonsForVisit);
        avsOrder = new ArrayList<>();
        // The enum list is read back with SectionType's class loader, to match the writeList call
        // in writeToParcel.
        in.readList(avsOrder, SectionType.class.getClassLoader());
        vitals = in.readParcelable(Vitals.class.getClassLoader());
    }

    //endregion

    //region Getters / Setters

    public void setDiagnoses(List<Diagnosis> diags) {
        diagnoses = diags;
    }

    public List<Diagnosis> getDiagnoses() {
        return diagnoses;
    }

    public void setFollowUpInstructions(String instr) {
        followUpInstructions = instr;
    }

    public String getFollowUpInstructions() {
        return followUpInstructions;
    }

    public void setMedications(List<Medication> meds) {
        medications = meds;
    }

    public List<Medication> getMedications() {
        return medications;
    }

    public void setOrders(List<Order> ords) {
        orders = ords;
    }

    public List<Order> getOrders() {
        return orders;
    }

    public void setReasonsForVisit(List<String> reasons) {
        reasonsForVisit = reasons;
    }

    public List<String> getReasonsForVisit() {
        return reasonsForVisit;
    }

    public void setVitals(Vitals vit) {
        vitals = vit;
    }

    public Vitals getVitals() {
        return vitals;
    }

    /**
     * Parses a comma-separated code list into avsOrder, replacing any earlier order. For example,
     * "3,1,5" gives PatientInstructions, ReasonForVisit, Medications. "3,x,9" gives
     * PatientInstructions then null, because "x" is skipped and 9 maps to null. " 2" with a space
     * is also skipped, since parseInt rejects it.
     */
    private void setAvsOrder(String orderString) {
        avsOrder = new ArrayList<>();

        // Split on commas
        String[] entries = orderString.split(",");

        for (String entry : entries) {
            try {
                int entryNumber = Integer.parseInt(entry);
                SectionType type = SectionType.getEnum(entryNumber);

                // A null from getEnum is still added, so the list keeps the position of each
                // numeric entry.
                avsOrder.add(type);

            } catch (NumberFormatException ex) {
                // Skip entries that are not numbers.
            }
        }
    }

    public ArrayList<SectionType> getAvsOrder() {

        return avsOrder;
    }
    //endregion

    //region Parcelable Implementation

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass part is written first, and the field order below matches the Parcel
        // constructor.
        super.writeToParcel(dest, flags);
        dest.writeTypedList(diagnoses);
        dest.writeString(followUpInstructions);
        dest.writeTypedList(medications);
        dest.writeTypedList(orders);
        dest.writeStringList(reasonsForVisit);
        dest.writeList(avsOrder);
        dest.writeParcelable(vitals, flags);
    }

    //endregion

    //region Parsing

    @Override
    public void parse(XmlPullParser parser, String tagToStopOn) throws XmlPullParserException, IOException {
        // Fresh lists are set before parsing so the add calls below have a target. reasonsForVisit
        // and vitals are set only when their tags appear.
        setMedications(new ArrayList<Medication>());
        setOrders(new ArrayList<Order>());
        setDiagnoses(new ArrayList<Diagnosis>());
        String name;
        // Moves past the current event before the loop checks for the stop tag.
        int eventType = parser.next();

        while (WPXML.checkParseLoop(parser, eventType, tagToStopOn)) {
            if (eventType == XmlPullParser.START_TAG) {
                name = WPXML.getElementNameWithoutNamespace(parser);
                // Boolean.valueOf yields true only for "true", ignoring case; any other text gives
                // false.
                if (name.equalsIgnoreCase("CancelDirectAllowed")) {
                    setCancelDirectAllowed(Boolean.valueOf(parser.nextText()));
                } else if (name.equalsIgnoreCase("CancelRequestAllowed")) {
                    setCancelRequestAllowed(Boolean.valueOf(parser.nextText()));
                } else if (name.equalsIgnoreCase("CancelRequestSent")) {
                    setIsCancelRequestSent(Boolean.valueOf(parser.nextText()));
                } else if (name.equalsIgnoreCase("ConfirmStatus")) {
                    setConfirmStatus(AppointmentConfirmStatus.getEnum(parser.nextText()));
                } else if (name.equalsIgnoreCase("Dat")) {
                    setDat(parser.nextText());
                } else if (name.equalsIgnoreCase("Date")) {
                    setDate(WPDate.StringToDate(parser.nextText()));
                } else if (name.equalsIgnoreCase("IsClinicalInformationAvailable")) {
                    setIsClinicalInformationAvailable(Boolean.valueOf(parser.nextText()));
                } else if (name.equalsIgnoreCase("IsEDVisit")) {
                    setIsEDVisit(Boolean.valueOf(parser.nextText()));
                } else if (name.equalsIgnoreCase("IsSurgery")) {
                    setIsSurgery(Boolean.valueOf(parser.nextText()));
                } else if (name.equalsIgnoreCase("IsTimeNull")) {
                    setIsTimeNull(Boolean.valueOf(parser.nextText()));
                } else if (name.equalsIgnoreCase("PatientInstruction")) {
                    setPatientInstruction(WPString.fixNewLines(parser.nextText()));
                } else if (name.equalsIgnoreCase("Provider")) {
                    WPProvider prov = new WPProvider();
                    // Each nested parse consumes input up to its own closing tag, so the outer
                    // loop resumes after that element.
                    prov.parse(parser, "Provider");
                    setProvider(prov);
                } else if (name.equalsIgnoreCase("SurgeryTimeOfDay")) {
                    setSurgeryTimeOfDay(parser.nextText());
                } else if (name.equalsIgnoreCase("VisitType")) {
                    setVisitType(parser);
                } else if (name.equalsIgnoreCase("Diagnosis")) {
                    Diagnosis diag = new Diagnosis();
                    diag.parse(parser, "Diagnosis");
                    diagnoses.add(diag);
                } else if (name.equalsIgnoreCase("FollowUpInstructions")) {
                    setFollowUpInstructions(WPString.fixNewLines(parser.nextText()));
                } else if (name.equalsIgnoreCase("Medication")) {
                    Medication medication = new Medication();
                    medication.parse(parser, "Medication");
                    medications.add(medication);
                } else if (name.equalsIgnoreCase("Order")) {
                    Order order = new Order();
                    order.parse(parser, "Order");
                    orders.add(order);
                } else if (name.equalsIgnoreCase("Reasons")) {
                    ArrayList<String> reasons = new ArrayList<>();
                    // parseStringArray is given the current event type and reads entries until the
                    // closing Reasons tag.
                    WPXML.parseStringArray(parser, eventType, reasons, "Reasons");
                    setReasonsForVisit(reasons);
                } else if (name.equalsIgnoreCase("Vitals")) {
                    Vitals vit = new Vitals();
                    vit.parse(parser, "Vitals");
                    setVitals(vit);
                } else if (name.equalsIgnoreCase("Avs_order")) {
                    setAvsOrder(parser.nextText());
                }
            }
            // Advances one event; tags that are not recognized are passed over without action.
            eventType = parser.next();
        }
    }
    //endregion
}
