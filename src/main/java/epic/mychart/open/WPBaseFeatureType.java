/*
 * Describes each built-in springboard feature: the activity and navigation destination that open
 * it, the security point strings that unlock it, the alert key that feeds its badge, and whether
 * the installation offers it. isFeatureEnabled combines isFeatureAvailable with the security
 * points. filterEnabledFeatures applies that test to a set, and this is how IWPButtonManager picks
 * the standard buttons. getDefaultIntent joins getActivityClass and modifyIntent to build the
 * Intent that launches a feature. Availability and enablement read WPUtil and other static state
 * at call time, so the same constant can give different answers on different calls.
 */
package epic.mychart.open;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import epic.mychart.android.library.R;
import epic.mychart.appointments.WebSchedulingActivity;
import epic.mychart.customactivities.JavaScriptWebViewActivity;
import epic.mychart.customactivities.PostLoginMyChartActivity;
import epic.mychart.general.AuthenticateResponse;
import epic.mychart.messages.ComposeActivity;
import epic.mychart.springboard.MainActivity;
import epic.mychart.utilities.WPUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.lanvedor.myhealth.SHCApplication;
import org.lanvedor.myhealth.activities.SHCPostLoginTermsConditionsActivity;
import org.lanvedor.myhealth.scheduling.ScheduleAppointmentActivity;

/**
* Built-in MyChart features.
* <ul>
* <li>QuickSchedule is available only when the user has MakeAppointment and TelemedicineScheduling, plus OnDemandVideoVisits or QuickSchedule, and not DenyJoiningVideoVisits.</li>
* <li>BillingAccountsList is available only when either NonPatientBilling or Billing is available.</li> 
* </ul>
* <p>A feature with security points is enabled when any of them is enabled; one without points is always enabled.</p>
*/
public enum WPBaseFeatureType {
    /**
     * isFeatureAvailable returns false for DischargePlan, TransitionCare, PatientGoals,
     * PatientRequests, PatientInfo, HospitalInfo, ReferralsReview, TermsAndConditions and Unknown,
     * so none of these ever passes filterEnabledFeatures.
     */
    TestResultsList, OrderedTestsList, Covid19, MessagesList, AppointmentsList, MedicationsList, HealthRemindersList,
    HealthSummary, BillingAccountsList, ScheduleAppointment, WebScheduleAppointment, GetMedicalAdvice,
    Questionnaires, Insurance, UpdateInsurance, Education, CareTeam, DischargePlan, TransitionCare,
    PatientGoals, PatientRequests, PatientInfo, HospitalInfo, AddressChange,
    ReferralsReview, Letters, TrackMyHealth, Documents, ClinicalTrails, TermsAndConditions, PatientEstimates,
    QuickSchedule, Procedures, BirthSex, ViewEditSexAtBirthSexualOrientationAndGenderIdentity, OnlyShowLegalName, Unknown;

    /**
    * All enum values, saved so we don't have to call values() every time.
    */
    private static final EnumSet<WPBaseFeatureType> ALL_FEATURES = EnumSet.allOf(WPBaseFeatureType.class);

    /**
    * @return Returns a Set of all possible enum values.
    */
    public static final Set<WPBaseFeatureType> getFeatureSet() {
        // Returns a fresh copy on each call, so callers may modify the result without changing
        // ALL_FEATURES.
        return EnumSet.copyOf(ALL_FEATURES);
    }

    /**
    * Returns a new set holding only the items of the given set that are available.
    * The given set is not altered.
    * */
    public static final Set<WPBaseFeatureType> filterAvailableFeatures(Set<WPBaseFeatureType> instances) {
        // The result is a HashSet, so it does not keep the enum declaration order; an empty input
        // gives an empty set.
        Set<WPBaseFeatureType> result = new HashSet<>(instances.size());
        for (WPBaseFeatureType item : instances) {
            if (item.isFeatureAvailable() ) {
                result.add(item);
            }
        }
        return result;
    }

