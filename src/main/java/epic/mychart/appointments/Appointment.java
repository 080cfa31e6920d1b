package epic.mychart.appointments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import epic.mychart.android.library.R;
import epic.mychart.customobjects.StringBox;
import epic.mychart.customobjects.WPCategory;
import epic.mychart.customobjects.WPParcelable;
import epic.mychart.general.AuthenticateResponse;
import epic.mychart.messages.HistoryQuestionnaire;
import epic.mychart.sharedmodel.OrganizationInfo;
import epic.mychart.sharedmodel.Questionnaire;
import epic.mychart.sharedmodel.WPDepartment;
import epic.mychart.sharedmodel.WPProvider;
import epic.mychart.utilities.Session;
import epic.mychart.utilities.WPAsyncTask;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPUtil;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.lanvedor.myhealth.SHCApplication;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Representation of a single appointment
 */
public class Appointment implements WPParcelable
{
    //
    // Public enumerated data types
    //

    /**
     * Reasons for which a video visit cannot be joined
     */
    public enum CannotJoinVideoReason
    {
        None(0),
        OutsideWindow(1),
        ECheckinRequired(2),
        ConferenceFull(3),
        Unknown(-1);

        private int value;

        CannotJoinVideoReason(int value)
        {
            this.value = value;
        }

        /**
         * Maps integer codes from the server and from parcels. Any unlisted code, including -1,
         * becomes Unknown. This overloads the enum's built-in valueOf(String), which looks up by
         * constant name instead.
         */
        public static CannotJoinVideoReason valueOf(int val)
        {
            switch (val)
            {
                case 0:
                    return None;
                case 1:
                    return OutsideWindow;
                case 2:
                    return ECheckinRequired;
                case 3:
                    return ConferenceFull;
                default:
                    return Unknown;
            }
        }

        public int getValue()
        {
            return value;
        }
    }

    public enum VisitKind
    {
        INPERSON, VIDEO, PHONE, GENERAL
    }

    public enum ECheckInStatus
    {
        Unknown(-1),
        NotOffered(1),
        NotYetAvailable(2),
        NotStarted(3),
        InProgress(4),
        Completed(5),
        NotNeeded(6);

        private int value;

        ECheckInStatus(int value)
        {
            this.value = value;
        }

        /**
         * There is no code 0. Zero and any other unlisted code map to Unknown (-1).
         */
        public static ECheckInStatus valueOf(int val)
        {
            switch (val)
            {
                case 1:
                    return NotOffered;
                case 2:
                    return NotYetAvailable;
                case 3:
                    return NotStarted;
                case 4:
                    return InProgress;
                case 5:
                    return Completed;
                case 6:
                    return NotNeeded;
                default:
                    return Unknown;
            }
        }

        public int getValue()
        {
            return value;
        }
    }

    public enum VisitCategory
    {
        Unknown(0),
        UpcomingAppointment(1),
        UpcomingSurgery(2),
        PastAppointment(3),
        PastAdmission(4),
        PastED(5),
        PastSurgery(6),
        UpcomingAdmission(7),
        UpcomingLD(8),
        UpcomingED(9);

        private int _value;

        VisitCategory(int value)
        {
            _value = value;
        }

        /**
         * Converts an integer representation of {@link VisitCategory} into the enum constant
         *
         * @param val
         *         the integer representation of {@code VisitCategory}
         *
         * @return the enum {@link VisitCategory} constant that 'val' corresponds to
         */
        public static VisitCategory valueOf(int val)
        {
            // Unmatched codes become Unknown, whose own code is 0.
            for (VisitCategory category : VisitCategory.values())
            {
                if (category._value == val)
                {
                    return category;
                }
            }
            return VisitCategory.Unknown;
        }

        public int getValue()
        {
            return _value;
        }
    }

    public enum AvsType
    {
        Unknown(0),
        Native(1),
        MobileOptimized(2),
        SinglePDF(3),
        MultiplePDFs(4);

        private int _value;

        AvsType(int value)
        {
            _value = value;
        }

        /**
         * Converts an integer representation of {@link AvsType} into the enum constant
         *
         * @param val
         *         the integer representation of {@code AvsType}
         *
         * @return the enum {@link AvsType} constant that 'val' corresponds to
         */
        public static AvsType valueOf(int val)
        {
            // Unmatched codes become Unknown, whose own code is 0.
            for (AvsType type : AvsType.values())
            {
                if (type._value == val)
                {
                    return type;
                }
            }
            return AvsType.Unknown;
        }

        public int getValue()
        {
            return _value;
        }
    }

    public enum AppointmentConfirmStatus
    {
        Unconfirmed(0),
        Confirmed(1),
        CannotBeConfirmed(2);

        /**
         * The code passed to each constant is not stored. Server text is converted by getEnum, and
         * parcels carry the constant name.
         */
        AppointmentConfirmStatus(int value)
        {
        }

        public static AppointmentConfirmStatus getEnum(String s)
        {
            // Null, empty and "0" all mean Unconfirmed. Any other unrecognised text returns null
            // rather than a constant.
            if (WPString.isNullOrEmpty(s) || s.equals("0"))
            {
                return Unconfirmed;
            }
            else if (s.equals("1"))
            {
                return Confirmed;
            }
            else if (s.equals("2"))
            {
                return CannotBeConfirmed;
            }
            else
            {
                return null;
            }
        }
    }

    //
    // Private fields
    //

    private final List<Appointment> componentAppointments = new ArrayList<Appointment>(0);
    private final WPCategory visitType;
    private final ArrayList<WPProvider> providers = new ArrayList<WPProvider>(1);
    private final ArrayList<HistoryQuestionnaire> historyQuests = new ArrayList<HistoryQuestionnaire>(0);
    private final ArrayList<Questionnaire> questionnaires = new ArrayList<Questionnaire>(0);
    private boolean moAVS;

    private String dat;
    private String CSN;
    private String apptStatus;
    private boolean cancelRequestAllowed;
    private boolean cancelDirectAllowed;
    private AppointmentConfirmStatus confirmStatus;
    private Copay copay;

    /**
     * When the appointment started
     */
    private Date date;

    /**
     * When the appointment ended
     */
    private Date dischargeDate;

    private String patientInstruction;
    private boolean hasPDFSnapshot;
    private boolean isClinicalInformationAvailable;
    private boolean isClinicalNoteAvailable;
    private boolean isEDVisit;
    private boolean isSurgery;
    private boolean isTimeNull;
    private WPProvider provider = new WPProvider();
    private WPDepartment primaryDepartment;
    private boolean isTelemedicine;
    private boolean _onDemandVideoVisit;
    private String deptTimeZone;
    private WaitListEntry waitListEntry;
    private String surgeryTimeOfDay;

    private boolean _pvgAvailable;

    private int _fdiID;
    private int _waitRoomFdiID;
    private boolean _notViewed;

    /**
     * The current status of Epic's eCheckin
     */
    private ECheckInStatus eCheckInStatus = ECheckInStatus.Unknown;

    /**
     * The time the patient arrived at the front desk according to the check in system
     */
    private Date arrivalDateTime;

