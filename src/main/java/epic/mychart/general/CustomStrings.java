package epic.mychart.general;

import android.content.Context;

import epic.mychart.android.library.R;
import epic.mychart.utilities.WPString;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides custom string functionality.  Stores customization's in a map for retrieval
 * and provides helper methods for generating strings with embedded parameters (ex: @APPTNAME@ <- this is replaced with 
 * the app name for the specific org).  Also provides the default strings to be used if no customization is present.
 * 
 */
public abstract class CustomStrings
{
    /**
     * Defines the types of custom strings.
     * 
     * The get() method knows how to reference these and get them from the XML native string cache.  
     * 
     */
    public enum StringType
    {
        /**
         * The first argument is the fallback resource and the second is the key looked up,
         * upper-cased, in the org's cache. RxRefillListHeader and RxRefillDetailsHeader share one
         * fallback but keep separate keys, so each can be customized on its own.
         */
        TestResultsTitle(R.string.testresults_title, "TestResults"),
        MessagesTitle(R.string.messages_title, "Messages"),
        AppointmentsTitle(R.string.appointments_title, "Appointments"),
        AppointmentDetails(R.string.appointment_details, "Details"),
        SchedulingTitle(R.string.scheduling_title, "Scheduling"),
        MedAdviceTitle(R.string.compose_title, "MedicalAdvice"),
        HealthAdvisoriesTitle(R.string.healthadvisories_title, "HealthAdvisories"),
        HealthSummaryTitle(R.string.healthsummary_title, "HealthSummary"),
        MedicationsTitle(R.string.medications_title, "Medicines"),
        MedicalAdviceHeader(R.string.compose_medicaladviceheader, "MedicalAdviceHeader"),
        DoctorsCommentHeader(R.string.testdetail_commenttitle, "DoctorsCommentHeader"),
        RxRefillListHeader(R.string.medicationrefill_title, "RxRefillListHeader"),
        RxRefillDetailsHeader(R.string.medicationrefill_title, "RxRefillDetailsHeader"),
        RxRefillErrorAdmitted(R.string.medications_refillMessageAdmitted, "RxRefillErrorAdmitted"),
        RxRefillListEmptyMessage(R.string.medicationrefill_listEmpty, "RxRefillListEmptyMessage"),
        RxRefillButtonTextEnabled(R.string.medicationrefill_refillButtonTextEnabled, "RxRefillButtonTextEnabled"),
        RxRefillButtonTextDisabled(R.string.medicationrefill_refillButtonTextDisabled, "RxRefillButtonTextDisabled"),
        RxRefillButtonTextDisabledAdmitted(R.string.medicationrefill_refillButtonTextAdmitted, "RxRefillButtonTextDisabledAdmitted"),
        ScheduleReasonForVisitNote(R.string.reasonforvisit_instructions, "ScheduleReasonForVisitNote"),
        ScheduleHeader(R.string.scheduling_preslotheader, "ScheduleHeader"),
        ListSeparatorPrimary(R.string.wp_general_listseparatorprimary, "ListSeparatorPrimary"),
        ListSeparatorSeconday(R.string.wp_general_listseparatorsecondary, "ListSeparatorSecondary"),
        PCPIndicator(R.string.wp_general_pcp, "PCPIndicator"),
        BillingTitle(R.string.billing_title, "Billing"),
        LoginUsernameHint(R.string.login_username, ""),
        LoginPasswordHint(R.string.login_password, ""),
        ECheckIn(R.string.wp_futureappointment_echeckindefault, "eCheckInName"),
        ECheckInComplete(R.string.wp_futureappointment_checkinonline_title_complete, "eCheckInComplete"),
        Questionnaires(R.string.wp_questionnaires_title, "Questionnaires"),
        AppointmentConfirmDetails(R.string.wp_futureappointment_prep_confirm_details_default, "AppointmentConfirmDetails"),
        InsuranceTitle(R.string.insurance_title, "Insurance"),
        EducationTitle(R.string.education_title, "Education"),
        CareTeamTitle(R.string.careteam_title, "Care Team"),
        HospitalAndClinicLocationsTitle(R.string.hospitals_and_clinic_locations, "Hospitals and Clinic Locations"),
        AbnormalFlowsheetReadingAlert(R.string.wp_flowsheet_value_abnormal, "AbnormalFlowsheetReadingAlertText"),
        TrackMyHealthTitle(R.string.wp_track_my_health_title, "Track My Health");