    /**
    * Returns a new set holding only the items of the given set that are enabled.
    * The given set is not altered.
    * */
    public static final Set<WPBaseFeatureType> filterEnabledFeatures(Set<WPBaseFeatureType> instances) {
        // Same shape as filterAvailableFeatures, but it uses the stricter isFeatureEnabled test,
        // which also requires availability.
        Set<WPBaseFeatureType> result = new HashSet<>(instances.size());
        for (WPBaseFeatureType item : instances) {
            if (item.isFeatureEnabled()) {
                result.add(item);
            }
        }
        return result;
    }

    /**
    * @return Returns the correct class for the item that will springboard to the feature.
    */
    public Class<? extends PostLoginMyChartActivity> getActivityClass() {
        // The constants listed here open inside MainActivity, which uses the navDestinationId that
        // modifyIntent adds to pick the screen.
        switch (this) {
            case TestResultsList:
            case OrderedTestsList:
            case Covid19:
            case MessagesList:
            case AppointmentsList:
            case MedicationsList:
            case HealthRemindersList:
            case HealthSummary:
            case BillingAccountsList:
            case Questionnaires:
            case Insurance:
            case Education:
            case Letters:
            case CareTeam:
            case DischargePlan:
            case TransitionCare:
            case PatientInfo:
            case HospitalInfo:
            case PatientRequests:
            case PatientGoals:
            case TrackMyHealth:
            case QuickSchedule:
            case ClinicalTrails:
            case Procedures:
            case PatientEstimates:
                return MainActivity.class;
            case ScheduleAppointment:
                return ScheduleAppointmentActivity.class;
            case WebScheduleAppointment:
                return WebSchedulingActivity.class;
            case GetMedicalAdvice:
                return ComposeActivity.class;
            case TermsAndConditions:
                return SHCPostLoginTermsConditionsActivity.class;
            // Returns null for every constant not listed, such as UpdateInsurance, AddressChange,
            // Documents, BirthSex and Unknown.
            default: return null;
        }
    }

