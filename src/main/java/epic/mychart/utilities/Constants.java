/*
 * Holds the string keys, request and result codes, URLs and fixed numbers that other classes
 * share, so the code that stores or sends a value and the code that reads it back both name the
 * same constant. Nothing here has behavior: a value matters only because two or more call sites
 * compare or look up by it. Changing a value therefore changes every place at once, but it also
 * stops matching anything saved or sent under the old text. The class is final and holds only
 * static final fields, which Java inlines into callers as compile-time constants.
 */
package epic.mychart.utilities;

/**
 * The class containing all the applicable constants in the application
 */
public final class Constants
{
    /**
     * Namespace text of the platform's android: XML attributes; a lookup by namespace and
     * attribute name only matches when this text is identical to the declared namespace.
     */
    public static final String ANDROID_SCHEMA_URL = "http://schemas.android.com/apk/res/android";
    /**
     * Shared preferences file name; a changed name opens a separate file, so values saved under
     * the old name are no longer read.
     */
    public static final String SHARED_PREFS = "sharedPrefs";
    /**
     * Fragment result keys come in pairs: the request key names the listener registered with the
     * fragment manager, and the bundle key names the entry inside the result bundle, so sender and
     * listener must use the same pair.
     */
    public static final String FRAGMENT_RESULT_CANCEL_APPT_REQUESTS_KEY = "CANCEL_APPT";
    public static final String FRAGMENT_RESULT_CANCEL_APPT_BUNDLE_KEY = "DATS";
    public static final String FRAGMENT_RESULT_TICKET_SCHEDULING_REQUESTS_KEY = "TICKET_SCHEDULING";
    public static final String FRAGMENT_RESULT_TICKET_SCHEDULING_BUNDLE_KEY = "APPOINTMENT";
    /**
     * The message-deleted and general-request keys have no matching bundle key here, so whatever
     * entries their results carry are not named by this class.
     */
    public static final String FRAGMENT_RESULT_MESSAGE_DELETED_REQUESTS_KEY = "MSG_DELETED";
    public static final String FRAGMENT_RESULT_GENERAL_REQUEST_REQUESTS_KEY = "GENERAL_REQUEST";

    /**
     * Charset name accepted by the standard string and URL encoding methods; every Java platform
     * must support it, so encoding with it does not fail for an unknown charset.
     */
    public static final String UTF_8_NAME = "UTF-8";

    /**
     * An entry created under one alias is only found again under exactly the same alias, so
     * changing this text leaves an existing key unreachable.
     */
    public static final String KEYSTORE_TOKEN_KEY_ALIAS = "MyChart_TokenKey";

    // Since there are 1024 bytes in a kilobyte, this value can be used for conversions
    public static final int KILOBYTES_IN_BYTES = 1024;


// #region Shared Prefs Labels
    public static final String PREF_USERNAME = "Preference_UserName";
    /**
     * Preference key values follow no single pattern and are opaque; a stored value is only read
     * back with exactly the same text, so these must not be normalized even where the naming looks
     * inconsistent.
     */
    public static final String PREF_USERNAME_HINT = "PrefloginIDlabel";
    public static final String PREF_PASSWORD_HINT = "PrefloginPWlabel";
    public static final String PREF_TICKET = "Preference_Ticket";
    /**
     * Any value read under this key and handed to DeviceTimer.setDeviceTimeout must be in
     * milliseconds, the unit DeviceTimer compares against elapsed real time.
     */
    public static final String PREF_DEVICE_TIMEOUT = "Preference_Timeout";
    public static final String PREF_USER_INDEX = "Preference_LocalUserIndex";
    public static final String PREF_ARRAY_OF_OPTIONS = "Preference_Array_Of_Options";
    /**
     * The server name, color, image handle, URL, locations and organization id are separate
     * entries, so updating one does not change the others.
     */
    public static final String PREF_SERVER = "Preferences_Server";
    public static final String PREF_SERVER_COLOR = "prefSrvColor";
    public static final String PREF_SERVER_BRAND_NAME = "prefSrvNm";
    public static final String PREF_SERVER_IMAGE_HANDLE = "prefSrvImgHndl";
    public static final String PREF_SERVER_URL = "prefSrv";
    public static final String PREF_SERVER_LOCATIONS = "prefSrvLocs";
    public static final String PREF_USER_COLOR = "userColor";
    public static final String PREF_IS_PATIENT = "Preferences_IsPatient";
    public static final String PREF_SERVER_ORG_ID = "PrefOrgId";

