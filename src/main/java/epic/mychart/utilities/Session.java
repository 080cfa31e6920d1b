package epic.mychart.utilities;

import epic.mychart.general.AuthenticateResponse;
import epic.mychart.general.PatientAccess;
import epic.mychart.open.IWPPatientAccess;
import epic.mychart.trackmyhealth.FlowsheetReading;
import epic.mychart.trackmyhealth.FlowsheetRowWithReadings;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Static store of session information.
 */
@SuppressWarnings({"unused", "unchecked"})
public abstract class Session
{

    // Keys that start with "keep_" in any case survive switchContext; the others, such as
    // KEY_PATIENT_NAME and KEY_USER_INDEX, are dropped. Renaming a key across that prefix changes
    // how long it lives.
    public static final String KEY_IS_PATIENT = "Keep_isPatient";
    public static final String KEY_IS_LIBRARIED_APP = "keep_no_options";
    public static final String KEY_USERNAME = "keep_sPatientUsername";
    public static final String KEY_PATIENT_NAME = "sPatientName";
    public static final String KEY_USER_INDEX = "iLocalUserIndex";
    public static final String KEY_DEFAULTPTCOLOR = "keep_defaultcolor";
    public static final String KEY_PATIENT_ACCESS = "keep_sPatientAccess";
    public static final String KEY_ACCESS_CLASS = "AccessClass";
    public static final String KEY_AUTH_TICKET = "keep_sTicket";
    public static final String KEY_TERMSCONDITIONS = "keep_login_termsconditions";
    public static final String KEY_SELECTED_METHOD = "keep_selectedMethod";

    public static final String KEY_LOCALE = "keep_locale";
    public static final String KEY_AUDIT_LOG = "keep_auditLog";
    public static final String KEY_FEATURES_2011 = "keep_features2011";
    public static final String KEY_FEATURES_2012 = "keep_features2012";
    public static final String KEY_FEATURES_2013 = "keep_features2013";
    public static final String KEY_FEATURES_2014 = "keep_features2014";
    public static final String KEY_FEATURES_2015 = "keep_features2015";
    static final String KEY_FEATURES_2017 = "keep_features2017";
    static final String KEY_FEATURES_2018 = "keep_features2018";
    static final String KEY_FEATURES_2019 = "keep_features2019";
    static final String KEY_FEATURES_2020 = "keep_features2020";
    static final String KEY_FEATURES_2021 = "keep_features2021";
    public static final String KEY_ALLOWRXREFILL = "Keep_allowRxRefill";
    public static final String KEY_USER = "keep_user";
    public static final String KEY_CUSTOMAPPPACKAGE = "keep_apppackage";
    public static final String KEY_CUSTOMAPPNAME = "keep_appname";
    public static final String KEY_MYCHARTBRANDNAME = "keep_mychartbrandname";
    public static final String KEY_ALLOWTRUSTEDDEVICE = "keep_trusted";
    public static final String KEY_TWOFACTORLOGINSTATUS = "keep_status";
    public static final String KEY_TWOFACTORALLOWEDDESTINATIONS = "keep_allowed";
    public static final String KEY_FIRST_TIME_EMERGENCY_DIALOG = "first_time_emergency_dialog";
    public static final String KEY_UPCOMING_APPTS_ALERT = "keep_upcoming_appts_alert";


    // Keys are stored upper-cased with Locale.US, so lookups ignore case: "keep_user" and
    // "KEEP_USER" name the same entry. The fixed locale keeps this mapping the same in every
    // device language.
    private static final ConcurrentHashMap<String, WPSessionItem> dictionary =
            new ConcurrentHashMap<>();
    private Session()
    {

    }

    // Returns true only when an existing value was replaced. A null key throws
    // NullPointerException from toUpperCase.
    public static boolean add(String key, Object item)
    {
        WPSessionItem sessionItem = new WPSessionItem(item);
        return dictionary.put(key.toUpperCase(Locale.US), sessionItem) != null;
    }

    public static boolean exists(String key)
    {
        return dictionary.containsKey(key.toUpperCase(Locale.US));
    }

    public static boolean remove(String key)
    {
        return dictionary.remove(key.toUpperCase(Locale.US)) != null;
    }

    public static Object get(String key)
    {
        // The lookup below still checks for null, since another thread may remove the entry
        // between the two lookups.
        boolean exists = exists(key);
        if(exists)
        {
            WPSessionItem item = dictionary.get(key.toUpperCase(Locale.US));
            return item != null ? item.getItem() : null;
        }

        return null;
    }