    /**
     * Two dimensional barcode corresponding to this appointment
     */
    private byte[] barcodeBytes = null;

    /**
     * The barcode key corresponding to this appointment
     */
    private String barcodeKey;

    // Indicates whether additional steps are required before the appointment
    private boolean additionalStepsRequired;

    // Indicates whether this appointment can be rescheduled in (not through a cancel and re-book)
    private boolean canReschedule;

    // Indicates whether the appointment (video visit) will be joinable
    private boolean _canJoinVideoVisit;

    // Indicates whether the time of the appointment has not been determined yet
    private boolean isTimeTBD;

    // Indicates whether the appointment can be added to the wait list
    private boolean isAddableToWaitList;

    // Indicates whether the appointment is currently on the wait list
    private boolean isOnWaitList;

    // Indicates whether the appointment duration may be displayed
    private boolean isDurationDisplayable;

    // Indicates whether the appointment (video visit) was cancelled
    private boolean _canceled;

    // Indicates whether the appointment (video visit) was marked no show
    private boolean _noShow;

    // Indicates whether the appointment (video visit) patient left provider without seen
    private boolean _leftWithoutSeen;

    // Describes why the patient cannot join a video visit.
    private CannotJoinVideoReason cannotJoinReason = CannotJoinVideoReason.Unknown;

    /**
     * The number of minutes the appointment should last.
     */
    private int durationMinutes;

    /**
     * The reason why the start time of the appointment was early
     */
    private String earlyArrivalReason;

    /**
     * The number of minutes the appointment was early
     */
    private int earlyStartDuration;

    /**
     * Cached time zone of the appointment
     */
    private TimeZone tz;

    // The primary organization of the appointment.
    private OrganizationInfo orgInfo = new OrganizationInfo();

    // Organizations of the appointment; the first entry is the primary one.
    private List<OrganizationInfo> orgInfoList = new ArrayList<OrganizationInfo>();

    private boolean isCancelRequestSent;

    // Set when an expired wait list offer message should be shown for this appointment.
    private boolean showExpiredOfferMessage = false;

    private boolean _fullyLoaded;

    // Stores the visit category associated with this appointment, i.e. "Past Appointment"
    private VisitCategory visitCategory = VisitCategory.Unknown;

    private boolean _isInHomeVisit;

    private AppointmentLocation location = new AppointmentLocation();

    // Collection of the surgical cases associated with this appointment.
    private List<SurgicalCase> cases = new ArrayList<>();

    // Name of the primary procedure (usually the first one) associated with the appointment.
    private String primaryProcedureName;

    // Count of procedures associated with the appointment (usually in the case of surgeries)
    private int procedureCount;

    // Indicates whether the appointment has any unviewed notes available in MoAVS
    private boolean avsHasUnviewedNotes = false;

    // Stores the AVS type associated with this appointment, i.e. "Mobile Optimized"
    private AvsType avsType = AvsType.Unknown;

    private boolean _isEVisit;

    private boolean _isDXRAppointment;

    private String _instant;

    //
    // Constructors
    //

    public Appointment()
    {
        visitType = new WPCategory();
    }

    //
    // Public methods
    //

    void setVisitType(XmlPullParser xpp) throws XmlPullParserException, IOException
    {
        // Elements in the MyChart_2014_Service namespace carry a structured category. In any other
        // namespace, the element text is taken as the name.
        if (xpp.getNamespace().equalsIgnoreCase(WPXML.getEpicNamespace(WPAsyncTask.Namespace.MyChart_2014_Service)))
        {
            // New format
            visitType.parse(xpp, "VisitType");
        }
        else
        {
            visitType.setName(xpp.nextText());
        }
    }

    public String getVisitTypeName()
    {
        return getVisitTypeName(SHCApplication.getContext());
    }

    public String getVisitTypeName(Context context)
    {
        return getVisitTypeNameStringInfo().getString(context);
    }

    /**
     * Returns information about an appointment's visit type.
     *
     * @return a ~:StringBox: that returns the appropriate text corresponding to the object's state.
     */
    public StringBox getVisitTypeNameStringInfo()
    {
        // Category-specific titles take precedence over the parsed visit type name. Other
        // categories use the name, then component titles, then a default.
        switch (getVisitCategory())
        {
            case UpcomingAdmission:
                // getProcedureCount may fill primaryProcedureName from the cases, so it has to run
                // before the name is checked below.
                int procedureCount = getProcedureCount();
                switch (procedureCount)
                {
                    case 0:
                        return new StringBox.StringResourceBox(R.string.wp_appointment_type_hospital_visit);
                    case 1:
                        // With exactly one procedure, a blank name falls back to the generic
                        // hospital-visit title.
                        return WPString.isNullOrWhiteSpace(primaryProcedureName) ?
                                new StringBox.StringResourceBox(R.string.wp_appointment_type_hospital_visit) :
                                new StringBox.ConcreteStringBox(primaryProcedureName);
                    default:
                        return new StringBox.StringResourceBox(R.string.wp_appointment_type_upcoming_procedures);
                }
            case UpcomingLD:
                return new StringBox.StringResourceBox(R.string.wp_appointment_type_upcoming_delivery);
            case PastAdmission:
                // Admissions are always titled as a hospital visit.
                return getVisitTitleInfoForAdmissions();
            default:
                if (WPString.isNullOrWhiteSpace(visitType.getName()))
                {
                    final int componentVisitCount = getComponentAppointments().size();
                    if (isCompositeAppointment() && componentVisitCount > 0)
                    {
                        if (componentVisitCount == 1)
                        {
                            // A single component supplies its own title, resolved recursively.
                            return getComponentAppointments().get(0).getVisitTypeNameStringInfo();
                        }
                        else
                        {
                            // The component count is fixed now, but component names are looked up
                            // only when the box is resolved with a context. Two components show
                            // both names. More than two show the first name plus the number of
                            // others; four components give the first name and "3".
                            return new StringBox.GeneratedStringBox(new StringBox.GeneratedStringBox.IStringGenerator()
                            {
                                @Override
                                public String generateString(final Context context)
                                {
                                    final String firstComponentVisitName = getComponentAppointments().get(0).getVisitTypeName(context);
                                    if (componentVisitCount == 2)
                                    {
                                        final String secondComponentVisitName = getComponentAppointments().get(1).getVisitTypeName(context);
                                        return context.getString(R.string.wp_appointment_panel_visit_title_two_component_appointments, firstComponentVisitName, secondComponentVisitName);
                                    }
                                    else
                                    {
                                        return context.getString(R.string.wp_appointment_panel_visit_title_more_than_two_component_appointments, firstComponentVisitName, Integer.toString(componentVisitCount - 1));
                                    }
                                }
                            });
                        }
                    }
                    else
                    {
                        return new StringBox.StringResourceBox(R.string.wp_appointment_visit_default_name);
                    }
                }
                else
                {
                    return new StringBox.ConcreteStringBox(visitType.getName());
                }
        }
    }

    /**
     * Returns the hospital visit title as a placeholder
     */
    public StringBox getVisitTitleInfoForAdmissions()
    {
        return new StringBox.StringResourceBox(R.string.wp_appointment_type_hospital_visit);
    }