    /**
     * This key is used to determine whether or not the message drafts list should be refreshed.
     */
    public static final String PREF_KEY_REFRESH_DRAFTS = "refresh_message_drafts_list";

    /**
     * Message type codes are kept as strings, so they are compared with equals rather than as
     * numbers, and "-1" is a valid code even though it is negative.
     */
    public static final String TYPEREPLY = "-1";
    public static final String TYPEMEDICALADVICE = "11";
    public static final String TYPECUSTOMERSERVICE = "14";
    public static final String FROM_ORG = "fromOrganization";

    public static final String TEMP_USER_ICON_LOCATION = "tempIconLocation";

    /**
     * One hour, in milliseconds
     */
    public static final long PHONEBOOK_OFFSET_IN_MILLI = 3600000;

// #endregion

// #region Links


    public static final String EPIC_REPORT_SERVICE = "https://vendor.example/mychart/web/Report";

    /**
     * The help desk url start that needs to be concatenated with an organization id to get the actual help desk url
     */
    public static final String HELPDESK_START = "https://";

    /**
     * The help desk url end that needs to be concatenated with an organization id to get the actual help desk url
     */
    public static final String HELPDESK_END = "/HelpDeskCenter";

    /**
     * The links for faq, privacy policy, and behavioral standards are global.
     */
    public static final String FAQ_URL = "https://hospital.example/for-patients-visitors/myhealth/faqs.html";
    /**
     * Like the FAQ entry, these pages are fixed absolute URLs and are not built from an
     * organization id the way the help desk address is, where HELPDESK_START + orgId +
     * HELPDESK_END with an id of abc gives the scheme prefix, then abc, then /HelpDeskCenter.
     */
    public static final String PRIVACY_POLICY_URL = "https://hospital.example/for-patients-visitors/guest-services/patient-privacy.html";
    public static final String BEHAVIORAL_STANDARDS_URL = "https://hospital.example/for-patients-visitors/behavioral-standards.html";

