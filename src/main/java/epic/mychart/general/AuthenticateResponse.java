/*
 * Holds the result of a sign-in request. parse fills it from an XML response, and the Parcel
 * constructor with writeToParcel copies it between Android components. parse walks the response
 * element by element, storing account details, the ticket, timeouts, flags and feature data.
 * Enabled and disabled features arrive as string lists, and the feature groups arrive as long
 * bitmasks whose bits match the constants of the nested Available enums. The ticket can then be
 * replaced in place by encryptTicket, which uses the encryption method named in the same response.
 */
package epic.mychart.general;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.open.IWPUser;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPTicketEncryption;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Exposes the parsed values through getters. The feature bitmasks have only private setters, so
 * only parse can set them.
 */
public class AuthenticateResponse implements WPParcelable, IWPUser {

    /**
     * Null until parse meets a DisabledFeatures element or setDisabled is called; parse replaces
     * it with a new set each time the element appears.
     */
    private HashSet<String> disabled;
    /**
     * Same lifecycle as disabled, but filled from EnabledFeatures.
     */
    private HashSet<String> enabled;
    private String accountID;
    private String homeURL;
    private String name;
    /**
     * Must be set before writeToParcel, which calls toString on it.
     */
    private LoginResultType status;
    private String ticket;
    /**
     * Stored in milliseconds; parse multiplies the server's minute count by 60000.
     */
    private long ticketTimeout;
    private long deviceTimeout;
    /**
     * Defaults to true, so a response with no IsPatient element reads as a patient.
     */
    private boolean isPatient = true;
    private boolean isAdmitted;
    private boolean isReadOnly;
    private boolean allowRxRefill;
    private String showTermsConditions;
    private long available2011Features;
    private long available2012Features;
    private long available2013Features;
    private long available2014Features;
    private long available2015Features;
    private long available2017Features;
    private long available2018Features;
    private long available2019Features;
    private long available2020Features;
    private long available2021Features;
    /**
     * Must be set before writeToParcel, which calls toString on it. encryptTicket also reads it.
     */
    private WPTicketEncryption.TicketEncryptionMethod selectedEncryptionMethod;
    private String twoFactorAllowedDestinations;
    /**
     * Null until parse sees a TwoFactorStatus element.
     */
    private TFALoginStatus twoFactorStatus;
    private boolean allowTrustedDevices;

    /**
     * Each constant carries the numeric code the server may send; no constant has code 4.
     */
    public static enum TFALoginStatus {
        Unknown (0),
        CodeSent (1),
        NotRequired (2),
        NoDestinations (3),
        TwoFactorDisabled (5),
        MustChoose (6);

        private final int value;
        private TFALoginStatus(int value) {
            this.value = value;
        }