    /**
     * Gathers and returns the provider. Falls back to the first provider in the list when panel
     * appointments are not available.
     */
    public WPProvider getProvider()
    {
        // The field starts as an empty WPProvider, so this fallback applies only after it has
        // become null, as when a parcel carried none. It also requires the panel-appointments
        // feature to be off and the list to be non-empty. The chosen provider is cached in the
        // field.
        if (provider == null
                && !Session.isFeatureAvailable2019(AuthenticateResponse.Available2019Features.PANEL_APPOINTMENTS)
                && providers.size() > 0)
        {
            provider = providers.get(0);
        }

        return provider;
    }

    /**
     * Get the primary department associated with the appointment
     */
    public WPDepartment getPrimaryDepartment()
    {
        if (primaryDepartment == null
                && !Session.isFeatureAvailable2019(AuthenticateResponse.Available2019Features.PANEL_APPOINTMENTS))
        {
            // Reads the provider field directly rather than getProvider(), so the providers-list
            // fallback is not applied here. The result is cached, so a later provider change does
            // not update it.
            primaryDepartment = provider == null ? null : provider.getDepartment();
        }

        return primaryDepartment;
    }

    /**
     * Returns whether the appointment is a surgery related appointment.
     * Falls back to the parsed surgery flag when the visit category is unknown.
     */
    public boolean isSurgery()
    {
        // Once a category is known, only UpcomingSurgery counts; PastSurgery returns false here.
        if (visitCategory == VisitCategory.Unknown)
        {
            return isSurgery;
        }
        return visitCategory == VisitCategory.UpcomingSurgery;
    }

    // Returns a string describing med-prep instructions for the appointment
    public String getPatientInstruction()
    {
        // For upcoming admissions with cases, the per-case instructions replace the parsed
        // instruction entirely. Each non-empty case contributes one line. If every case is empty,
        // the result is an empty string rather than the parsed value.
        if (visitCategory == VisitCategory.UpcomingAdmission && cases != null && cases.size() > 0)
        {
            List<String> combinedInstructions = new ArrayList<>();

            // Concatenate instructions when multiple cases exist
            for (SurgicalCase sc : cases)
            {
                final String plainPatientInstructions = sc.getPlainPatientInstructions();
                if (!WPString.isNullOrEmpty(plainPatientInstructions))
                {
                    combinedInstructions.add(plainPatientInstructions);
                }
            }

            return TextUtils.join("\n", combinedInstructions);
        }
        return patientInstruction;
    }

    /**
     * Returns the cases associated with this appointment (usually occurring with surgeries)
     * @return List of Surgical Cases, never null
     */
    public List<SurgicalCase> getCases()
    {
        // Replaces a null list, so callers and getProcedureCount can iterate without checks.
        if (cases == null)
        {
            cases = new ArrayList<>();
        }
        return cases;
    }

    /**
     * Returns the total number of procedures in this appointment
     * @return Number of procedures
     */
    public int getProcedureCount()
    {
        // Get the procedure count from the server.  If the server cannot determine the
        // count, it will not be populated and we will need to compute it instead.
        if (this.procedureCount > 0)
        {
            // A server count of zero or less is treated as absent and falls through to counting
            // the cases.
            return this.procedureCount;
        }

        // Compute the procedure count.
        if (!getCases().isEmpty())
        {
            // Sums procedures over all cases. primaryProcedureName is set only when the first case
            // with procedures has exactly one. Cases [A] and [B, C] give 3 with name A; cases [A,
            // B] give 2 and leave the name unchanged.
            int count = 0;
            // The loop iterates the field directly, relying on getCases() above having replaced a
            // null list.
            for (SurgicalCase surgicalCase : cases)
            {
                List<SurgicalProcedure> procedures = surgicalCase.getProcedures();
                if (procedures != null)
                {
                    count += procedures.size();
                    if (count == 1 && procedures.size() == 1)
                    {
                        primaryProcedureName = procedures.get(0).getName();
                    }
                }
            }
            return count;
        }
        return 0;
    }

    //
    // Public interface overrides
    //