    public static void clear()
    {
        dictionary.clear();
    }

    // Drops per-patient state such as the patient name, the user index and every flowsheet cache,
    // whose keys lack the prefix; the auth ticket and the patient access list stay.
    public static void switchContext()
    {
        Iterator<Map.Entry<String, WPSessionItem>> it = dictionary.entrySet().iterator();

        // Only entries whose key starts with "keep_" (in any case) survive a context switch.
        while(it.hasNext())
        {
            String entry = it.next().getKey();
            if (!entry.toUpperCase(Locale.US).startsWith("KEEP_"))
            {
                it.remove();
            }
        }
    }


    public static boolean isEmpty()
    {
        return dictionary.isEmpty();
    }


    public static ArrayList<PatientAccess> getPatientList()
    {
        Object obj = get(Session.KEY_PATIENT_ACCESS);
        if (obj != null)
        {
            // Whatever is stored under KEY_PATIENT_ACCESS must be an ArrayList of PatientAccess,
            // or this cast throws. The stored list itself is returned, so changes to it change the
            // session; the empty fallback is not stored.
            return (ArrayList<PatientAccess>) obj;
        }
        else
        {
            return new ArrayList<>();
        }
    }

    public static int getPatientIndex()
    {
        // -1 means no patient is selected; getPatientAtIndex turns it into null.
        Integer integer = (Integer)get(KEY_USER_INDEX);
        return integer != null ? integer : -1;
    }

    public static int getPatientIndex(IWPPatientAccess access) {
        // Matched by equals; returns -1 when the access is not in the list, including when no list
        // is stored.
        return getPatientList().indexOf(access);
    }

    public static PatientAccess getCurrentPatient()
    {
        int index = getPatientIndex();
        return getPatientAtIndex(index);
    }

    public static PatientAccess getPatientAtIndex(int index)
    {
        PatientAccess current = null;
        ArrayList<PatientAccess> accessList = getPatientList();

        // getPatientList never returns null. The range check covers the -1 sentinel and any index
        // past the end of a shorter list.
        if(accessList != null && accessList.size() > index && index >= 0)
        {
            try
            {
                current = accessList.get(index);
            }
            catch (Exception exception)
            {
                return null;
            }
        }

        return current;
    }

    public static AuthenticateResponse getUser()
    {
        return (AuthenticateResponse)Session.get(Session.KEY_USER);
    }

    public static boolean isFeatureAvailable2014(AuthenticateResponse.Available2014Features feature)
    {
        // Every bit of the feature value must be set. For mask 6 (0110), a feature of 4 (0100) is
        // available but one of 12 (1100) is not. A missing mask means unavailable. The stored
        // value must be a Long, or the cast throws.
        Long featureBitMask = (Long)Session.get(Session.KEY_FEATURES_2014);
        return featureBitMask != null && (featureBitMask & feature.getValue()) == feature.getValue();
    }

    public static boolean isFeatureAvailable2017(AuthenticateResponse.Available2017Features feature)
    {
        Long featureBitMask = (Long)Session.get(Session.KEY_FEATURES_2017);
        return featureBitMask != null && (featureBitMask & feature.getValue()) == feature.getValue();
    }

    public static boolean isFeatureAvailable2018(AuthenticateResponse.Available2018Features feature)
    {
        Long featureBitMask = (Long)Session.get(Session.KEY_FEATURES_2018);
        return featureBitMask != null && (featureBitMask & feature.getValue()) == feature.getValue();
    }

    public static boolean isFeatureAvailable2019(AuthenticateResponse.Available2019Features feature)
    {
        Long featureBitMask = (Long)Session.get(Session.KEY_FEATURES_2019);
        return featureBitMask != null && (featureBitMask & feature.getValue()) == feature.getValue();
    }

    public static boolean isFeatureAvailable2020(AuthenticateResponse.Available2020Features feature)
    {
        Long featureBitMask = (Long)Session.get(Session.KEY_FEATURES_2020);
        return featureBitMask != null && (featureBitMask & feature.getValue()) == feature.getValue();
    }

    public static boolean isFeatureAvailable2021(AuthenticateResponse.Available2021Features feature)
    {
        Long featureBitMask = (Long)Session.get(Session.KEY_FEATURES_2021);
        return featureBitMask != null && (featureBitMask & feature.getValue()) == feature.getValue();
    }

    public static String getWprId()
    {
        int index = getPatientIndex();

        return getWprId(index);

    }