    /**
    * @return Returns the set of security points where any of them will unlock the feature.
    */
    public Set<String> getSecurityPointStrings() {
        // Starts empty, so constants without a case get an empty set, and isFeatureEnabled treats
        // that as no restriction.
        List<String> points = new ArrayList<>(0);

        switch (this) {
            case TestResultsList:
                points = Arrays.asList("LABS");
                break;
            case OrderedTestsList:
                points = Arrays.asList("ORDEREDTESTS");
                break;
            case MessagesList:
                points = Arrays.asList("INBOX");
                break;
            case AppointmentsList:
                // Any one of the listed points is enough. A user with only APPTREVIEW enabled
                // still passes the check for AppointmentsList.
                points = Arrays.asList("RECENTAPPTS", "RECENTVISITS", "APPTREVIEW");
                break;
            case MedicationsList:
                points = Arrays.asList("MEDSREVIEW");
                break;
            case HealthRemindersList:
                points = Arrays.asList("HEALTHREMINDERS", "HEALTHREMINDERS_HMMARKCOMPLETE");
                break;
            case HealthSummary:
                points = Arrays.asList("ALLERGIES", "IMMUNIZATIONS", "HEALTHISSUES");
                break;
            case BillingAccountsList:
                points = Arrays.asList("ACCOUNTINQUIRY", "HBACCOUNTINQUIRY", "SBOACCOUNTINQUIRY");
                break;
            case Questionnaires:
                points = Arrays.asList("HISTORYQUESTIONNAIRE", "GENERALQUESTIONNAIRE");
                break;
            case Insurance:
                points = Arrays.asList("INSURANCE");
                break;
            case Education:
                points = Arrays.asList("PATIENTEDUCATION");
                break;
            case Letters:
                points = Arrays.asList("LETTERS");
                break;
            case CareTeam:
                points = Arrays.asList("PATIENTCARETEAM");
                break;
            case TrackMyHealth:
                points = Arrays.asList("PTENTDFLSH");
                break;
            case QuickSchedule:
                // Only one of these points is needed to pass isFeatureEnabled's loop, but
                // isFeatureAvailable applies the stricter combination first. MAKEAPPT alone
                // therefore passes this check, yet the feature stays disabled without
                // TELEMEDICINESCHEDULING.
                points = Arrays.asList( "MAKEAPPT", "TELEMEDICINESCHEDULING", "ONDEMANDVIDEOVISITS", "QUICKSCHEDULE");
                break;
            case ClinicalTrails:
                points = Arrays.asList("RESEARCH");
                break;
            case PatientEstimates:
                points = Arrays.asList("PATIENTESTIMATES");
                break;
            case ScheduleAppointment:
                points = Arrays.asList("MAKEAPPT");
                break;
            case WebScheduleAppointment:
                // Shares MAKEAPPT with ScheduleAppointment, so one point can enable both
                // constants, and addStandardButtons then shows only ScheduleAppointment.
                points = Arrays.asList("APPTSCHEDULE", "MAKEAPPT", "TKTSCHED");
                break;
            case GetMedicalAdvice:
                points = Arrays.asList("MEDICALADVICE");
                break;
            case UpdateInsurance:
                points = Arrays.asList("UPDATEINSURANCE");
                break;
            case AddressChange:
                points = Arrays.asList("ADDRESSCHANGE");
                break;
            case Documents:
                points = Arrays.asList("ECONSENTFORMS");
                break;
            case BirthSex:
                points = Arrays.asList("BIRTHSEX");
                break;
            case ViewEditSexAtBirthSexualOrientationAndGenderIdentity:
                points = Arrays.asList("VIEWEDITSEXATBIRTHSEXUALORIENTATIONANDGENDERIDENTITY");
                break;
            case OnlyShowLegalName:
                points = Arrays.asList("ONLYSHOWLEGALNAME");
                break;
        }

        // Copies the list into a new HashSet, which drops any duplicates and gives callers a
        // modifiable set; Arrays.asList lists are fixed-size.
        return new HashSet<String>(points);
    }

    /**
    * @return Return the Alert type (string) for the corresponding feature, if it has one. If the feature does
    * not contain any alert text, then a blank string will be returned.
    */
    public String getAlertType() {
        // These strings are the keys looked up in alert count maps; the empty string returned by
        // default means the feature has no badge.
        switch (this) {
            case TestResultsList:
                return "NewLabs";
            case MessagesList:
                return "NewMessages";
            case AppointmentsList:
                return "UpcomingAppointments";
            case HealthRemindersList:
                return "HealthReminders";
            case BillingAccountsList:
                return "NewStatements";
            case Questionnaires:
                return "Questionnaires";
            case Education:
                return "Education";
            default:
                return "";
        }
    }

    /**
    * @return Return the number of alerts for this feature in the given counts, or 0 if there is none.
    */
    public int getBadgeNum(Map<String, Integer> alertsCounts) {
        int badgeNum = 0;
        String alertName = this.getAlertType();

        // MessagesList with {"NewMessages"=5} gives 5. MedicationsList has alert type "", so it
        // returns 0 without reading the map. A key mapped to null also gives 0.
        if (alertName.length() > 0 && alertsCounts.containsKey(alertName)) {
            Integer temp = alertsCounts.get(alertName);
            badgeNum = ((temp!=null) ? temp : 0);
        }

        return badgeNum;
    }

