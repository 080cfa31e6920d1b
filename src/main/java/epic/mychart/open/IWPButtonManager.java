/*
 * Builds the springboard button list by appending features to a list the caller passes in.
 * addWebServiceButtons appends the custom features that pass both of their checks; if none pass,
 * it falls back to one feature built from an app package and name kept in the Session.
 * addStandardButtons appends built-in features in a fixed order, choosing them with
 * WPBaseFeatureType's enabled filter unless the care team view is requested. addCustomButtons is
 * an empty hook. Every method changes the given list in place and returns nothing, so the order in
 * which a caller invokes them sets the order of the buttons.
 */
package epic.mychart.open;

import android.content.Context;
import android.os.Bundle;

import epic.mychart.general.CustomStrings;
import epic.mychart.springboard.WPBaseFeature;
import epic.mychart.springboard.WPCustomFeature;
import epic.mychart.utilities.Session;
import epic.mychart.utilities.WPString;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Subclasses may override any of the three methods; WPButtonManager uses them unchanged, and
 * IWPApplication.getButtonManagerClass names the class to use.
 */
public abstract class IWPButtonManager {

    /**
     * Handles the situations of displaying the web service buttons. The method will always loop through and add
     * anything available in the customFeatures list, but only add the last-selected-application if nothing is
     * available.
     */
    public void addWebServiceButtons(Context context, List<IWPFeature> springboardFeatures,
                                        Map<String, Integer> alertCounts, List<IWPCustomFeature> customFeatures) {
        // Set only when at least one custom feature is appended, so an empty customFeatures list,
        // or one where every feature fails a check, leads to the Session fallback.
        boolean foundFeature = false;

        // customFeatures must not be null, because the enhanced for loop throws
        // NullPointerException on a null list.
        for(IWPCustomFeature customFeature : customFeatures) {
            // Only show custom buttons that have security and are valid.
            if (customFeature.hasSecurity() && customFeature.isValidFeature()) {
                // Custom features keep the order of customFeatures and go after whatever
                // springboardFeatures already holds.
                springboardFeatures.add(customFeature);
                foundFeature = true;
            }
        }

        if (!foundFeature) {
            // Fall back to the stored application only if none of the custom features were added.
            String packageName = (String)Session.get("keep_apppackage");
            // Both Session values are cast to String, so a value of another type stored under
            // either key throws ClassCastException here.
            String appName = (String)Session.get("keep_appname");

            // The fallback needs both the package name and the app name to be non-blank; if either
            // is missing, the list is left unchanged.
            if((!WPString.isNullOrWhiteSpace(packageName) && (!WPString.isNullOrWhiteSpace(appName)))) {
                IWPFeature feature = new WPCustomFeature(packageName, appName);
                springboardFeatures.add(feature);
            }
        }
    }

