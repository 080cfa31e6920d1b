/*
 * Collects string constants that name security points. OrionSecurityProfile.hasSecurityPoints
 * checks whether one of these appears in a profile's feature list by exact, case-sensitive match.
 * The class has no instance state and no methods, only public static final values.
 */
package org.taltara.myhealth.orionapi.model.inpatient;

public class OrionSecurityPoint {
    /**
     * These two points sit above the bed-side block and are matched the same way as every other
     * constant.
     */
    public final static String enableInsideNetworkCheck = "INSNETWORKCHECK";
    public final static String enableInpatientServiceRequests = "INPPATIENTREQUESTSBASIC";
    
    
    // Security points for bed-side app features access control
    public final static String enableInpatientHospitalInfo = "INPHOSPITALINFO";
    public final static String enableInpatientRide = "INPRIDE";
    public final static String enableInpatientPainGoals = "INPPATIENTGOALSPAIN";
    public final static String enableInpatientMobilityGoals = "INPPATIENTGOALSMOBILITY";
    public final static String enableAmbraImageLink = "AMBIMAGELINK";
    public final static String enableInpatientDischarge = "INPDISCHARGE";
    public final static String enableInpatientRecovery = "INPRECOVERY";
    public final static String enableEconsentForms = "ECONSENTFORMS";
    /**
     * The deny constants are matched just like the enable ones. hasSecurityPoints only reports
     * whether a code is present, so the prefix in the name is the only thing marking it as a
     * denial.
     */
    public final static String denyBedsideRequests = "DENYBEDSIDEREQUESTS";
    public final static String denyBedsideResults = "DENYBEDSIDERESULTS";
    public final static String denyBedsideUpdateMessages = "DENYBEDSIDEUPDATEMSGS";
    public final static String denyBedsideQuestionnaires = "DENYBEDSIDEQUESTIONNAIRES";
    public final static String denyBedsideMessages = "DENYBEDSIDEMESSAGES";
    public final static String denyBedsideNotes = "DENYBEDSIDENOTES";
    public final static String denyBedsideSchedule = "DENYBEDSIDESCHEDULE";
    public final static String denyBedsideDining = "DENYBEDSIDEDINING";
    public final static String denyBedsideLetsEat = "DENYBEDSIDELETSEAT";
    public final static String denyBedsideEducation = "DENYBEDSIDEEDUCATION";
    public final static String denyBedsideVisits = "DENYBEDSIDEVISITS";
    public final static String denyBedsideConsents = "DENYBEDSIDECONSENTS";
    public final static String denyBedsideCareTeam = "DENYBEDSIDECARETEAM";
    public final static String denyBedsideMyChartSetup = "DENYBEDSIDEMYCHARTSETUP";
    public final static String denyBedsideClinicalNotes = "DENYBEDSIDECLINICALNOTES";
    /**
     * This value is mixed case, unlike the rest. Matching uses String.equals, so a feature list
     * must hold "Unknown" with exactly this casing.
     */
    public final static String denyBedsideUnknown = "Unknown";
    public final static String denyBedsideShareEverywhere = "DENYSHAREEVERYWHERE";
    public final static String denyMyChartNowMedications = "DENYMYCHARTNOWMEDICATIONS";
    public final static String denyBedsideCustomMedia = "DENYBEDSIDECUSTOMMEDIA";
    public final static String denyBedsideCustomApp = "DENYBEDSIDECUSTOMAPP";
    public final static String denyBedsideCustomGroup = "DENYBEDSIDECUSTOMGROUP";


    /**
     * These two are also plain strings and are checked the same way as the others.
     */
    public final static String covid19 = "COVID19DETAILS";
    public final static String periop = "PERIOP";
}