        /**
         * Maps a server code to a constant. Any code not listed, such as 0, 4 or -1, falls to
         * Unknown rather than failing, so getEnum(6) is MustChoose and getEnum(4) is Unknown.
         */
        public static TFALoginStatus getEnum(int input) {
            switch(input) {
                case 1:
                    return CodeSent;
                case 2:
                    return NotRequired;
                case 3:
                    return NoDestinations;
                case 5:
                    return TwoFactorDisabled;
                case 6:
                    return MustChoose;
                default:
                    return Unknown;
            }
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Each constant in these feature enums holds one bit. The matching long field keeps the
     * server's value, and a set bit marks that feature as available.
     */
    public static enum Available2011Features {
        Addenda(0x1);
        private Available2011Features(long value) {
            this.value = value;
        }
        long value;
        public long getValue() {return value;}
    }
    public static enum Available2012Features {
        Billing(0x1);
        private Available2012Features(long value) {
            this.value = value;
        }
        long value;
        public long getValue() {return value;}
    }
    public static enum Available2013Features {
        HealthAdvisories(0x1);
        private Available2013Features(long value) {
            this.value = value;
        }
        long value;
        public long getValue() {return value;}
    }
    /**
     * Each constant is a single bit, so a value of 20 (0x14) carries GetMedications (0x4) and
     * Insurance (0x10) and nothing else.
     */
    public static enum Available2014Features {
        CustomFeatures(0x1),
        PatientEnteredFlowsheets(0x2),
        GetMedications(0x4),
        AutoWaitList(0x8),
        Insurance(0x10), //as you are adding things use the next power of 2
        GoogleFitMultiRow(0x20);

        private Available2014Features(long value) {
            this.value = value;
        }
        long value;
        public long getValue() {return value;}
    }
    public static enum Available2015Features {
        MobileOptimizedWeb(0x01),
        CheckMessageReply(0x02),
        NonPatientBilling(0x04);

        private Available2015Features(long value) { this.value = value; }
        long value;
        public long getValue() { return value; }
    }
    
    /**
     * Values 0x1 and 0x400 have no constant here, so those bits in available2017Features carry no
     * named flag.
     */
    public static enum Available2017Features {
        MESSAGE_VIEWERS(0x2),
        GEOLOCATION_SIGNIN(0x4),
        VISIT_GUIDE(0x8),
        APPOINTMENT_FDI_LINKS(0x10),
        H2G_ENABLED(0x20),
        PASSWORD_SERVICES(0x40),
        EXTERNALBILLINGPAGE(0x80),
        CARETEAM_SCHEDULING(0x100),
        PATIENT_ESTIMATES(0x200),
        MARK_HMTOPIC_COMPLETE(0x800),
        MED_LEVEL_COMMENTS(0x1000),
        MYCVC_PERSONALIZATION(0x2000),
        TODO(0x4000),
        EVISIT(0x8000),
		CAMPAIGNS(0x10000),
        SHARE_EVERYWHERE(0x20000),
        GOOGLE_FIT(0x40000),
        TICKET_SCHEDULING(0x80000);

        private Available2017Features(long value) { _value = value; }
        long _value;
        public long getValue() {return _value;}
    }
    
    /**
     * Bits 0x800 and 0x2000 have no constant in this group.
     */
    public static enum Available2018Features {
        LOGOUT(0x1),
        SENT_MESSAGES(0x2),
        MO_BILLING(0x4),
        COMMUNITY_MANAGE_EXTERNAL_ACCOUNTS(0x8),
        MYC3_NOTIFICATION_SETTINGS(0x10),
        ON_MY_WAY(0x20),
        MO_SYMPTOMCHECKER(0x40),
        RECENT_ENCOUNTER_ALERT(0x80),
        MO_LETTERS(0x100),
        WEB_ONLY_ALERT_JUMP(0x200),
        TREATMENT_TEAM(0x400),
        EDUCATION(0x1000),
        HAPPENING_SOON(0x4000),
        NEW_EMAIL_VALIDATE_API(0x8000),
        PHARMACY_FILTERING(0x10000),
        ENCOUNTER_PROBLEM_LIST(0x20000),
        NPP_MOBILE_OPTIMIZED_JUMP(0x40000),
        ENCOUNTERSPECIFIC_MEDICATIONS(0x80000),
        ENABLE_SECONDARY_LOGIN_WITHOUT_PASSWORD(0x100000),
        XORG_TELEHEALTH(0x200000),
        MO_HAPPYTOGETHER(0x400000),
        MO_PREMIUM_BILLING(0x800000),
        MO_DIRECT_URL(0x1000000),
        MYCVC_TIMEZONE_CUSTOMIZATION(0x2000000);

        private Available2018Features(long value) { _value = value; }
        long _value;
        public long getValue() {return _value;}
    }
    
    /**
     * Bits 0x2, 0x8000 and 0x40000 have no constant in this group.
     */
    public static enum Available2019Features {
        SCREENINGS(0x00000001),
        TwoFactorOptIn(0x00000004),
        MO_DOCUMENT_CENTER(0x00000008),
        MO_MEDICATIONS(0x00000010),
        HMScheduling(0x00000020),
        CUSTOMER_SERVICE_MESSAGES(0x00000040),
        PANEL_APPOINTMENTS(0x00000080),
        Patient_Created_Task(0x00000100),
        PushNotificationDeepLink(0x00000200),
        TODO_PROGRESS(0x00000400),
        NewCommunityConnectionAlert(0x00000800),
        H2GActions(0x00001000),
        MYC3_TASK_TYPE_NOTIFICATIONS(0x00002000),
        H2GPPR2D2(0x00004000),
        UPCOMING_ED_VISITS(0x00010000),
        TREATMENT_TEAM(0x00020000),
        PAST_ADMISSIONS(0x00080000),
        H2GAffiliateBranding(0x00100000);
        
        private Available2019Features(long value) { _value = value; }
        long _value;
        public long getValue() {return _value;}
    }

    /**
     * Constants are not in bit order. Each value is explicit, so the bitmask is unaffected, but
     * ordinal order differs from bit order.
     */
    public static enum Available2020Features {
        MO_MESSAGES(0x01),
        MO_SHORTCUT_PERSONALIZATION(0x02),
        EXPLORE_MORE_AUDITING(0x04),
        COVID_STATUS(0x08),
        MO_CONTACT_VERIFICATION(0x10),
        BRANDING_PATHS_LOOKUP(0x80),
        MO_TO_DO_CHANGE_DETAILS(0x20),
        TO_DO_PERSISTENT_QUESTIONNAIRES(0x200);
        
        private Available2020Features(long value) { _value = value; }
        long _value;
        public long getValue() {return _value;}
    }

    /**
     * Bits are sparse here, for example 0x2, 0x4 and 0x80 have no constant.
     */
    public static enum Available2021Features{
        TO_DO_PATIENT_CREATED_TASK_SECURITY_POINTS(0x01),
        UPCOMING_ORDERS(0x08),
        HP_REMOVE_FUN_ICONS(0x10),
        HOW_TO_VIDEOS(0x20),
        MO_PERSONAL_INFORMATION(0x40),
        MO_IMMUNIZATIONS(0x200),
        COVID_PDF(0x800),
        EMMI_EDUCATION(0x2000),
        COVID_REGISTRY_QUERY(0x8000),
        COVID_VACCINE_RECONCILIATION(0x40000);

        private Available2021Features(long value) {_value = value;}
        long _value;
        public long getValue() { return _value; }
    }

    /**
     * Both parse and the Parcel constructor read constants by exact name through valueOf. Renaming
     * a constant changes what server text is accepted and can break reading a parcel written under
     * the old name.
     */
    public static enum LoginResultType {
        Success,
        Failed,
        PasswordExpired,
        LoginInactive,
        LoginDeleted,
        LoginExpired,
        UnauthorizedWebsite,
        NonHomeAccess,
        ReHomeOrMergeInProgress,
        RemotelyAuthorized,
        RemoteAuthorizationFailed,
        RemoteProxyLogin,
        RemoteProxySelfLogin,
        PointerMisMatch,
        ProxyOnly,
        MaxAttemptsExceeded,
        RedirectToHome,
        LoginServerError,
        AppVersionTooLow,
        NoResponse,
        NoStatus,
        Unknown,
        NoAccess,
        ReadOnly,
        InternalError,
        NotSecure;
    }

    public boolean isPatient() {
        return isPatient;
    }


    /**
     * Leaves every field at its default until parse or the setters fill it.
     */
    public AuthenticateResponse() { }

    /**
     * Must read values in exactly the order writeToParcel writes them, since a Parcel has no field
     * names. Adding a field means adding it at the same position in both methods.
     */
    public AuthenticateResponse(Parcel in) {
        this.disabled = (HashSet<String>)in.readSerializable();
        this.enabled = (HashSet<String>)in.readSerializable();
        this.accountID = in.readString();
        this.homeURL = in.readString();
        this.name = in.readString();
        this.showTermsConditions = in.readString();
        // The stored string is the enum name written by writeToParcel, so valueOf restores the
        // same constant.
        this.status = LoginResultType.valueOf(in.readString());
        this.ticket = in.readString();
        this.ticketTimeout = in.readLong();
        this.deviceTimeout = in.readLong();
        this.available2011Features = in.readLong();
        this.available2012Features = in.readLong();
        this.available2013Features = in.readLong();
        this.available2014Features = in.readLong();
        this.available2015Features = in.readLong();
        this.available2017Features = in.readLong();
        this.available2018Features = in.readLong();
        this.available2019Features = in.readLong();
        this.available2020Features = in.readLong();
        this.available2021Features = in.readLong();
        this.setSelectedEncryptionMethod(WPTicketEncryption.TicketEncryptionMethod.valueOf(in.readString()));
        // Sized to the four booleans writeToParcel packs, in the order isPatient, isReadOnly,
        // isAdmitted, allowRxRefill.
        boolean[] booleanValues = new boolean[4];
        in.readBooleanArray(booleanValues);
        this.isPatient = booleanValues[0];
        this.isReadOnly = booleanValues[1];
        this.isAdmitted = booleanValues[2];
        this.allowRxRefill = booleanValues[3];
    }

    /**
     * Writes the two feature sets first, then strings, the status name, the ticket, the two
     * timeouts, the ten feature bitmasks, the encryption method name and a boolean array. The
     * Parcel constructor reads them back in that order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this.disabled);
        dest.writeSerializable(this.enabled);
        dest.writeString(this.accountID);
        dest.writeString(this.homeURL);
        dest.writeString(this.name);
        dest.writeString(this.showTermsConditions);
        // An enum's toString returns its name here, which is what valueOf on the reading side
        // needs.
        dest.writeString(this.status.toString());
        dest.writeString(this.ticket);
        dest.writeLong(this.ticketTimeout);
        dest.writeLong(this.deviceTimeout);
        dest.writeLong(this.available2011Features);
        dest.writeLong(this.available2012Features);
        dest.writeLong(this.available2013Features);
        dest.writeLong(this.available2014Features);
        dest.writeLong(this.available2015Features);
        dest.writeLong(this.available2017Features);
        dest.writeLong(this.available2018Features);
        dest.writeLong(this.available2019Features);
        dest.writeLong(this.available2020Features);
        dest.writeLong(this.available2021Features);
        dest.writeString(this.getSelectedEncryptionMethod().toString());
        // The order of this array must match the indexes the Parcel constructor reads.
        boolean[] booleanValues = {this.isPatient, this.isReadOnly, this.isAdmitted, this.allowRxRefill};
        dest.writeBooleanArray(booleanValues);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this creator to rebuild instances from a Parcel through the Parcel constructor.
     */
    public static Parcelable.Creator<AuthenticateResponse> CREATOR = new Parcelable.Creator<AuthenticateResponse>() {
        @Override
        public AuthenticateResponse createFromParcel(Parcel in) {
            return new AuthenticateResponse(in);
        }

        @Override
        public AuthenticateResponse[] newArray(int size) {
            return new AuthenticateResponse[size];
        }
    };

    /**
     * Reads events until WPXML.checkParseLoop reports the end of endTag. Only start tags are
     * examined, names are compared case-insensitively without namespace, and unrecognized elements
     * are skipped. Each parser.nextText call consumes the element's text and its end tag.
     */
    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        int type;
        for (type = parser.next(); WPXML.checkParseLoop(parser, type, endTag); type = parser.next())
        {
            if (type == XmlPullParser.START_TAG)
            {
                String name = WPXML.getElementNameWithoutNamespace(parser);
                if (name.equalsIgnoreCase("EnabledFeatures")) {
                    // A fresh set replaces any earlier one. The returned event type becomes the
                    // loop's current type, so the loop continues after the list parseFeatures
                    // consumed.
                    this.enabled = new HashSet<>();
                    type = this.parseFeatures(parser, type, this.enabled, "EnabledFeatures");
                }
                else if (name.equalsIgnoreCase("DisabledFeatures")) {
                    this.disabled = new HashSet<>();
                    type = this.parseFeatures(parser, type, this.disabled, "DisabledFeatures");
                }
                else if (name.equalsIgnoreCase("AllowRxRefill")) {
                    // Boolean.parseBoolean yields true only for the text "true" in any case;
                    // anything else, including empty text, gives false.
                    this.allowRxRefill = Boolean.parseBoolean(parser.nextText());
                }
                else if (name.equalsIgnoreCase("AccountID")) {
                    this.accountID = parser.nextText();
                }
                else if (name.equalsIgnoreCase("HomeURL")) {
                    this.homeURL = parser.nextText();
                }
                else if (name.equalsIgnoreCase("name")){
                    this.name = parser.nextText();
                }
                else if (name.equalsIgnoreCase("status")){
                    // Empty text maps to NoStatus, and a name with no matching constant throws in
                    // valueOf and maps to Unknown. So "Success" gives Success, "" gives NoStatus
                    // and "Bogus" gives Unknown.
                    try {
                        String kStatus = parser.nextText();
                        if (WPString.isNullOrEmpty(kStatus))
                        {
                            kStatus = "NoStatus";
                        }
                        this.status = LoginResultType.valueOf(kStatus);
                    } catch(Exception e) {
                        this.status = LoginResultType.Unknown;
                    }
                }
                else if (name.equalsIgnoreCase("ticket")){
                    this.ticket = parser.nextText();
                }
                else if (name.equalsIgnoreCase("IsPatient")){
                    this.isPatient = Boolean.parseBoolean(parser.nextText());
                }
                else if (name.equalsIgnoreCase("ShowTerms")){
                    this.showTermsConditions = parser.nextText();
                }
                else if (name.equalsIgnoreCase("DeviceTimeout")){
                    try {
                        // A value of 20 becomes 1,200,000 ms. Text that is not a whole number
                        // leaves the earlier value, which is 0 on a new object.
                        this.deviceTimeout = Long.parseLong(parser.nextText()) * 60000; //Converts minutes to milliseconds
                    } catch (NumberFormatException e) {

                    }
                }
                else if (name.equalsIgnoreCase("TicketTimeout")){
                    try {
                        // Same conversion as DeviceTimeout: 30 minutes becomes 1,800,000 ms, and
                        // bad text keeps the earlier value.
                        this.ticketTimeout = Long.parseLong(parser.nextText()) * 60000;
                    } catch (NumberFormatException e) {

                    }
                }
                else if (name.equalsIgnoreCase("ReadOnlyServer")){
                    try {
                        // Any failure while reading the text falls back to not read-only.
                        this.setReadOnly(Boolean.parseBoolean(parser.nextText()));
                    } catch(Exception e) {
                        this.setReadOnly(false);
                    }
                }
                else if (name.equalsIgnoreCase("IsAdmitted")){
                    this.isAdmitted = Boolean.parseBoolean(parser.nextText());
                }
                else if (name.equalsIgnoreCase("Available2011Features")){
                    // Each feature group arrives as a decimal long, and Long.parseLong fails on
                    // empty or non-numeric text. The value is kept as-is, so 20 sets the 0x4 and
                    // 0x10 bits.
                    this.setAvailable2011Features(Long.parseLong(parser.nextText()));
                }
                else if (name.equalsIgnoreCase("Available2012Features")){
                    this.setAvailable2012Features(Long.parseLong(parser.nextText()));
                }
                else if (name.equalsIgnoreCase("Available2013Features")){
                    this.setAvailable2013Features(Long.parseLong(parser.nextText()));
                }
                else if (name.equalsIgnoreCase("Available2014Features")){
                    this.setAvailable2014Features(Long.parseLong(parser.nextText()));
                }
                else if (name.equalsIgnoreCase("Available2015Features")){
                    this.setAvailable2015Features(Long.parseLong(parser.nextText()));
                }
                else if (name.equalsIgnoreCase("Available2017Features")){
                    this.setAvailable2017Features(Long.parseLong(parser.nextText()));
                }
                else if (name.equalsIgnoreCase("Available2018Features")){
                    this.setAvailable2018Features(Long.parseLong(parser.nextText()));
                }
                else if (name.equalsIgnoreCase("Available2019Features")) {
                    this.setAvailable2019Features(Long.parseLong(parser.nextText()));
                }
                else if (name.equalsIgnoreCase("Available2020Features")) {
                    this.setAvailable2020Features(Long.parseLong(parser.nextText()));
                }
                else if (name.equalsIgnoreCase("Available2021Features")) {
                    this.setAvailable2021Features(Long.parseLong(parser.nextText()));
                }
                else if (name.equalsIgnoreCase("TwoFactorAllowedDestinations")) {
                    this.twoFactorAllowedDestinations = parser.nextText();
                }
                // The status may arrive either as a number or as the enum name
                else if (name.equalsIgnoreCase("TwoFactorStatus")) {
                    String tfaStatus = parser.nextText();
                    try {
                        // "1" parses to 1 and gives CodeSent. Non-numeric text such as
                        // "MustChoose" is looked up by constant name instead, and a numeric code
                        // with no constant gives Unknown.
                        this.twoFactorStatus = TFALoginStatus.getEnum(Integer.parseInt(tfaStatus));
                    } catch (NumberFormatException e) {
                        this.twoFactorStatus = TFALoginStatus.valueOf(tfaStatus);
                    }
                }
                else if (name.equalsIgnoreCase("AllowTrustedDevices")) {
                    this.allowTrustedDevices = Boolean.parseBoolean(parser.nextText());
                }
                else if (name.equalsIgnoreCase("Method")) {
                    // Empty text is treated as 0 before TicketEncryptionMethod.parse. If reading
                    // or parsing throws, the previously selected method stays in place.
                    try {
                        String encryption = parser.nextText();
                        if (WPString.isNullOrEmpty(encryption)){ encryption = "0"; }
                        this.setSelectedEncryptionMethod(WPTicketEncryption.TicketEncryptionMethod.parse(Integer.parseInt(encryption)));
                    } catch (Exception e) { }
                }
            }
        }
    }