    public static final String CARE_RESOURCES_KNOWLEDGEBASE_LIBRARY_URL = "https://www.healthwise.net/hospital";

// #endregion

// #region Intent Extras
    public static final String EXTRAS_ORIGINALID = "extras_original";
    /**
     * Intent extra keys: the activity that puts an extra and the one that reads it must use the
     * same key, and reading a missing key gives null or the supplied default rather than an error.
     */
    public static final String EXTRAS_DOC_ID = "doc_id";
    public static final String EXTRAS_BODY = "extras_body";
    public static final String EXTRAS_DOC_INDEX = "doc_index";
    public static final String EXTRAS_SPRINGBOARD = "extras_springboard";
    public static final String EXTRAS_QUITTINGAPP = "extras_quittingapp";
    public static final String EXTRAS_PAST_APPT = "extras_pastappt";
    public static final String EXTRAS_DIR_CANCEL = "isDirCancel";
    public static final String EXTRAS_APPT_DAT = "apptDat";
    public static final String EXTRAS_APPOINTMENT = "appointment";
    public static final String EXTRAS_CANCELLED_APPTS = "extras_canceled_appts";
    public static final String EXTRAS_APPTBADGE = "extras_apptbadge";
    public static final String EXTRAS_LOGGINGOUT = "extras_loggingout";
    public static final String EXTRAS_DOC_STATUS = "doc_status";
    public static final String EXTRAS_DRAFT_PUBLICID = "draft_publicid";
    public static final String EXTRAS_DATESENT = "extras_datesent";
    public static final String EXTRAS_SUBJECT = "extras_subject";
    /**
     * EXTRAS_CSN and CSN_KEY differ only in case, "CSN" versus "csn"; bundle keys are
     * case-sensitive, so they name different entries.
     */
    public static final String EXTRAS_CSN = "CSN";
    public static final String EXTRAS_SHOW_AGREE_BUTTON = "showAgreeButton";
    public static final String EXTRAS_ALLOWED_CARD_BRANDS = "AllowedCardBrands";
    public static final String EXTRAS_MEDIA_URI_STR = "extras_media_uri_string";
    public static final String EXTRAS_FROM_ACTIVITY = "fromActivity";
    public static final String EXTRAS_ALLOW_ATTACHMENTS = "extras_allow_attachments";
    public static final String EXTRAS_TO = "extras_to";
    public static final String EXTRAS_REPLY_MESSAGE_DATA = "extras_reply_message_data";
    public static final String EXTRAS_ACCOUNT_PAYMENT_MADE = "AccountPaymentMade";
    public static final String EXTRAS_LOGIN_COLOR = "loginColor";
    public static final String EXTRAS_TERMSCONDITIONS = "extras_termsconditionsresource";
    public static final String EXTRAS_PROVIDERS = "extras_providers";
// #endregion

// #region Intent Extra Requests and Results
    public static final String COPAY_PAYMENT_MADE = "CopayPaymentMade";
    public static final String COPAY_PAID_BY_CREDIT_CARD = "CopayPaidByCreditCard";
    /**
     * Request codes come back with each activity result and are compared by value, so a caller can
     * only tell its results apart when the codes it uses differ from each other.
     */
    public static final int REQUEST_CODE_COPAY_PAYMENT = 11;
    public static final int REQUEST_CODE_MESSAGE_SENT = 1008;
    public static final int REQUEST_CODE_MARKED_COMPLETE = 1007;

    public static final int REQUEST_CODE_SIGN_DOC = 104;

    /**
     * These two keys let a request or result code travel inside an intent's extras as an ordinary
     * value.
     */
    public static final String EXTRAS_REQUEST_CODE = "extras_request_code";
    public static final String EXTRAS_RESULT_CODE = "extras_result_code";

    /**
     * The short keys env, token and ticket are distinct from PRELOGIN_QNR_ENVIRONMENT_KEY and
     * PRELOGIN_QNR_TOKEN_KEY below, so a value stored under one is not found under the other.
     */
    public static final String ENVIRONMENT_KEY = "env";
    public static final String TOKEN_KEY = "token";
    public static final String TICKET_KEY = "ticket";

    public static final String EXTRA_ID = "id";
    public static final String EXTRA_SIGN_DOC_RESULT = "SIGN_DOC_RESULT";


    /**
     * Used as a key for setting and getting a URI in an Intent
     */
    public static final String EXTRA_OVERRIDE_URI = "overrideUri";



    public static final int REQUEST_CODE_ADDITIONAL_STEPS = 14;
    public static final int REQUEST_CODE_QUESTIONNAIRES = 15;
    public static final int REQUEST_CODE_E_CHECK_IN = 13;
    public static final int REQUEST_CODE_VIDEO_CONFERENCE = 12;

    public static final int REQUEST_CODE_INPATIENT_SAVE_WATCHLIST_RESULT = 1015;
    public static final int REQUEST_CODE_ORDERED_TEST_APPT_SCHEDULE_RESULT = 1016;
    public static final int REQUEST_CODE_ADD_NEW_MEDICATION_RESULT = 1017;
    public static final int REQUEST_CODE_ADD_NEW_PHARMACY_RESULT = 1018;
    public static final int REQUEST_CODE_REMOVE_MEDICATION_RESULT = 1019;
    public static final int REQUEST_CODE_REMOVE_PHARMACY_RESULT = 1020;
    public static final int REQUEST_CODE_ADD_NEW_ALLERGY_RESULT = 1021;

    public static final int REQUEST_CODE_EXTERNAL_PAYMENT_UPDATE_STATUS = 1022;