    @Override
    public void parse(XmlPullParser xpp, String endTag) throws XmlPullParserException, IOException
    {
        // Reads events until WPXML.checkParseLoop reports the end tag. Tag names are compared
        // without namespace and case-insensitively. Unrecognised tags are skipped over event by
        // event.
        int eventType = xpp.next();

        // Parse the xml for each tag until we get to the ending tag
        while (WPXML.checkParseLoop(xpp, eventType, endTag))
        {
            // Start parsing just as we get to the beginning of the tag
            if (eventType == XmlPullParser.START_TAG)
            {
                String tagName = WPXML.getElementNameWithoutNamespace(xpp);

                /*
                If the appointment is a composite then we'll receive some component appointments.
                */
                if (tagName.equalsIgnoreCase("componentappointments"))
                {
                    componentAppointments.clear();
                    // Components are parsed recursively as full Appointment objects. A later
                    // ComponentAppointments or DetailedComponentAppointments element replaces the
                    // earlier list rather than merging with it.
                    componentAppointments.addAll(WPXML.parseList(xpp, "Appointment", "ComponentAppointments", Appointment.class).getObjectList());
                }
                // Detailed form of the component appointments
                else if (tagName.equalsIgnoreCase("detailedcomponentappointments"))
                {
                    componentAppointments.clear();
                    componentAppointments.addAll(WPXML.parseList(xpp, "DetailedAppointment", "DetailedComponentAppointments", Appointment.class).getObjectList());
                }
                else if (tagName.equalsIgnoreCase("CSN"))
                {
                    setCSN(xpp.nextText());
                }
                else if (tagName.equalsIgnoreCase("CancelDirectAllowed"))
                {
                    /*
                    Indicates whether the patient is allowed to directly cancel the appointment.
                    */
                    setCancelDirectAllowed(Boolean.valueOf(xpp.nextText()));
                }
                else if (tagName.equalsIgnoreCase("CancelRequestAllowed"))
                {
                    // Boolean.valueOf gives true only for "true" in any letter case. Any other
                    // text, including empty, is false.
                    setCancelRequestAllowed(Boolean.valueOf(xpp.nextText()));
                }
                else if (tagName.equalsIgnoreCase("CancelRequestSent"))
                {
                    setIsCancelRequestSent(Boolean.valueOf(xpp.nextText()));
                }
                else if (tagName.equalsIgnoreCase("ConfirmStatus"))
                {
                    setConfirmStatus(AppointmentConfirmStatus.getEnum(xpp.nextText()));
                }
                else if (tagName.equalsIgnoreCase("Copay"))
                {
                    // A nil Copay leaves any earlier copay in place, which is null on a new
                    // object.
                    if (!WPXML.isNilObject(xpp))
                    {
                        Copay c = new Copay();
                        c.parse(xpp, "Copay");
                        copay = c;
                    }
                    // Ignore the copay if it was nil.
                }
                else if (tagName.equalsIgnoreCase("Dat"))
                {
                    setDat(xpp.nextText());
                }
                //this is the date and time of an appointment
                else if (tagName.equalsIgnoreCase("Date"))
                {
                    // Date, and DateTime (ISO 8601) below, both set the start date. Whichever
                    // appears later in the document wins.
                    setDate(WPDate.StringToDate(xpp.nextText()));
                }
                else if (tagName.equalsIgnoreCase("DischargeDateIso"))
                {
                    setDischargeDate(WPDate.StringToDate(xpp.nextText()));
                }
                // ISO 8601 date and time of the appointment
                else if (tagName.equalsIgnoreCase("DateTime"))
                {
                    setDate(WPDate.StringToDate(xpp.nextText(), WPDate.DateFormatType.ISO_8601));
                }
                else if (tagName.equalsIgnoreCase("hasPDFSnapshot"))
                {
                    hasPDFSnapshot(Boolean.valueOf(xpp.nextText()));
                }
                else if (tagName.equalsIgnoreCase("IsClinicalInformationAvailable"))
                {
                    setIsClinicalInformationAvailable(Boolean.valueOf(xpp.nextText()));
                }
                else if (tagName.equalsIgnoreCase("IsClinicalNoteAvailable"))
                {
                    setIsClinicalNoteAvailable(Boolean.valueOf(xpp.nextText()));
                }
                else if (tagName.equalsIgnoreCase("IsEDVisit"))
                {
                    setIsEDVisit(Boolean.valueOf(xpp.nextText()));
                }
                else if (tagName.equalsIgnoreCase("IsSurgery"))
                {
                    setIsSurgery(Boolean.valueOf(xpp.nextText()));
                }
                else if (tagName.equalsIgnoreCase("IsTimeNull"))
                {
                    setIsTimeNull(Boolean.valueOf(xpp.nextText()));
                }
                else if (tagName.equalsIgnoreCase("PatientInstruction"))
                {
                    /*
                    A string of textual information for the patient in preparation for the appointment.
                     */
                    setPatientInstruction(WPString.fixNewLines(xpp.nextText()));
                }
                else if (tagName.equalsIgnoreCase("HtmlPatientInstructions"))
                {
                    setHtmlPatientInstruction(xpp.nextText());
                }
                else if (tagName.equalsIgnoreCase("PrimaryDepartment"))
                {
                    WPDepartment WPDepartment = new WPDepartment();
                    WPDepartment.parse(xpp, "PrimaryDepartment");
                    primaryDepartment = WPDepartment;
                }
                else if (tagName.equalsIgnoreCase("PrimaryProvider"))
                {
                    WPProvider WPProvider = new WPProvider();
                    WPProvider.parse(xpp, "PrimaryProvider");
                    setProvider(WPProvider);
                }
                else if (tagName.equalsIgnoreCase("Provider"))
                {
                    WPProvider WPProvider = new WPProvider();
                    WPProvider.parse(xpp, "Provider");

                    // A single Provider element becomes both the primary provider and the only
                    // entry in the providers list.
                    setProvider(WPProvider);
                    providers.clear();
                    providers.add(WPProvider);
                }
                else if (tagName.equalsIgnoreCase("Providers"))
                {
                    providers.clear();
                    providers.addAll(WPXML.parseList(xpp, "Provider", "Providers", WPProvider.class).getObjectList());
                    // An empty Providers element still leaves one placeholder provider in the
                    // list.
                    if (providers.size() == 0)
                    {
                        providers.add(new WPProvider());
                    }
                }
                else if (tagName.equalsIgnoreCase("SurgeryTimeOfDay"))
                {
                    setSurgeryTimeOfDay(xpp.nextText());
                }
                // The type of visit (ie: Chest X-Ray)
                else if (tagName.equalsIgnoreCase("VisitType"))
                {
                    setVisitType(xpp);
                }
                else if (tagName.equalsIgnoreCase("IsTelemedicine"))
                {
                    isTelemedicine = Boolean.valueOf(xpp.nextText());
                }
                else if (tagName.equalsIgnoreCase("IsOnDemand"))
                {
                    _onDemandVideoVisit = Boolean.valueOf(xpp.nextText());
                }
                else if (tagName.equalsIgnoreCase("fdiid"))
                {
                    try
                    {
                        // A non-numeric ID records 0 instead of aborting the parse. The other
                        // integer tags wrapped in try/catch behave the same way.
                        _fdiID = Integer.valueOf(xpp.nextText());
                    }
                    catch (NumberFormatException e)
                    {
                        _fdiID = 0;
                    }
                }
                else if (tagName.equalsIgnoreCase("waitingroomfdiid"))
                {
                    try
                    {
                        _waitRoomFdiID = Integer.valueOf(xpp.nextText());
                    }
                    catch (NumberFormatException e)
                    {
                        _waitRoomFdiID = 0;
                    }
                }
                // A non-nil evisit element marks the appointment as an E-Visit
                else if (tagName.equalsIgnoreCase("evisit"))
                {
                    // A non-nil element only ever sets the flag; nothing in parse clears it.
                    if (!WPXML.isNilObject(xpp))
                    {
                        _isEVisit = true;
                    }
                }
                else if (tagName.equalsIgnoreCase("DeptTimeZone"))
                {
                    setDeptTimeZone(xpp.nextText());
                }
                else if (tagName.equalsIgnoreCase("CanJoinVideoVisit"))
                {
                    _canJoinVideoVisit = Boolean.valueOf(xpp.nextText());
                }
                else if (tagName.equalsIgnoreCase("IsTimeTBD"))
                {
                    isTimeTBD = Boolean.valueOf(xpp.nextText());
                }
                else if (tagName.equalsIgnoreCase("CanAddToWaitList"))
                {
                    isAddableToWaitList = Boolean.valueOf(xpp.nextText());
                }
                else if (tagName.equalsIgnoreCase("BarcodeKey"))
                {
                    barcodeKey = xpp.nextText();
                }
                // The current status of the check in process of an appointment
                else if (tagName.equalsIgnoreCase("ECheckInStatus"))
                {
                    try
                    {
                        // Numbers with no matching status map to Unknown, as do non-numeric values
                        // through the catch.
                        eCheckInStatus = ECheckInStatus.valueOf(Integer.valueOf(xpp.nextText()));
                    }
                    catch (NumberFormatException e)
                    {
                        eCheckInStatus = ECheckInStatus.Unknown;
                    }
                }
                // The time the patient arrived at the front desk according to the check in system
                else if (tagName.equalsIgnoreCase("ArrivalDateTime"))
                {
                    arrivalDateTime = WPDate.StringToDate(xpp.nextText(), WPDate.DateFormatType.ISO_8601);
                }
                // A two dimensional barcode corresponding to this appointment
                else if (tagName.equalsIgnoreCase("Barcode"))
                {
                    barcodeBytes = WPUtil.decodeBase64String(xpp.nextText());
                }
                else if (tagName.equalsIgnoreCase("CanDisplayDuration"))
                {
                    /*
                     * Determines whether the duration of the appointment can be displayed. If this is
                     * false, the client should not display any information regarding the length of a
                     * visit.
                     */
                    isDurationDisplayable = Boolean.valueOf(xpp.nextText());
                }
                else if (tagName.equalsIgnoreCase("DurationMinutes") || tagName.equalsIgnoreCase("Duration"))
                {
                    /*
                     * The duration of the appointment, parsed from either the "DurationMinutes" or
                     * the "Duration" tag.
                     */
                    try
                    {
                        durationMinutes = Integer.valueOf(xpp.nextText());
                    }
                    catch (NumberFormatException e)
                    {
                        durationMinutes = 0;
                    }
                }
                else if (tagName.equalsIgnoreCase("HistoryQuestionnaires"))
                {
                    // History questionnaires associated with the appointment
                    historyQuests.clear();
                    historyQuests.addAll(WPXML.parseList(xpp, "HistoryQuestionnaire", "HistoryQuestionnaires", HistoryQuestionnaire.class).getObjectList());
                }
                else if (tagName.equalsIgnoreCase("Questionnaires"))
                {
                    // Represents currently assigned questionnaires for an appointment
                    questionnaires.clear();
                    questionnaires.addAll(WPXML.parseList(xpp, "Questionnaire", "Questionnaires", Questionnaire.class).getObjectList());
                }
                else if (tagName.equalsIgnoreCase("EarlyArrivalReason"))
                {
                    earlyArrivalReason = xpp.nextText();
                }
                else if (tagName.equalsIgnoreCase("EarlyStartDuration"))
                {
                    try
                    {
                        earlyStartDuration = Integer.valueOf(xpp.nextText());
                    }
                    catch (NumberFormatException e)
                    {
                        earlyStartDuration = 0;
                    }
                }
                else if (tagName.equalsIgnoreCase("IsOnWaitList"))
                {
                    isOnWaitList = Boolean.valueOf(xpp.nextText());
                }
                else if (tagName.equalsIgnoreCase("AreAdditionalStepsRequired"))
                {
                    additionalStepsRequired = Boolean.valueOf(xpp.nextText());
                }
                else if (tagName.equalsIgnoreCase("CanReschedule"))
                {
                    canReschedule = Boolean.valueOf(xpp.nextText());
                }
                // Describes why a video visit cannot be joined.
                else if (tagName.equalsIgnoreCase("CannotJoinReason"))
                {
                    try
                    {
                        cannotJoinReason = CannotJoinVideoReason.valueOf(Integer.valueOf(xpp.nextText()));
                    }
                    catch (NumberFormatException e)
                    {
                        cannotJoinReason = CannotJoinVideoReason.Unknown;
                    }
                }
                else if (tagName.equalsIgnoreCase("orginfo"))
                {
                    // The existing orgInfo object is filled in place. If getOrgInfoList already
                    // seeded the list with it, the list sees the parsed values too.
                    orgInfo.parse(xpp, "orgInfo");
                    setOrganizationInfo(orgInfo);
                }
                else if (tagName.equalsIgnoreCase("orginfolist"))
                {
                    /*
                    The organization info list is not parsed here.
                     */
                }
                else if (tagName.equalsIgnoreCase("VisitCategory"))
                {
                    // The integer value of the VisitCategory enum of this appointment
                    setVisitCategory(VisitCategory.valueOf(Integer.parseInt(xpp.nextText())));
                }
                else if (tagName.equalsIgnoreCase("HasMoAvs"))
                {
                    moAVS = Boolean.valueOf(xpp.nextText());
                }
                else if (tagName.equalsIgnoreCase("AvsType"))
                {
                    // Unlike the try/catch tags above, a non-numeric value here throws
                    // NumberFormatException out of parse. Unknown numbers map to AvsType.Unknown.
                    // The VisitCategory tag is read the same way.
                    setAvsType(AvsType.valueOf(Integer.parseInt(xpp.nextText())));
                }
                else if (tagName.equalsIgnoreCase("Location"))
                {
                    location.parse(xpp, "location");
                }
                else if (tagName.equalsIgnoreCase("Cases"))
                {
                    // Replaces the cases list wholesale. getPatientInstruction and
                    // getProcedureCount read from this list.
                    cases = WPXML.parseList(xpp, "SurgicalCase", "Cases", SurgicalCase.class).getObjectList();
                }
                else if (tagName.equalsIgnoreCase("PrimaryProcedureName"))
                {
                    primaryProcedureName = xpp.nextText();
                }
                else if (tagName.equalsIgnoreCase("ProcedureCount"))
                {
                    // A non-numeric value throws out of parse. A positive count here overrides the
                    // count computed from cases in getProcedureCount.
                    procedureCount = Integer.valueOf(xpp.nextText());
                }
                else if (tagName.equalsIgnoreCase("IsNotViewed"))
                {
                    _notViewed = Boolean.valueOf(xpp.nextText());
                }
                else if (tagName.equalsIgnoreCase("Instant"))
                {
                    _instant = xpp.nextText();
                }
            }

            eventType = xpp.next();
        }
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // equals may decide on CSN or on dat, so the hash uses neither and is the same constant
        // for every appointment.
        result = prime * result;
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (obj instanceof Appointment)
        {
            Appointment appt = (Appointment) obj;

            String compareCsn = appt.getCSN();
            String compareDat = appt.getDat();

            // CSN decides when both sides have one. Otherwise dat is compared. If either side
            // lacks a dat, they are equal only when both lack it. So an appointment with a CSN and
            // one without, both lacking dat, count as equal.
            if (compareCsn != null && CSN != null)
            {
                return compareCsn.equals(CSN);
            }
            if (compareDat != null && dat != null)
            {
                return compareDat.equals(dat);
            }

            return compareDat == null && dat == null;
        }
        return false;
    }