    /**
     * Replaces the stored ticket with the output of WPTicketEncryption.Encrypt using the selected
     * method, so the method should be set first. Each call encrypts whatever ticket is stored at
     * that moment.
     */
    public void encryptTicket() {
        setTicket(WPTicketEncryption.Encrypt(getTicket(), getSelectedEncryptionMethod()));
    }


    /**
     * Delegates to WPXML.parseStringArray, which adds each list entry to set. It returns the
     * parser event type where reading stopped, so the caller's loop stays in step.
     */
    private int parseFeatures(XmlPullParser parser, int type, Set<String> set, String endTag) throws XmlPullParserException, IOException {
        return WPXML.parseStringArray(parser, type, set, endTag);
    }

    /**
     * Builds an XML-shaped string from a subset of fields by concatenation. It iterates both
     * feature sets, so both must be non-null before it is called.
     */
    @Override
    public String toString() {
        String returnValue = "<AuthenticateResponse><AccountID>" + this.accountID + "</AccountID><FeatureInformation><DisabledFeatures>";
        for (String s : disabled) {
            returnValue += "<string>" + s + "</string>";
        }
        returnValue += "</DisabledFeatures><EnabledFeatures>";
        for (String s : enabled) {
            returnValue += "<string>" + s + "</string>";
        }
        returnValue += "</EnabledFeatures><AllowRxRefill>" + allowRxRefill + "</AllowRxRefill></FeatureInformation><HomeURL>" + homeURL + "</HomeURL><IsPatient>" + java.lang.Boolean.toString(isPatient) + "</IsPatient>";
        returnValue += "<Name>" + name + "</Name><Status>" + status + "</Status><Ticket>" + ticket + "</Ticket><TicketTimeout>" + ticketTimeout + "</TicketTimeout><DeviceTimeout>" + deviceTimeout + "</DeviceTimeout>" + "<IsAdmitted>" + java.lang.Boolean.toString(isAdmitted) + "</IsAdmitted></AuthenticateResponse>";
        return returnValue;
    }