    /**
    * @return Returns an indication of whether or not the feature is available on the MyChart
    * installation.
    */
    public boolean isFeatureAvailable() {
        // The constants listed first are always offered. The four cases below depend on server
        // feature lists, security points or the web view check, and every constant not named
        // returns false.
        switch (this) {
            case TestResultsList:
            case OrderedTestsList:
            case Covid19:
            case MessagesList:
            case AppointmentsList:
            case MedicationsList:
            case HealthRemindersList:
            case HealthSummary:
            case Insurance:
            case Education:
            case Letters:
            case CareTeam:
            case TrackMyHealth:
            case ClinicalTrails:
            case Procedures:
            case PatientEstimates:
            case ScheduleAppointment:
            case GetMedicalAdvice:
            case UpdateInsurance:
            case AddressChange:
            case Documents:
            case BirthSex:
            case ViewEditSexAtBirthSexualOrientationAndGenderIdentity:
            case OnlyShowLegalName:
                return true;

            case BillingAccountsList:
                // Billing counts as available if either the older feature list reports Billing or
                // the newer one reports NonPatientBilling.
                return WPUtil.isFeatureAvailable2012(AuthenticateResponse.Available2012Features.Billing)
                        || WPUtil.isFeatureAvailable2015(AuthenticateResponse.Available2015Features.NonPatientBilling);

            case Questionnaires:
                // Questionnaires and WebScheduleAppointment use the same check, so they become
                // available or unavailable together.
                return JavaScriptWebViewActivity.isMobileOptimizedFeatureAvailable();

            case QuickSchedule:
                boolean appts = (WPUtil.isFeatureEnabled("MAKEAPPT") && WPUtil.isFeatureEnabled("TELEMEDICINESCHEDULING"));
                boolean videoVisits = WPUtil.isFeatureEnabled("ONDEMANDVIDEOVISITS");
                boolean quickSchedule = WPUtil.isFeatureEnabled("QUICKSCHEDULE");
                boolean denyJoining = WPUtil.isFeatureEnabled("DENYJOININGVIDEOVISITS");

                // With MAKEAPPT, TELEMEDICINESCHEDULING and QUICKSCHEDULE on and
                // DENYJOININGVIDEOVISITS off, this gives true. Turning DENYJOININGVIDEOVISITS on
                // gives false, whatever the other points are.
                return appts && !denyJoining && (videoVisits || quickSchedule);

            case WebScheduleAppointment:
                return JavaScriptWebViewActivity.isMobileOptimizedFeatureAvailable();

            default:
                return false;
        } // end of switch
    }

    /**
    * @return Returns true if the feature is available and the current user has any of its security points,
    * or if it has no security points.
    */
    public boolean isFeatureEnabled() {
        // Availability is checked first, so security points are never read for a feature the
        // installation does not offer.
        if (!isFeatureAvailable()) {
            return false;
        }

        // Covid19 and Procedures are always available and have no points, so they reach the final
        // return with an empty set and are always enabled.
        Set<String> allPoints = this.getSecurityPointStrings();
        // Logs the point set at debug level on every call, which includes each call made while
        // filtering a whole set.
        Log.d("WPBaseFeatureType", "points: " + allPoints.toString());

        // Returns at the first enabled point, so the HashSet's iteration order cannot change the
        // result.
        for (String point : allPoints) {
            if (WPUtil.isFeatureEnabled(point)) {
                return true;
            }
        }

        return (allPoints.size() == 0); // If we have no points registered, then we allow access.
    }