    /**
     * Returns the time zone of the appointment, taken from the location, the department time zone,
     * the primary department or the device default, in that order.
     */
    public TimeZone getTimeZone()
    {
        // Computed once and cached, so later changes to the location or department time zone are
        // not seen. The cache is not parceled and is rebuilt after unparceling.
        if (tz == null)
        {
            if (!WPString.isNullOrEmpty(location.getTimeZone()))
            {
                // TimeZone.getTimeZone returns GMT for an ID it does not recognise. An
                // unrecognised location ID therefore yields GMT instead of falling through to the
                // next source.
                tz = TimeZone.getTimeZone(location.getTimeZone());
            }
            else if ((!WPString.isNullOrEmpty(deptTimeZone)))
            {
                tz = TimeZone.getTimeZone(deptTimeZone);
            }
            else if ((getPrimaryDepartment() != null) && (getPrimaryDepartment().getTimeZone() != null))
            {
                tz = getPrimaryDepartment().getTimeZone();
            }
            else
            {
                tz = TimeZone.getDefault();
            }
        }

        return tz;
    }

    /**
     * Determines whether the patient has successfully checked in using Epic's eChecking.
     *
     * @return Whether the patient has successfully checked in using Epic's eChecking.
     */
    public boolean isECheckedInWithBarcode()
    {
        // Depends only on the barcode key being non-empty; eCheckInStatus is not consulted.
        return !WPString.isNullOrEmpty(barcodeKey);
    }