        private final String xmlKey;
        private final int defaultRes;

       /***
        *
        * @param defaultRes  Resource ID of default string
        * @param xmlKey  ID of the string, as it would have come from the XML file
        */
        StringType(int defaultRes, String xmlKey)
        {
            this.xmlKey = xmlKey;
            this.defaultRes = defaultRes;
        }

        int defaultRes()
        {
            return defaultRes;
        }

        String key()
        {
            return xmlKey;
        }
    }


    /**
     * 
     * Stores all cached strings, indexed by orgID.
     */
    private static HashMap<String, HashMap<String, String>> strings = new HashMap<String, HashMap<String, String>>();
    
    /**
     * Stays null until setOrgID is called. HashMap allows a null key, so lookups before then read
     * and create the cache entry under null.
     */
    private static String orgId;
    
    /**
     * 
     * @return True if there are strings in the cache for the current org; otherwise false.
     */
    public static boolean getAreStringsReady()
    {
        // Calling getStrings() adds an empty map for the current org if none exists, so this check
        // also creates that entry.
        return !getStrings().isEmpty();
    }
    
    /**
     * 
     * @return Hash of the strings for the current org.  
     */
    public static HashMap<String, String> getStrings()
    {
        return getStrings(orgId);
    }
    
    /**
     * 
     * @param orgID: The orgID for which strings should be returned.
     * @return Hash of the strings for the specified organization.  If the specified orgID is null/blank, the current org's strings are returned.
     */
    public static HashMap<String, String> getStrings(String orgID)
    {
        // An empty or null ID means the current org, so getStrings("") and getStrings() return the
        // same map.
        if( orgID == null || orgID.length() == 0 )
        {
            orgID = orgId;
        }
        
        // Creates the org's map on first use, so this never returns null. The returned map is the
        // live cache entry, and changes to it change what get() returns.
        if( !strings.containsKey(orgID) )
        {
            strings.put(orgID, new HashMap<String, String>());
        }
        
        return strings.get(orgID);
    }
    
    /**
     * 
     * @param key: The Enum key to lookup in resources.
     * @return The cached custom string for the current org, or the default resource string if none is cached.
     */
    public static String get(Context context, StringType key)
    {
        // A null key returns null rather than a default.
        String returnValue = null;
        String xmlKey;

        if (key != null)
        {
            xmlKey = key.key();

            if (!WPString.isNullOrEmpty(xmlKey))
            {
                // Lookup uses the upper-cased key, so customizations are only found if they were
                // stored under upper-cased keys.
                xmlKey = WPString.usUpperCase(xmlKey);

                if (getStrings().containsKey(xmlKey))
                {
                    returnValue = getStrings().get(xmlKey);
                }
            }
            // A blank cached value also falls back to the resource. With a defaultRes of 0, the
            // blank or null value is returned as is.
            if (WPString.isNullOrWhiteSpace(returnValue) && key.defaultRes() != 0)
            {
                // Fall back to the default string resource
                returnValue = context.getString(key.defaultRes());
            }
        }

        return returnValue;
    }

    public static String get(Context context, StringType s, Map<String, String> params){
        return formatStringWithParameters(get(context, s), params);
    }

    public static String formatStringWithParameters(String s, Map<String, String> params){
        String result = s;
        if (result == null)
        {
            result = "";
        }

        if (s != null)
        {
            // Tokens are replaced one key at a time in map iteration order. If a value itself
            // contains another @key@ token, whether that token gets replaced depends on the order.
            for (String key : params.keySet())
            {
                String replaceToken = "@" + key + "@";

                if (result.contains(replaceToken))
                {
                    result = result.replace(replaceToken, params.get(key));
                }
            }
        }
        return result;
    }

    /**
     * Inner maps are cleared before they are dropped, so any map a caller got from getStrings() is
     * emptied as well.
     */
    public static void removeAll()
    {
        for( String orgID : strings.keySet() )
        {
            strings.get(orgID).clear();
        }
        strings.clear();
    }
    
    /**
     * 
     * @return The ID for the current organization.
     */
    public static String getOrgID()
    {
        return orgId;
    }
    
    /**
     * 
     * @param orgID: The ID for the current organization.
     */
    public static void setOrgID(String orgID)
    {
        // Changing the org does not clear any cache. Each org's strings stay under its own ID.
        orgId = orgID;
    }
    
}