    /**
    * @param i The intent to set the navigation action, destination and flags on.
    */
    public void modifyIntent(Intent i) {
        // The same action is set for every constant, including those that get no destination
        // below.
        i.setAction("org.lanvedor.myhealth.action_navigation_to_destination");

        switch (this) {
            case TestResultsList:
                // For IP mode, redirect to new inpatient results screen
                if (SHCApplication.getShared().isOutPatient() ||
                        SHCApplication.getShared().getCurrentAppMode() == SHCApplication.AppMode.OUT_PATIENT) {
                    // The outpatient screen is used when either isOutPatient is true or the
                    // current app mode is OUT_PATIENT; only when both checks fail does the
                    // inpatient graph open.
                    i.putExtra("navDestinationId", R.id.testResultsFragment);
                } else {
                    i.putExtra("navDestinationId", R.id.inpatient_health_metrics_nav_graph);
                }
                break;
            case OrderedTestsList:
                i.putExtra("navDestinationId", R.id.ordered_tests_nav_graph);
                break;
            case Covid19:
                i.putExtra("navDestinationId", R.id.covid19_nav_graph);
                break;
            case MessagesList:
                i.putExtra("navDestinationId", R.id.messagesTabBarFragment);
                break;
            case AppointmentsList:
                i.putExtra("navDestinationId", R.id.appointments_nav_graph);
                break;
            case MedicationsList:
                // For IP mode, redirect to new inpatient medications screen
                if (SHCApplication.getShared().isOutPatient() ||
                        SHCApplication.getShared().getCurrentAppMode() == SHCApplication.AppMode.OUT_PATIENT) {
                    // Uses the same two-part mode test as TestResultsList to choose between the
                    // outpatient and inpatient screens.
                    i.putExtra("navDestinationId", R.id.medicationsStandaloneFragment);
                } else {
                    i.putExtra("navDestinationId", R.id.inpatient_medicines_nav_graph);
                }
                break;
            case HealthRemindersList:
                i.putExtra("navDestinationId", R.id.healthAdvisoriesFragment);
                break;
            case HealthSummary:
                i.putExtra("navDestinationId", R.id.healthSummaryLandingFragment);
                break;
            case BillingAccountsList:
                i.putExtra("navDestinationId", R.id.billingWebViewFragment);
                break;
            case Questionnaires:
                i.putExtra("navDestinationId", R.id.webQuestionnairesFragment);
                break;
            case Insurance:
                i.putExtra("navDestinationId", R.id.insurance_landing_nav_graph);
                break;
            case Education:
                i.putExtra("navDestinationId", R.id.patient_education_graph);
                break;
            case Letters:
                i.putExtra("navDestinationId", R.id.lettersWebViewFragment);
                break;
            case CareTeam:
                i.putExtra("navDestinationId", R.id.careTeamFragment);
                break;
            case DischargePlan:
                i.putExtra("navDestinationId", R.id.inpatient_discharge_plan_nav_graph);
                break;
            case TransitionCare:
                i.putExtra("navDestinationId", R.id.transition_care_nav_graph);
                break;
            case PatientInfo:
                i.putExtra("navDestinationId", R.id.patientInfoFragment);
                break;
            case HospitalInfo:
                i.putExtra("navDestinationId", R.id.hospital_info_nav_graph);
                break;
            case PatientRequests:
                i.putExtra("navDestinationId", R.id.guest_services_nav_graph);
                break;
            case PatientGoals:
                i.putExtra("navDestinationId", R.id.patient_goals_nav_graph);
                break;
            case TrackMyHealth:
                i.putExtra("navDestinationId", R.id.trackMyHealthFragment);
                break;
            case QuickSchedule:
                i.putExtra("navDestinationId", R.id.quickScheduleWebViewFragment);
                break;
            case ClinicalTrails:
                i.putExtra("navDestinationId", R.id.clinicalTrialsWebViewFragment);
                break;
            case Procedures:
                i.putExtra("navDestinationId", R.id.proceduresFragment);
                break;
            // Constants without a case, such as ScheduleAppointment, GetMedicalAdvice and
            // TermsAndConditions, get only the action and flags, because their own activity
            // classes open them directly.
            default:
                break;
        }

        // setFlags replaces any flags the intent already had. CLEAR_TOP with SINGLE_TOP reuses an
        // existing instance of the target activity and delivers the intent to it, instead of
        // stacking a new copy.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    /**
    * @return An intent that will springboard into appropriate Activity.
    */
    public static Intent getDefaultIntent(Context context, WPBaseFeatureType wpBaseFeatureType){
        // Builds an explicit Intent for getActivityClass and then applies modifyIntent. For
        // example, MessagesList gives MainActivity with navDestinationId set to
        // messagesTabBarFragment and the navigation action.
        Intent i = new Intent(context, wpBaseFeatureType.getActivityClass());
        wpBaseFeatureType.modifyIntent(i);
        return i;
    }
}