    /**
     * Returns a value indicating whether the appointment's duration should be displayed.
     *
     * @return True if the duration may be displayed; false otherwise.
     */
    public Boolean isDurationDisplayable()
    {
        return isDurationDisplayable;
    }

    /**
     * Returns the appointment duration in minutes.
     *
     * @return The appointment duration in minutes.
     */
    public Integer getDurationMinutes()
    {
        return durationMinutes;
    }

    /**
     * Returns a bitmap of the two dimensional barcode corresponding to this appointment
     *
     * @return Bitmap decoded from the byte array corresponding to the barcode image of the appointment
     */
    public Bitmap getBarcodeBitmap()
    {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        options.inDither = false;
        // We don't want Android to automagically scale the image.
        options.inScaled = false;

        // BitmapFactory returns null when the bytes are not a decodable image, including the empty
        // array left by unparceling a missing barcode. A barcode that was never parsed gives null too.
        if (barcodeBytes == null)
        {
            return null;
        }
        return BitmapFactory.decodeByteArray(barcodeBytes, 0, barcodeBytes.length, options);
    }

    /**
     * Returns the first org in the list of orgInfoList. Assumes we are not displaying more than one for now.
     */
    public OrganizationInfo getOrganizationInfo()
    {
        // getOrgInfoList never returns an empty list, so this always yields its first entry.
        return getOrgInfoList().size() > 0 ? orgInfoList.get(0) : new OrganizationInfo();
    }

    public void setOrgInfoList(List<OrganizationInfo> orgInfo)
    {
        // The caller's entries are copied in. Passing null throws from addAll after the existing
        // entries have already been cleared.
        orgInfoList.clear();
        orgInfoList.addAll(orgInfo);
    }

    public List<OrganizationInfo> getOrgInfoList()
    {
        // Lazily seeds an empty list with the current primary org object. After that,
        // setOrganizationInfo no longer changes what the list or getOrganizationInfo return.
        if (orgInfoList.size() == 0)
        {
            // Make sure we had a valid instance of the OrganizationInfo;
            if (orgInfo == null)
            {
                orgInfo = new OrganizationInfo();
            }

            // Populate an empty list with the primary org.
            orgInfoList.add(orgInfo);
        }

        return orgInfoList;
    }

    /**
     * Determines if the object is set up for the inpatient context
     *
     * @return : True if is inpatient, otherwise false.
     */
    public boolean isInpatientContext()
    {
        return visitCategory == VisitCategory.UpcomingAdmission || visitCategory == VisitCategory.UpcomingLD || visitCategory == VisitCategory.PastAdmission;
    }

    public boolean isUpcomingED()
    {
        return visitCategory == VisitCategory.UpcomingED;
    }

    public VisitKind getVisitKind()
    {
        VisitKind kind = VisitKind.INPERSON;
        // Checks run in the order video, phone, general; the first match wins and in-person is the
        // default. The video check uses getPatientInstruction(), which for upcoming admissions
        // with cases is the combined case text. The phone and general checks use the parsed field.
        if (SHCMiscUtilities.isVideoAppointment(getPatientInstruction(), isTelemedicine()))
        {
            kind = VisitKind.VIDEO;
        }
        else if (SHCMiscUtilities.isPhoneAppointment(patientInstruction))
        {
            kind = VisitKind.PHONE;
        }
        else if (SHCMiscUtilities.isGeneralAppointment(patientInstruction))
        {
            kind = VisitKind.GENERAL;
        }
        return kind;
    }

    /**
     * Checks whether the appointment is a composite appointment.
     *
     * @return A boolean indicating if the appointment is entirely composed of multiple visits aka component appointments.
     */
    public boolean isCompositeAppointment()
    {
        // Any component at all, even a single one, makes the appointment composite.
        return componentAppointments.size() > 0;
    }

    /**
     * Simplified overflow that checks for multiple appointments
     *
     * @return A boolean indicating if the appointment has just 2 or more visits.
     */
    public boolean hasMultipleComponentAppointments()
    {
        return getComponentAppointments().size() > 1;
    }

    /**
     * Gets the phone number that should be used as the primary contact source
     *
     * @return String with the phone number
     */
    public String getPrimaryPhone()
    {
        boolean isComposite = isCompositeAppointment();
        String number = null;

        if (isComposite)
        {
            // For composites, only components are consulted, and the first one with a phone wins.
            // The appointment's own department and provider are not checked, so the result is null
            // when no component has a phone.
            for (Appointment appt : getComponentAppointments())
            {
                if (appt.hasPrimaryPhone())
                {
                    return appt.getPrimaryPhone();
                }
            }
        }
        else
        {
            WPDepartment department = getPrimaryDepartment();
            WPProvider provider = getProvider();

            // The department phone is preferred over the provider phone. Whitespace-only numbers
            // count as missing.
            if (department != null && !WPString.isNullOrWhiteSpace(department.getPhone()))
            {
                number = department.getPhone();
            }
            else
            {
                if (provider != null && !WPString.isNullOrWhiteSpace(provider.getPhone()))
                {
                    number = provider.getPhone();
                }
            }
        }

        return number;
    }

    public boolean hasPrimaryPhone()
    {
        // Computes the full phone lookup. getPrimaryPhone calls this for each component before
        // fetching the number, so each component's lookup runs twice.
        return !WPString.isNullOrWhiteSpace(getPrimaryPhone());
    }

    //
    // Private methods
    //

    private void setHtmlPatientInstruction(String instruction)
    {
        htmlPatientInstruction = instruction;
    }

    private String htmlPatientInstruction;

    protected void setProvider(WPProvider WPProvider)
    {
        this.provider = WPProvider;
    }