    /**
     * gets the wprId of the patient in the specified index within patient access
     * defaults to empty string on null or exception
     * @param index: The index associated with a patient
     * @return A string representing a unique patient ID
     */
    public static String getWprId(int index)
    {
        PatientAccess patientAccess = getPatientAtIndex(index);
        // Empty string, not null, when there is no patient at that index.
        return patientAccess == null ? "" : patientAccess.getAccountID();
    }

    public static String getPatientName()
    {
        return (String)Session.get(Session.KEY_PATIENT_NAME);
    }

    //region Flowsheet caching.

    /** Map of the form:
     *          flowsheet row id => {
     *              flowsheet values list of readings
     *          }
     */
    private static final String KEY_FLOWSHEET_READINGS = ".utilities.Session#KEY_FLOWSHEET_READINGS";

    /** Full map of the form:
     *          WPR id => {
     *              flowsheet row id => {
     *                  FlowsheetRowWithReadings object
     *              }
     *          }
     */
    private static final String KEY_FLOWSHEET_READINGS_FULL_MAP = ".utilities.Session#KEY_FLOWSHEET_READINGS_FULL_MAP";
    // These keys start with "." rather than "keep_", so switchContext clears all flowsheet caches
    // along with the patient.
    private static final String KEY_FLOWSHEET_LAST_READINGS = ".utilities.Session#KEY_FLOWSHEET_LAST_READINGS";
    private static final String KEY_FLOWSHEET_ADJUSTED_ROWS = ".utilities.Session#KEY_FLOWSHEET_ADJUSTED_ROWS";


    /** Get the cached flowsheet readings associated with the given flowsheet row.
     *  @param flowsheetRowId The UniqueID associated with the flowsheet row
     *  @return The list of flowsheet readings if they have been requested before and cached, `null` if not. */
    public static List<FlowsheetReading> getFlowsheetReadings(String flowsheetRowId) {
        Object readings = Session.get(KEY_FLOWSHEET_READINGS);
        if (readings == null) {
            return null;
        }
        return ((Map<String, List<FlowsheetReading>>)readings).get(flowsheetRowId);
    }

    /** Cache the flowsheet readings for the given flowsheet row, replacing any earlier ones.
     * @param flowsheetRowId The UniqueID associated with the flowsheet row
     * @param newReadings The new readings to add. */
    public static void addFlowsheetReadings(String flowsheetRowId, List<FlowsheetReading> newReadings) {
        Object readings = Session.get(KEY_FLOWSHEET_READINGS);
        if (readings == null) {
            Session.add(KEY_FLOWSHEET_READINGS, new HashMap<>());
            // Reads back through the session so that the map being filled is the stored one.
            readings = Session.get(KEY_FLOWSHEET_READINGS);
        }
        // Remove the old flowsheet readings and then replace them.
        ((Map<String, List<FlowsheetReading>>)readings).remove(flowsheetRowId);
        ((Map<String, List<FlowsheetReading>>)readings).put(flowsheetRowId, newReadings);
    }



    /** Get the full map of flowsheet row IDs => flowsheet rows with readings for a given WPR ID.
     * This works a bit like a getter and setter rolled into one.  If the requested WPR was not yet
     * in the map before, then it will have added the WPR as a key, and will have a blank map.
     * You can call this as a getter to populate the data, or as a lookup once its been populated to
     * get the specific flowsheet row for a given flowsheet row ID.
     *
     * @param patientWprId The WPR ID to use to identify the data.
     * @return Map detailing the raw flowsheet readings data. */
    public static Map<String, FlowsheetRowWithReadings> getFlowsheetReadingsFullMap(String patientWprId) {
        Object readings = Session.get(KEY_FLOWSHEET_READINGS_FULL_MAP);
        if (readings == null) {
            Session.add(KEY_FLOWSHEET_READINGS_FULL_MAP, new HashMap<String, Map<String, FlowsheetRowWithReadings>>());
            readings = Session.get(KEY_FLOWSHEET_READINGS_FULL_MAP);
            ((Map<String, Map<String, FlowsheetRowWithReadings>>) readings).put(patientWprId, new HashMap<>());
        }

        // The first-time branch above already put an empty map for this patient, so the check
        // below only adds one for later patients. The returned map is live, and callers fill it in
        // place.
        Map<String, Map<String, FlowsheetRowWithReadings>> retVal = (Map<String, Map<String, FlowsheetRowWithReadings>>) readings;
        Map<String, Map<String, FlowsheetRowWithReadings>> localMap= (Map<String, Map<String, FlowsheetRowWithReadings>>) readings;
        // Populate the patient data if it hasn't been already.
        if (localMap.get(patientWprId) == null) {
            localMap.put(patientWprId, new HashMap<>());
            retVal = (Map<String, Map<String, FlowsheetRowWithReadings>>) readings;
        }
        return retVal.get(patientWprId);
    }