    /**
     * Returns an empty string rather than null when no account id has been parsed or set.
     */
    public String getAccountId() {
        return (accountID == null ? "" : accountID);
    }

    /**
     * Returns the stored set itself, so a caller's changes alter this object; it is null if never
     * parsed or set.
     */
    public Set<String> getDisabled() {
        return disabled;
    }

    public Set<String> getEnabled() {
        return enabled;
    }

    public String getHomeURL() {
        return homeURL;
    }

    public String getName() {
        return name;
    }

    public LoginResultType getStatus() {
        return status;
    }

    public String getTicket() {
        return ticket;
    }

    /**
     * Milliseconds, since parse converts the minute value on input.
     */
    public long getTicketTimeout() {
        return ticketTimeout;
    }

    /**
     * Milliseconds, converted from minutes in parse.
     */
    public long getDeviceTimeout() {
        return deviceTimeout;
    }

    public boolean isReadOnly() {
        return isReadOnly;
    }

    public String getShowTermsConditions() {
        return showTermsConditions;
    }

    public boolean isAdmitted() {
        return isAdmitted;
    }

    public boolean isAllowRxRefill() {
        return allowRxRefill;
    }

    /**
     * Raw bitmask for this group, 0 if the response had no such element.
     */
    public long getAvailable2011Features() {
        return available2011Features;
    }