    /**
     * Broadcast action names: a receiver only gets the broadcast when its intent filter lists
     * exactly the same string, because actions are matched as whole strings and not by prefix.
     */
    public static final String INTENT_ACTION_ONFILE_MEDICATION_REMOVED = "epic.mychart.medications.onfile_med_removed";
    public static final String INTENT_ACTION_PICKUP_PHARMACY_ADDED = "epic.mychart.medications.pickup_pharmacy_added";
    public static final String INTENT_ACTION_APPOINTMENT_RESCHEDULED = "org.lanvedor.myhealth.procedures.appt_rescheduled";
    public static final String INTENT_ACTION_DRAFT_MESSAGE_SENT = "org.lanvedor.myhealth.messages.draft_message_sent";
    public static final String INTENT_ACTION_DRAFT_MESSAGE_CREATED_CHANGED = "org.lanvedor.myhealth.messages.draft_message_created_changed";

// #endregion

// #region Orion
    public static final String MEDICATIONIDS_LIST = "MedicationIDsList";
    public static final String MEDICATIONS_LIST = "MedicationsList";
    public static final String QUESTIONNAIRES_MODE = "Questionnaires";
    public static final String APPOINTMENT_QUESTIONNAIRES_MODE = "AppointmentQuestionnaires";
    public static final String MODE_KEY = "mode";
    public static final String APPOINTMENT_TIME_KEY = "appointmentTime";
    /**
     * Date pattern in SimpleDateFormat syntax: the quoted T is a literal separator, SSS is
     * milliseconds and the Z run is the zone offset. Parsing text that lacks the milliseconds or
     * the offset fails with this pattern.
     */
    public static final String MYHEALTH_APPOINTMENT_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ";
    public static final String DOB_KEY = "dob";
    public static final String ZIPCODE_KEY = "zipCode";
    public static final String TEST_RESULT_NAME = "testResultName";
    public static final String ORION_RENEWAL_AVAILABLE_LIST = "CurrentRenewableMedications";
    public static final String ORION_PENDING_RENEWALS_LIST = "CurrentPendingRenewalMedications";
    public static final String ORION_PICKUP_PHARMACIES_LIST = "CurrentPickupPharmacies";
    public static final String DEPARTMENT_ID_KEY = "departmentId";
    public static final String CSN_KEY = "csn";
    public static final String SCREEN_LINK_KEY = "screenLink";
    public static final String PREF_ICON_URI = "iconUri";
    public static final String PREF_KEY_SHOW_ED_WELCOME_SCREEN = "show_ed_welcome_screen";
    public static final String PREF_KEY_SHOW_INPATIENT_WELCOME_SCREEN = "show_inpatient_welcome_screen";
    public static final String PRELOGIN_QNR_ENVIRONMENT_KEY = "PRELOGIN_QNR_ENVIRONMENT_KEY";
    public static final String PRELOGIN_QNR_TOKEN_KEY = "PRELOGIN_QNR_TOKEN_KEY";
    public static final String PRELOGIN_ECONSENT_PREFERRED_NAME_KEY = "preferredName";
    public static final String PREF_KEY_SHOW_MESSAGING_AGREEMENT = "show_messaging_agreement";
    /**
     * Dialog ids only need to differ from each other within the activity that shows them; 5 and 6
     * do.
     */
    public static final int LOADING_DIALOG = 5;
    public static final int LOGGING_IN_DIALOG = 6;

    public static final int TITLE_BAR_SIZE = 35;
    /**
     * Android never assigns 0 as a resource id, so 0 can mark that no resource is given where an
     * id is optional.
     */
    public static final int NO_RESOURCE = 0;
    public static final int CONNECTION_TEST_TIMEOUT = 500;

    public static final String MIME_CONTENT_TYPE_HTML = "text/html";


    public static final String ICON_BITMAP = "keep_iconBitmap";



    /**
     * Query parameter names are matched exactly when read from a URI, so orderid must keep its
     * lower case.
     */
    public static final String ORDER_ID_QUERY_PARAMETER_KEY = "orderid";



    /**
     * Key for whether or not the order ID is encrypted
     */
    public static final String IS_ORDER_ID_ENCRYPTED_QUERY_PARAMETER_KEY = "isOrderIdEncrypted";