    public boolean areAdditionalStepsRequired()
    {
        return additionalStepsRequired;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public String getApptStatus()
    {
        return apptStatus;
    }

    public Date getArrivalDateTime()
    {
        return arrivalDateTime;
    }

    public AvsType getAvsType()
    {
        return avsType;
    }

    public String getBarcodeKey()
    {
        return barcodeKey;
    }

    public String getCSN()
    {
        return CSN;
    }

    public CannotJoinVideoReason getCannotJoinReason()
    {
        return cannotJoinReason;
    }

    public List<Appointment> getComponentAppointments()
    {
        return componentAppointments;
    }

    public AppointmentConfirmStatus getConfirmStatus()
    {
        return confirmStatus;
    }

    public Copay getCopay()
    {
        return copay;
    }

    public String getDat()
    {
        return dat;
    }

    public Date getDate()
    {
        return date;
    }

    public String getDeptTimeZone()
    {
        return deptTimeZone;
    }

    public Date getDischargeDate()
    {
        return dischargeDate;
    }

    public ECheckInStatus getECheckInStatus()
    {
        return eCheckInStatus;
    }

    public String getEarlyArrivalReason()
    {
        return earlyArrivalReason;
    }

    public int getEarlyStartDuration()
    {
        return earlyStartDuration;
    }

    public int getFdiID()
    {
        return _fdiID;
    }

    public boolean getHasPDFSnapshot()
    {
        return hasPDFSnapshot;
    }

    public List<HistoryQuestionnaire> getHistoryQuests()
    {
        return historyQuests;
    }

    public String getHtmlPatientInstruction()
    {
        return htmlPatientInstruction;
    }

    public String getInstant()
    {
        return _instant;
    }

    public AppointmentLocation getLocation()
    {
        return location;
    }

    public ArrayList<WPProvider> getProviders()
    {
        return providers;
    }

    public List<Questionnaire> getQuestionnaires()
    {
        return questionnaires;
    }

    public boolean getShowExpiredOfferMessage()
    {
        return showExpiredOfferMessage;
    }

    public String getSurgeryTimeOfDay()
    {
        return surgeryTimeOfDay;
    }

    public VisitCategory getVisitCategory()
    {
        return visitCategory;
    }

    public WaitListEntry getWaitListEntry()
    {
        return waitListEntry;
    }

    public int getWaitRoomFdiID()
    {
        return _waitRoomFdiID;
    }

    public boolean hasMOAVS()
    {
        return moAVS;
    }

    public void hasPDFSnapshot(boolean hasPDFSnapshot)
    {
        this.hasPDFSnapshot = hasPDFSnapshot;
    }

    public boolean isAddableToWaitList()
    {
        return isAddableToWaitList;
    }

    public boolean isAvsHasUnviewedNotes()
    {
        return avsHasUnviewedNotes;
    }

    public boolean isCancelDirectAllowed()
    {
        return cancelDirectAllowed;
    }

    public boolean isCancelRequestAllowed()
    {
        return cancelRequestAllowed;
    }

    public boolean isCancelRequestSent()
    {
        return isCancelRequestSent;
    }

    public boolean isClinicalInformationAvailable()
    {
        return isClinicalInformationAvailable;
    }

    public boolean isClinicalNoteAvailable()
    {
        return isClinicalNoteAvailable;
    }

    public boolean isEDVisit()
    {
        return this.isEDVisit;
    }

    public boolean isEVisit()
    {
        return _isEVisit;
    }

    public boolean isOnDemandVideoVisit()
    {
        return _onDemandVideoVisit;
    }

    public boolean isOnWaitList()
    {
        return isOnWaitList;
    }

    public boolean isPastAppointmentViewed()
    {
        return !_notViewed;
    }

    public boolean isReschedulingAllowed()
    {
        return canReschedule;
    }

    public boolean isTelemedicine()
    {
        return this.isTelemedicine;
    }

    public boolean isTimeNull()
    {
        return isTimeNull;
    }

    public boolean isTimeTBD()
    {
        return isTimeTBD;
    }

    public boolean isVideoVisitJoinable()
    {
        return _canJoinVideoVisit;
    }

    public void setApptStatus(String apptStatus)
    {
        this.apptStatus = apptStatus;
    }

    public void setAvsType(AvsType avsType)
    {
        this.avsType = avsType;
    }

    public void setCSN(String csn)
    {
        CSN = csn;
    }

    public void setCancelDirectAllowed(boolean cancelDirectAllowed)
    {
        this.cancelDirectAllowed = cancelDirectAllowed;
    }

    public void setCancelRequestAllowed(boolean cancelRequestAllowed)
    {
        this.cancelRequestAllowed = cancelRequestAllowed;
    }

    public void setConfirmStatus(AppointmentConfirmStatus confirmStatus)
    {
        this.confirmStatus = confirmStatus;
    }

    public void setDat(String dat)
    {
        this.dat = dat;
    }

    public void setDate(Date date)
    {
        this.date = date;
    }

    public void setDeptTimeZone(String deptTimeZone)
    {
        this.deptTimeZone = deptTimeZone;
    }

    public void setDischargeDate(Date dischargeDate)
    {
        this.dischargeDate = dischargeDate;
    }

    public void setHasUnviewedNotes(boolean avsHasUnviewedNotes)
    {
        this.avsHasUnviewedNotes = avsHasUnviewedNotes;
    }

    public void setIsCancelRequestSent(boolean isCancelRequestSent)
    {
        this.isCancelRequestSent = isCancelRequestSent;
    }

    public void setIsClinicalInformationAvailable(boolean isClinicalInformationAvailable)
    {
        this.isClinicalInformationAvailable = isClinicalInformationAvailable;
    }

    public void setIsClinicalNoteAvailable(boolean isClinicalNoteAvailable)
    {
        this.isClinicalNoteAvailable = isClinicalNoteAvailable;
    }

    public void setIsEDVisit(boolean isEDVisit)
    {
        this.isEDVisit = isEDVisit;
    }

    public void setIsNotViewed(boolean isNotViewed)
    {
        this._notViewed = isNotViewed;
    }

    public void setIsOnWaitList(boolean isOnWaitList)
    {
        this.isOnWaitList = isOnWaitList;
    }

    public void setIsSurgery(boolean isSurgery)
    {
        this.isSurgery = isSurgery;
    }

    public void setIsTimeNull(boolean isTimeNull)
    {
        this.isTimeNull = isTimeNull;
    }

    public void setMOAVS(boolean moAVS)
    {
        this.moAVS = moAVS;
    }

    public void setOrganizationInfo(OrganizationInfo orgInfo)
    {
        this.orgInfo = orgInfo;
    }

    public void setPatientInstruction(String patientInstruction)
    {
        this.patientInstruction = patientInstruction;
    }

    public void setShowExpiredOfferMessage(boolean showExpiredOfferMessage)
    {
        this.showExpiredOfferMessage = showExpiredOfferMessage;
    }

    public void setSurgeryTimeOfDay(String surgeryTimeOfDay)
    {
        this.surgeryTimeOfDay = surgeryTimeOfDay;
    }

    public void setVisitCategory(VisitCategory visitCategory)
    {
        this.visitCategory = visitCategory;
    }

    public void setWaitListEntry(WaitListEntry waitListEntry)
    {
        this.waitListEntry = waitListEntry;
    }

    @Override public void writeToParcel(Parcel dest, int flags)
    {
        // The Parcel constructor reads every value back in exactly this order, so inserting,
        // removing or reordering a write shifts every later read. The cases list and the cached
        // time zone are not written: after unparceling, cases is empty and the time zone is
        // recomputed.
        dest.writeTypedList(componentAppointments);
        dest.writeString(dat);
        dest.writeString(CSN);
        dest.writeParcelable(visitType, flags);
        dest.writeString(apptStatus);
        dest.writeParcelable(provider, flags);
        dest.writeParcelable(primaryDepartment, flags);
        dest.writeTypedList(historyQuests);
        dest.writeTypedList(questionnaires);
        // A null status is written as an empty string. The reader's valueOf rejects it, and the
        // catch turns it back into null.
        dest.writeString((confirmStatus == null ? "" : confirmStatus.name()));
        dest.writeString(patientInstruction);
        dest.writeString(htmlPatientInstruction);
        dest.writeString(surgeryTimeOfDay);
        // Array positions are the parcel contract. The constructor reads them back by index (b[0]
        // is isTimeNull, b[27] is _isEVisit), so new flags go at the end and the reader's array
        // must grow to match.
        dest.writeBooleanArray(new boolean[]{
                isTimeNull,
                cancelRequestAllowed,
                cancelDirectAllowed,

                isCancelRequestSent,
                isSurgery,

                isEDVisit,
                isClinicalInformationAvailable,
                isTelemedicine,
                _canJoinVideoVisit,

                isTimeTBD,
                isAddableToWaitList,
                hasPDFSnapshot,
                isDurationDisplayable,

                isOnWaitList,
                additionalStepsRequired,
                canReschedule,

                _fullyLoaded,
                _pvgAvailable,
                _isInHomeVisit,

                _onDemandVideoVisit,
                _notViewed,

                _canceled,
                _noShow,

                _leftWithoutSeen,
                moAVS,
                _isDXRAppointment,

                isClinicalNoteAvailable,
                _isEVisit
        });
        // Null dates are written as -1. The reader only rebuilds values greater than zero, so a
        // date at or before the epoch also comes back as null.
        dest.writeLong(date == null ? -1 : date.getTime());
        dest.writeLong(dischargeDate == null ? -1 : dischargeDate.getTime());
        dest.writeParcelable(getCopay(), flags);
        dest.writeString(deptTimeZone);
        dest.writeTypedList(providers);
        dest.writeParcelable(waitListEntry, flags);
        // Enums are parceled as their integer codes. Unknown (-1) maps back to Unknown through the
        // default branch of valueOf.
        dest.writeInt(eCheckInStatus.getValue());
        dest.writeLong(arrivalDateTime != null ? arrivalDateTime.getTime() : -1);
        // The length goes ahead of the bytes so the reader can size its array. A null barcode is
        // sent as a zero-length array.
        dest.writeInt(barcodeBytes == null ? 0 : barcodeBytes.length);
        dest.writeByteArray(barcodeBytes == null ? new byte[0] : barcodeBytes);
        dest.writeInt(durationMinutes);
        dest.writeString(earlyArrivalReason);
        dest.writeInt(earlyStartDuration);
        dest.writeString(barcodeKey);

        dest.writeInt(cannotJoinReason.getValue());
        dest.writeInt(_fdiID);
        dest.writeInt(_waitRoomFdiID);
        dest.writeParcelable(orgInfo, flags);
        dest.writeTypedList(orgInfoList);

        dest.writeInt(visitCategory.getValue());
        dest.writeInt(avsType.getValue());
        dest.writeParcelable(location, flags);
        dest.writeString(primaryProcedureName);
        dest.writeInt(procedureCount);
        dest.writeString(_instant);
    }

    public static final Parcelable.Creator<Appointment> CREATOR = new Parcelable.Creator<Appointment>()
    {
        public Appointment createFromParcel(Parcel in)
        {
            return new Appointment(in);
        }

        public Appointment[] newArray(int size)
        {
            return new Appointment[size];
        }
    };

    /**
     * Field initializers run before this body, so the lists filled by readTypedList already exist.
     * visitType is final and must be assigned here exactly once.
     */
    public Appointment(Parcel in)
    {
        in.readTypedList(componentAppointments, CREATOR);
        dat = in.readString();
        CSN = in.readString();
        visitType = in.readParcelable(WPCategory.class.getClassLoader());
        apptStatus = in.readString();
        provider = in.readParcelable(WPProvider.class.getClassLoader());
        primaryDepartment = in.readParcelable(WPDepartment.class.getClassLoader());
        in.readTypedList(historyQuests, HistoryQuestionnaire.CREATOR);
        in.readTypedList(questionnaires, Questionnaire.CREATOR);
        try
        {
            // This enum is parceled by constant name, not by integer code. Any string that is not
            // a constant name, including the empty string, restores null.
            confirmStatus = AppointmentConfirmStatus.valueOf(in.readString());
        }
        catch (IllegalArgumentException ex)
        {
            confirmStatus = null;
        }
        patientInstruction = in.readString();
        htmlPatientInstruction = in.readString();
        surgeryTimeOfDay = in.readString();

        // The size must equal the 28 flags written in writeToParcel. readBooleanArray throws when
        // the parceled length differs from this array's length, so adding a flag means changing
        // the writer, this size and the index assignments below together.
        boolean[] b = new boolean[28];
        in.readBooleanArray(b);
        isTimeNull = b[0];
        cancelRequestAllowed = b[1];
        cancelDirectAllowed = b[2];
        isCancelRequestSent = b[3];
        isSurgery = b[4];
        isEDVisit = b[5];
        isClinicalInformationAvailable = b[6];
        isTelemedicine = b[7];
        _canJoinVideoVisit = b[8];
        isTimeTBD = b[9];
        isAddableToWaitList = b[10];
        hasPDFSnapshot = b[11];
        isDurationDisplayable = b[12];
        isOnWaitList = b[13];
        additionalStepsRequired = b[14];
        canReschedule = b[15];
        _fullyLoaded = b[16];
        _pvgAvailable = b[17];
        _isInHomeVisit = b[18];
        _onDemandVideoVisit = b[19];
        _notViewed = b[20];
        _canceled = b[21];
        _noShow = b[22];
        _leftWithoutSeen = b[23];
        moAVS = b[24];
        _isDXRAppointment = b[25];
        isClinicalNoteAvailable = b[26];
        _isEVisit = b[27];

        long dateLong = in.readLong();
        // Only positive values become dates. The -1 null marker and zero both leave the field
        // null.
        if (dateLong > 0)
        {
            date = new Date((dateLong));
        }
        long dischargeDateLong = in.readLong();
        if (dischargeDateLong > 0)
        {
            dischargeDate = new Date((dischargeDateLong));
        }
        copay = in.readParcelable(Copay.class.getClassLoader());
        deptTimeZone = in.readString();

        in.readTypedList(providers, WPProvider.CREATOR);

        waitListEntry = in.readParcelable(WaitListEntry.class.getClassLoader());
        eCheckInStatus = ECheckInStatus.valueOf(in.readInt());
        long arrivalDateTimeLong = in.readLong();
        if (arrivalDateTimeLong > 0)
        {
            arrivalDateTime = new Date(arrivalDateTimeLong);
        }
        // After unparceling, barcodeBytes is never null; a missing barcode comes back as an empty
        // array. readByteArray expects this array to match the parceled length exactly.
        barcodeBytes = new byte[in.readInt()];
        in.readByteArray(barcodeBytes);
        durationMinutes = in.readInt();
        earlyArrivalReason = in.readString();
        earlyStartDuration = in.readInt();
        barcodeKey = in.readString();

        cannotJoinReason = CannotJoinVideoReason.valueOf(in.readInt());
        _fdiID = in.readInt();
        _waitRoomFdiID = in.readInt();
        orgInfo = in.readParcelable(OrganizationInfo.class.getClassLoader());
        in.readTypedList(orgInfoList, OrganizationInfo.CREATOR);

        visitCategory = VisitCategory.valueOf(in.readInt());
        avsType = AvsType.valueOf(in.readInt());
        location = in.readParcelable(AppointmentLocation.class.getClassLoader());
        primaryProcedureName = in.readString();
        procedureCount = in.readInt();
        _instant = in.readString();
    }
}
