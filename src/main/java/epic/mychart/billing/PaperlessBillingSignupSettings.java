/*
 * Holds a patient's paperless billing sign-up settings: a status, contact email and phone, and
 * three flags, filled either from XML through parse or from a Parcel. writeToParcel writes the
 * status name, email, phone and then one three-element boolean array, and the Parcel constructor
 * reads them back in exactly that order, so the two must change together. parse walks child
 * elements until the given end tag and ignores elements it does not recognise.
 */
package epic.mychart.billing;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PaperlessBillingSignupSettings implements WPParcelable {

    private PaperlessStatus paperlessStatus;
    private String patientEmail;
    private String patientPhone;
    private boolean ticklerSignUpRequired;

    private boolean isEmailAllowed;
    private boolean isPhoneAllowed;

    //region Constructors
    public PaperlessBillingSignupSettings() {
    }

    public PaperlessBillingSignupSettings(Parcel parcel) {
        try {
            // writeToParcel stores an empty string for a null status, and valueOf rejects that
            // with IllegalArgumentException. The catch turns it back into null, and any other
            // unrecognised name also ends up as null.
            this.paperlessStatus = PaperlessStatus.valueOf(parcel.readString());
        }
        catch (IllegalArgumentException ex) {
            this.paperlessStatus = null;
        }
        setPatientEmail(parcel.readString());
        setPatientPhone(parcel.readString());
        // The length must match the three-element array written in writeToParcel. Index 0 is the
        // tickler flag, 1 is email allowed and 2 is phone allowed.
        boolean[] booleanArray = new boolean[3];
        parcel.readBooleanArray(booleanArray);
        setTicklerSignUpRequired(booleanArray[0]);
        setEmailAllowed(booleanArray[1]);
        setPhoneAllowed(booleanArray[2]);
    }
    //endregion

    //region Parcelable functionality
    public static final Parcelable.Creator<PaperlessBillingSignupSettings> CREATOR = new Parcelable.Creator<PaperlessBillingSignupSettings>() {
        @Override
        public PaperlessBillingSignupSettings createFromParcel(Parcel parcel) {
            return new PaperlessBillingSignupSettings(parcel);
        }

        @Override
        public PaperlessBillingSignupSettings[] newArray(int size) {
            return new PaperlessBillingSignupSettings[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // An empty string stands in for a null status, because the Parcel constructor relies on it
        // to restore null.
        parcel.writeString(this.paperlessStatus == null ? "" : this.paperlessStatus.name());
        parcel.writeString(this.patientEmail);
        parcel.writeString(this.patientPhone);
        parcel.writeBooleanArray(new boolean[]{ticklerSignUpRequired, isEmailAllowed, isPhoneAllowed});
    }
    //endregion

    //region XML parsing
    @Override
    public void parse(XmlPullParser parser, String endText) throws XmlPullParserException, IOException {
        // Advancing first moves past the current start tag, so the loop sees only the children of
        // this section.
        int eventType = parser.next();
        while (WPXML.checkParseLoop(parser, eventType, endText)) {
            if (eventType == XmlPullParser.START_TAG) {
                // Lower-casing with Locale.US makes matches case-insensitive independent of the
                // device locale. For example, "PatientEmail" becomes "patientemail".
                String innerEndTag = WPXML.getElementNameWithoutNamespace(parser).toLowerCase(Locale.US);
                if (innerEndTag.equals("paperlessstatus")) {
                    setPaperlessStatus(PaperlessStatus.getEnum(parser.nextText()));
                }
                else if (innerEndTag.equals("patientemail")) {
                    setPatientEmail(parser.nextText());
                }
                else if (innerEndTag.equals("patientphone")) {
                    setPatientPhone(parser.nextText());
                }
                else if (innerEndTag.equals("ticklersignuprequired")) {
                    // Boolean.valueOf yields true only for "true" in any letter case. Any other
                    // text, such as "1" or "yes", gives false.
                    setTicklerSignUpRequired(Boolean.valueOf(parser.nextText()));
                }
                else if (innerEndTag.equals("isemailallowed")) {
                    setEmailAllowed(Boolean.valueOf(parser.nextText()));
                }
                else if (innerEndTag.equals("isphoneallowed")) {
                    setPhoneAllowed(Boolean.valueOf(parser.nextText()));
                }
            }
            // nextText leaves the parser on the element's end tag, and this call moves on to the
            // next event.
            eventType = parser.next();
        }

    }
    //endregion

    //region Getters and setters
    public PaperlessStatus getPaperlessStatus() {
        return paperlessStatus;
    }

    public void setPaperlessStatus(PaperlessStatus paperlessStatus) {
        this.paperlessStatus = paperlessStatus;
    }

    public String getPatientEmail() {
        return patientEmail;
    }

    public void setPatientEmail(String patientEmail) {
        this.patientEmail = patientEmail;
    }

    public String getPatientPhone() {
        return patientPhone;
    }

    public void setPatientPhone(String patientPhone) {
        this.patientPhone = patientPhone;
    }

    public boolean isTicklerSignUpRequired() {
        return ticklerSignUpRequired;
    }

    public void setTicklerSignUpRequired(boolean ticklerSignUpRequired) {
        this.ticklerSignUpRequired = ticklerSignUpRequired;
    }

    public boolean isEmailAllowed() {
        return isEmailAllowed;
    }

    public void setEmailAllowed(boolean emailAllowed) {
        isEmailAllowed = emailAllowed;
    }

    public boolean isPhoneAllowed() {
        return isPhoneAllowed;
    }

    public void setPhoneAllowed(boolean phoneAllowed) {
        isPhoneAllowed = phoneAllowed;
    }
    //endregion
}