    private void setAvailable2011Features(long available2011Features) {
        this.available2011Features = available2011Features;
    }

    public long getAvailable2012Features() {
        return available2012Features;
    }

    private void setAvailable2012Features(long available2012Features) {
        this.available2012Features = available2012Features;
    }

    //2013
    public long getAvailable2013Features() {
        return available2013Features;
    }

    private void setAvailable2013Features(long available2013Features) {
        this.available2013Features = available2013Features;
    }

    //2014
    public long getAvailable2014Features() {
        return available2014Features;
    }

    private void setAvailable2014Features(long value) {
        this.available2014Features = value;
    }

    //2015
    public long getAvailable2015Features() {
        return available2015Features;
    }

    private void setAvailable2015Features(long value) {
        this.available2015Features = value;
    }

    //2017
    public long getAvailable2017Features() {
        return available2017Features;
    }

    private void setAvailable2017Features(long value) {
        this.available2017Features = value;
    }

    //2018
    public long getAvailable2018Features() {
        return available2018Features;
    }

    private void setAvailable2018Features(long value) {
        this.available2018Features = value;
    }

    //2019
    public long getAvailable2019Features() {
        return available2019Features;
    }

    // 2020
    public long getAvailable2020Features() { return available2020Features; }

    // 2021
    public long getAvailable2021Features() { return available2021Features; }