    /** Get the cache of last reading dates by flowsheet row ID for a given WPR ID.
     * This works a bit like a getter and setter rolled into one.  If the requested WPR was not yet
     * in the map before, then it will have added the WPR as a key, and will have a blank map.
     * You can call this as a getter to populate the data, or as a lookup once its been populated to
     * get the last reading date specific to a given flowsheet row ID.
     *
     * @param patientWprId The WPR ID to use to identify the data.
     * @return Map detailing lastReadings, with flowsheet row IDs as the key, and last Date as the value */
    public static Map<String, Date> getFlowsheetLastReadings(String patientWprId) {
        Object readings = Session.get(KEY_FLOWSHEET_LAST_READINGS);
        if (readings == null) {
            Session.add(KEY_FLOWSHEET_LAST_READINGS, new HashMap<String, HashMap<String, Date>>());
            readings = Session.get(KEY_FLOWSHEET_LAST_READINGS);
            ((Map<String, HashMap<String, Date>>) readings).put(patientWprId, new HashMap<>());
        }

        Map<String, HashMap<String, Date>> retVal = (Map<String, HashMap<String, Date>>) readings;
        Map<String, HashMap<String, Date>> localMap = (Map<String, HashMap<String, Date>>) readings;
        // Populate the patient data if it hasn't been already.
        if (localMap.get(patientWprId) == null) {
            localMap.put(patientWprId, new HashMap<>());
            retVal = (Map<String, HashMap<String, Date>>) readings;
        }
        return retVal.get(patientWprId);
    }

    // Rows are appended without a duplicate check, so adding the same row twice lists it twice.
    public static void addToAdjustedRowsWithReadings(String patientWprId, FlowsheetRowWithReadings flowsheetRow) {
        Object readings = Session.get(KEY_FLOWSHEET_ADJUSTED_ROWS);
        if (readings == null) {
            Session.add(KEY_FLOWSHEET_ADJUSTED_ROWS, new HashMap<String, List<FlowsheetRowWithReadings>>());
            readings = Session.get(KEY_FLOWSHEET_ADJUSTED_ROWS);
        }

        List<FlowsheetRowWithReadings> rowList =
                ((Map<String, List<FlowsheetRowWithReadings>>)readings).get(patientWprId);

        if(rowList == null) {
            ((Map<String, List<FlowsheetRowWithReadings>>) readings).put(patientWprId, new ArrayList<>());
            rowList = ((Map<String, List<FlowsheetRowWithReadings>>) readings).get(patientWprId);
        }

        rowList.add(flowsheetRow);
    }

    // Reading creates an empty stored list for an unknown patient. The live list is returned, so
    // adding to it updates the cache.
    public static List<FlowsheetRowWithReadings> getAdjustedRowsWithReadings(String patientWprId){
        Object readings = Session.get(KEY_FLOWSHEET_ADJUSTED_ROWS);
        if (readings == null) {
            Session.add(KEY_FLOWSHEET_ADJUSTED_ROWS, new HashMap<String, List<FlowsheetRowWithReadings>>());
            readings = Session.get(KEY_FLOWSHEET_ADJUSTED_ROWS);
        }

        List<FlowsheetRowWithReadings> rowList =
                ((Map<String, List<FlowsheetRowWithReadings>>)readings).get(patientWprId);

        if(rowList == null) {
            ((Map<String, List<FlowsheetRowWithReadings>>) readings).put(patientWprId, new ArrayList<FlowsheetRowWithReadings>());
            rowList = ((Map<String, List<FlowsheetRowWithReadings>>) readings).get(patientWprId);
        }
        return rowList;
    }

    /** Helper method to clear all the flowsheet readings cache.
     */
    public static void clearFlowsheetReadings() {
        Session.remove(KEY_FLOWSHEET_READINGS);
        Session.remove(KEY_FLOWSHEET_READINGS_FULL_MAP);
        Session.remove(KEY_FLOWSHEET_LAST_READINGS);
        Session.remove(KEY_FLOWSHEET_ADJUSTED_ROWS);
    }

    //endregion Flowsheet caching.

}