    /**
     * Adds the standard MyChart-controlled buttons. In the care team view, only a fixed set of buttons is added.
     *
     * @param careTeamView Whether or not we are showing the care team view.
     */
    public void addStandardButtons(Context context, List<IWPFeature> springboardFeatures,
                                      Map<String, Integer> alertCounts, boolean careTeamView) {
        // Starts from every enum value and keeps only those that are available and that pass the
        // security point check; the care team branch below never reads this set.
        Set<WPBaseFeatureType> featureSet = WPBaseFeatureType.filterEnabledFeatures(WPBaseFeatureType.getFeatureSet());

        if (!careTeamView) {
            if (featureSet.contains(WPBaseFeatureType.TestResultsList)) {
                springboardFeatures.add(new WPBaseFeature(CustomStrings.get(context, CustomStrings.StringType.TestResultsTitle), WPBaseFeatureType.TestResultsList, true, alertCounts));
            }
            if (featureSet.contains(WPBaseFeatureType.MessagesList)) {
                springboardFeatures.add(new WPBaseFeature(CustomStrings.get(context, CustomStrings.StringType.MessagesTitle), WPBaseFeatureType.MessagesList, true, alertCounts));
            }
            if (featureSet.contains(WPBaseFeatureType.AppointmentsList)) {
                Bundle appointmentsExtras = new Bundle();
                // The badge count is read under AppointmentsList's alert type,
                // "UpcomingAppointments", and a missing key gives 0. For example, alertCounts
                // {"UpcomingAppointments"=3} stores 3 under "extras_apptbadge".
                appointmentsExtras.putInt("extras_apptbadge", alertCounts.containsKey(WPBaseFeatureType.AppointmentsList.getAlertType()) ? alertCounts.get(WPBaseFeatureType.AppointmentsList.getAlertType()) : 0);
                springboardFeatures.add(new WPBaseFeature(CustomStrings.get(context, CustomStrings.StringType.AppointmentsTitle), WPBaseFeatureType.AppointmentsList, true, alertCounts, appointmentsExtras));
            }

            // Show appointment scheduling only if the user can access it.
            if (featureSet.contains(WPBaseFeatureType.ScheduleAppointment)) {
                // At most one scheduling button is added. ScheduleAppointment wins when both it
                // and WebScheduleAppointment are enabled, and both use SchedulingTitle.
                springboardFeatures.add(new WPBaseFeature(CustomStrings.get(context, CustomStrings.StringType.SchedulingTitle), WPBaseFeatureType.ScheduleAppointment, false, alertCounts));
            } else if (featureSet.contains(WPBaseFeatureType.WebScheduleAppointment)) {
                // Reached only when ScheduleAppointment is not enabled, for example when MAKEAPPT
                // is off but APPTSCHEDULE or TKTSCHED is on.
                springboardFeatures.add(new WPBaseFeature(CustomStrings.get(context, CustomStrings.StringType.SchedulingTitle), WPBaseFeatureType.WebScheduleAppointment, false, alertCounts));
            }

            if (featureSet.contains(WPBaseFeatureType.MedicationsList)) {
                springboardFeatures.add(new WPBaseFeature(CustomStrings.get(context, CustomStrings.StringType.MedicationsTitle), WPBaseFeatureType.MedicationsList, false, alertCounts));
            }
            if (featureSet.contains(WPBaseFeatureType.HealthRemindersList)) {
                springboardFeatures.add(new WPBaseFeature(CustomStrings.get(context, CustomStrings.StringType.HealthAdvisoriesTitle), WPBaseFeatureType.HealthRemindersList, false, alertCounts));
            }
            if (featureSet.contains(WPBaseFeatureType.HealthSummary)) {
                springboardFeatures.add(new WPBaseFeature(CustomStrings.get(context, CustomStrings.StringType.HealthSummaryTitle), WPBaseFeatureType.HealthSummary, false, alertCounts));
            }
            if (featureSet.contains(WPBaseFeatureType.BillingAccountsList)) {
                springboardFeatures.add(new WPBaseFeature(CustomStrings.get(context, CustomStrings.StringType.BillingTitle), WPBaseFeatureType.BillingAccountsList, true, alertCounts));
            }
            if (featureSet.contains(WPBaseFeatureType.Questionnaires)) {
                springboardFeatures.add(new WPBaseFeature(CustomStrings.get(context, CustomStrings.StringType.Questionnaires), WPBaseFeatureType.Questionnaires, false, alertCounts));
            }
            if (featureSet.contains(WPBaseFeatureType.Insurance)) {
                springboardFeatures.add(new WPBaseFeature(CustomStrings.get(context, CustomStrings.StringType.InsuranceTitle), WPBaseFeatureType.Insurance, false, alertCounts));
            }
            if (featureSet.contains(WPBaseFeatureType.Education)) {
                springboardFeatures.add(new WPBaseFeature(CustomStrings.get(context, CustomStrings.StringType.EducationTitle), WPBaseFeatureType.Education, false, alertCounts));
            }
        } else {
            // Care team view always shows this fixed set of buttons.
            springboardFeatures.add(new WPBaseFeature(CustomStrings.get(context, CustomStrings.StringType.CareTeamTitle), WPBaseFeatureType.CareTeam, false, alertCounts));
            // These three buttons are added without consulting featureSet, so they appear in the
            // care team view whatever the user's security points are.
            springboardFeatures.add(new WPBaseFeature(CustomStrings.get(context, CustomStrings.StringType.TestResultsTitle), WPBaseFeatureType.TestResultsList, true, alertCounts));
            springboardFeatures.add(new WPBaseFeature(CustomStrings.get(context, CustomStrings.StringType.MedicationsTitle), WPBaseFeatureType.MedicationsList, false, alertCounts));
        }
    }

    /**
     * Hook for subclasses to add their own buttons. Does nothing by default.
     */
    public void addCustomButtons(Context context, List<IWPFeature> springboardFeatures, Map<String, Integer> alertCounts) {
    }

}