    private void setAvailable2019Features(long value) {
        this.available2019Features = value;
    }

    private void setAvailable2020Features(long value) {
        this.available2020Features = value;
    }

    private void setAvailable2021Features(long value) {
        this.available2021Features = value;
    }

    /**
     * Gets the encryption method that was selected while authenticating.
     */
    public WPTicketEncryption.TicketEncryptionMethod getSelectedEncryptionMethod() {
        return selectedEncryptionMethod;
    }

    /**
     * Kept exactly as the server's text; parse does not split or interpret it.
     */
    public String getTwoFactorAllowedDestinations() { return twoFactorAllowedDestinations; }

    /**
     * Null if the response had no TwoFactorStatus element.
     */
    public TFALoginStatus TwoFactorStatus() { return twoFactorStatus; }

    /**
     * False unless the response's AllowTrustedDevices text is "true" in any case.
     */
    public boolean allowTrustedDevices() { return allowTrustedDevices; }

    public void setAllowRxRefill(boolean allowRxRefill) {
        this.allowRxRefill = allowRxRefill;
    }

    /**
     * Must receive a non-null method before writeToParcel or encryptTicket runs, since both use
     * it.
     */
    public void setSelectedEncryptionMethod(WPTicketEncryption.TicketEncryptionMethod selectedEncryptionMethod_) {
        selectedEncryptionMethod = selectedEncryptionMethod_;
    }

    public void setAdmitted(boolean admitted) {
        isAdmitted = admitted;
    }

    public void setHomeURL(String homeURL_) {
        homeURL = homeURL_;
    }

    public void setTicket(String ticket_) {
        ticket = ticket_;
    }

    public void setStatus(LoginResultType status_) {
        status = status_;
    }

    public void setName(String name_) {
        name = name_;
    }

    public void setAccountID(String accountID_) {
        accountID = accountID_;
    }

    /**
     * parse also calls this with false when the ReadOnlyServer text cannot be read.
     */
    public void setReadOnly(boolean readOnly_) {
        isReadOnly = readOnly_;
    }

    /**
     * Takes the set as given, without copying it.
     */
    public void setDisabled(HashSet<String> disabled_) {
        disabled = disabled_;
    }

    public void setEnabled(HashSet<String> enabled_) {
        enabled = enabled_;
    }
}