    // Message View
    public static final String PARCEL_MESSAGES_NEXTMESSAGE = "PARCEL_MESSAGES_NEXTMESSAGE";
    /**
     * Each key names one separate entry in the saved message-view state, and restoring reads back
     * only what was saved under the same key.
     */
    public static final String PARCEL_MESSAGES_IDS = "PARCEL_MESSAGES_IDS";
    public static final String PARCEL_MESSAGES_DOLOADMORE = "PARCEL_MESSAGES_DOLOADMORE";
    public static final String PARCEL_MESSAGES_POSITION = "PARCEL_MESSAGES_POSITION";
    public static final String PARCEL_MESSAGES_ITEMS = "PARCEL_MESSAGES_ITEMS";
    public static final String PARCEL_MESSAGES_OFFSET = "PARCEL_MESSAGES_OFFSET";

    //Request Codes
    public static final int REQUEST_CODE_CAPTURE_PICTURE = 1;
    public static final int REQUEST_CODE_SELECT_PICTURE = 2;
    public static final int REQUEST_CODE_APPT_CONFIRMCANCEL = 2;
    public static final int REQUEST_CODE_CAPTURE_VIDEO = 3;
    public static final int REQUEST_CODE_SELECT_VIDEO = 4;
    public static final int REQUEST_CODE_SELECT_FILE = 5;
    public static final int REQUEST_CODE_SELECT_MSG_RECIPIENT_DONE = 1013;
    public static final int REQUEST_CODE_SELECT_MSG_SUBJECT_DONE = 1012;
    public static final int REQUEST_CODE_VIEW_ATTACHMENT_FINISHED = 1011;
    public static final int REQUEST_CODE_TIMESLOT_PROVIDER_FILTER = 1010;
    public static final int REQUEST_CODE_MESSAGE_AGREEMENT_DONE = 1009;
    public static final int REQUEST_CODE_NEW_CARD_UPDATE_STATUS = 1003;
    public static final int REQUEST_CODE_NEW_INSURANCE_UPDATE_STATUS = 1002;
    public static final int REQUEST_CODE_TIMESLOT_FILTER = 1004;
    public static final int REQUEST_CODE_TICKET_SCHEDULING = 1005;
    public static final int REQUEST_CODE_NEW_BANKACCOUNT_UPDATE_STATUS = 1006;


    // Activity Messages
    public static final int ACTIVITY_MESSAGE_DETAILS = 1;
    public static final int ACTIVITY_TEST_DETAILS = 2;
    public static final int ACTIVITY_ORDERED_TEST_DETAILS = 3;
    public static final int ACTIVITY_HEALTH_ADVISORIES = 4;
    public static final int ACTIVITY_BILLING = 5;
    public static final int ACTIVITY_MESSAGES_DRAFTS = 6;
    public static final int REQUEST_CODE_READ_MESSAGES = 16;

    // OnActivityResult Draft Message
    public static final int REQUEST_CODE_DRAFT_MESSAGE_SENT = 17;
    public static final int REQUEST_CODE_DRAFT_MESSAGE_CREATED_CHANGED = 18;

    /**
     * Result codes start at 101, above Android's built-in RESULT_OK (-1), RESULT_CANCELED (0) and
     * RESULT_FIRST_USER (1), so they cannot be confused with them.
     */
    public static final int RESULT_CODE_CANCELAPPT = 101;
    public static final int RESULT_CODE_UPDATE_ALERTS_YES = 102;
    public static final int RESULT_CODE_UPDATE_ALERTS_NO = 103;

    // Web service options
    public static final String WS_OPTIONS_ALLOWEDLANGUAGES = "ALLOWEDLANGUAGES";
    /**
     * Option names are upper-case and are matched by exact text, so their case must be kept.
     */
    public static final String WS_OPTIONS_DEFAULTLANGUAGE = "DEFAULTLANGUAGE";
    public static final String WS_OPTIONS_FORMATTERLOCALE = "FORMATTERLOCALE";

//#endregion

}
