/*
 * Builds and keeps up to date the single navigation menu shown after login, choosing its sections
 * and items from whether the user is an outpatient, the current app mode, the enabled feature set
 * and the security profile. getInstance lazily creates the one instance, whose constructor runs
 * createMenu to build every section from fixed ID arrays and then titles the Records section after
 * the highlighted patient. updatePostLoginMenu and reloadMenuSection later rebuild sections in
 * place from the same arrays and the same filter methods, each of which copies a base array and
 * removes entries the features or profile do not allow. clearInstance drops the instance so the
 * next getInstance builds a fresh menu from the app state at that moment.
 */
package org.lanvedor.myhealth.menu;

import epic.mychart.open.WPBaseFeatureType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

import org.lanvedor.myhealth.SHCApplication;
import org.taltara.myhealth.orionapi.model.inpatient.OrionSecurityProfile;
import org.taltara.myhealth.shcappframework.menu.SHCMenu;
import org.taltara.myhealth.shcappframework.menu.SHCMenuItem;
import org.taltara.myhealth.shcappframework.menu.SHCMenuSection;

/**
 * Relies on SHCMenu for section lookup by ID, adding sections in order or at an index, and
 * removing them; every section ID used here is the ordinal of a MenuSectionID value.
 */
public class SHCPostLoginMenu extends SHCMenu {
    /**
     * Null until the first getInstance call and again after clearInstance; isMenuCleared reports
     * exactly this null check.
     */
    private static SHCPostLoginMenu instance = null;

    /**
     * Sections in build order; createMenu hands them to createSections in this order, minus
     * AppMode when the user is an outpatient.
     */
    SHCMenuInitializer.MenuSectionID[] sectionIds = new SHCMenuInitializer.MenuSectionID[]{
            SHCMenuInitializer.MenuSectionID.AppMode,
            SHCMenuInitializer.MenuSectionID.Records,
            SHCMenuInitializer.MenuSectionID.Patients,
            SHCMenuInitializer.MenuSectionID.AccountManagement,
            SHCMenuInitializer.MenuSectionID.Maps,
            SHCMenuInitializer.MenuSectionID.Help,
            SHCMenuInitializer.MenuSectionID.Settings
    };

    /**
     * The only account list holding UpdateDemographics; getItemIdsForOutpatientAccountSection
     * drops it when the AddressChange feature is off, but createMenu and updatePostLoginMenu use
     * this array unfiltered.
     */
    SHCMenuInitializer.MenuItemID[] outpatientAccountManagementItemIds = new SHCMenuInitializer.MenuItemID[]{
            SHCMenuInitializer.MenuItemID.ShareAccess,
            SHCMenuInitializer.MenuItemID.UpdateDemographics,
            SHCMenuInitializer.MenuItemID.ChangePassword,
            SHCMenuInitializer.MenuItemID.ChangeSecurityQuestion,
    };

    /**
     * Same three items as the inpatient list below; neither includes UpdateDemographics.
     */
    SHCMenuInitializer.MenuItemID[] emergencyAccountManagementItemIds = new SHCMenuInitializer.MenuItemID[]{
            SHCMenuInitializer.MenuItemID.ShareAccess,
            SHCMenuInitializer.MenuItemID.ChangePassword,
            SHCMenuInitializer.MenuItemID.ChangeSecurityQuestion,
    };

    SHCMenuInitializer.MenuItemID[] inpatientAccountManagementItemIds = new SHCMenuInitializer.MenuItemID[]{
            SHCMenuInitializer.MenuItemID.ShareAccess,
            SHCMenuInitializer.MenuItemID.ChangePassword,
            SHCMenuInitializer.MenuItemID.ChangeSecurityQuestion,
    };

    SHCMenuInitializer.MenuItemID[] settingsItemIds = new SHCMenuInitializer.MenuItemID[]{
            SHCMenuInitializer.MenuItemID.Settings,
            SHCMenuInitializer.MenuItemID.About,
            SHCMenuInitializer.MenuItemID.BehavioralStandards,
            SHCMenuInitializer.MenuItemID.PrivacyPolicy,
            SHCMenuInitializer.MenuItemID.Logout
    };

    SHCMenuInitializer.MenuItemID[] helpItemIds = new SHCMenuInitializer.MenuItemID[]{
            SHCMenuInitializer.MenuItemID.MyHealthFAQ,
            SHCMenuInitializer.MenuItemID.HelpDesk
    };

    /**
     * Base outpatient records list of 20 items in display order;
     * getItemIdsForOutpatientRecordsSection removes feature-gated and profile-gated entries, while
     * Dashboard, UpdateInsurance-with-either-feature and similar ungated items stay.
     */
    SHCMenuInitializer.MenuItemID[] recordsItemIds = new SHCMenuInitializer.MenuItemID[]{
            SHCMenuInitializer.MenuItemID.Dashboard,
            SHCMenuInitializer.MenuItemID.TestResults,
            SHCMenuInitializer.MenuItemID.Covid19,
            SHCMenuInitializer.MenuItemID.Messages,
            SHCMenuInitializer.MenuItemID.Appointments,
            SHCMenuInitializer.MenuItemID.PeriOp,
            SHCMenuInitializer.MenuItemID.Medications,
            SHCMenuInitializer.MenuItemID.HealthReminders,
            SHCMenuInitializer.MenuItemID.Summary,
            SHCMenuInitializer.MenuItemID.OnDemandAppointment,
            SHCMenuInitializer.MenuItemID.Billing,
            SHCMenuInitializer.MenuItemID.UpdateInsurance,
            SHCMenuInitializer.MenuItemID.OrdersReferrals,
            SHCMenuInitializer.MenuItemID.HealthKit,
            SHCMenuInitializer.MenuItemID.Questionnaires,
            SHCMenuInitializer.MenuItemID.PatientEducation,
            SHCMenuInitializer.MenuItemID.CareTeam,
            SHCMenuInitializer.MenuItemID.Letters,
            SHCMenuInitializer.MenuItemID.Documents,
            SHCMenuInitializer.MenuItemID.Research
    };

    /**
     * Base emergency-department records list; only security points filter it, and Dashboard,
     * Vitals, PatientInfo and Discharge are never removed.
     */
    SHCMenuInitializer.MenuItemID[] emergencyRecordsItemIds = new SHCMenuInitializer.MenuItemID[]{
            SHCMenuInitializer.MenuItemID.Dashboard,
            SHCMenuInitializer.MenuItemID.CareTeam,
            SHCMenuInitializer.MenuItemID.Vitals,
            SHCMenuInitializer.MenuItemID.Medications,
            SHCMenuInitializer.MenuItemID.PatientInfo,
            SHCMenuInitializer.MenuItemID.HospitalInfo,
            SHCMenuInitializer.MenuItemID.Discharge,
            SHCMenuInitializer.MenuItemID.Documents
    };

    /**
     * Base inpatient records list; getItemIdsForInpatientRecordsSection removes entries by
     * security points, and Dashboard, Vitals and PatientInfo are never removed.
     */
    SHCMenuInitializer.MenuItemID[] inpatientRecordsItemIds = new SHCMenuInitializer.MenuItemID[]{
            SHCMenuInitializer.MenuItemID.Dashboard,
            SHCMenuInitializer.MenuItemID.CareTeam,
            SHCMenuInitializer.MenuItemID.Vitals,
            SHCMenuInitializer.MenuItemID.Medications,
            SHCMenuInitializer.MenuItemID.PatientEducation,
            SHCMenuInitializer.MenuItemID.PatientGoals,
            SHCMenuInitializer.MenuItemID.Discharge,
            SHCMenuInitializer.MenuItemID.PatientRequests,
            SHCMenuInitializer.MenuItemID.PatientInfo,
            SHCMenuInitializer.MenuItemID.HospitalInfo,
            SHCMenuInitializer.MenuItemID.Documents
    };

    /**
     * One-item list used for the Maps section in every build and reload path.
     */
    SHCMenuInitializer.MenuItemID[] mapsItemIds = new SHCMenuInitializer.MenuItemID[]{
            SHCMenuInitializer.MenuItemID.PostLoginHospitalsAndClinicLocations
    };


    /**
     * The menu reflects the app state at the first call; later mode or profile changes need
     * updatePostLoginMenu, reloadMenuSection or clearInstance followed by another getInstance.
     */
    static public SHCPostLoginMenu getInstance() {
        if (instance == null) {
            instance = new SHCPostLoginMenu();
        }
        return instance;
    }

    /**
     * createMenu must run first: the next line reads the Patients section for the title and sets
     * it on the Records section, both of which createMenu creates.
     */
    private SHCPostLoginMenu() {
        createMenu();
        this.getSection(SHCMenuInitializer.MenuSectionID.Records.ordinal()).setSectionHeader(getRecordsSectionTitle());
    }

    /**
     * Rebuilds the Account Management and Records sections for the current mode, then adds,
     * relabels or removes the AppMode section to match outpatient status; callers run it after the
     * mode, patient or profile changes.
     */
    public void updatePostLoginMenu() {
        // First, rebuild the account management section of the menu from scratch
        SHCMenuSection section = this.getSection(SHCMenuInitializer.MenuSectionID.AccountManagement.ordinal());
        section.clearMenuItems();
        // The account header text is fixed, whereas the Records header below is recomputed from
        // the selected patient.
        section.createSectionHeaderItem(section.getSectionID(), "ACCOUNT MANAGEMENT");
        // Next, rebuild the records section, keeping its title and the currently highlighted item
        SHCMenuSection recordsSection = this.getSection(SHCMenuInitializer.MenuSectionID.Records.ordinal());
        // Read before clearMenuItems so the same item can be re-highlighted after repopulating,
        // keeping the user's current screen selected.
        int previouslySelectedID = recordsSection.getHighlightedMenuItemID();
        // Recomputed rather than taken from the old header, so a patient switch in the Patients
        // section shows up in the Records title; it is the empty string when no patient item is
        // highlighted.
        String previousRecordsSectionTitle = getRecordsSectionTitle();
        recordsSection.clearMenuItems();
        recordsSection.createSectionHeaderItem(recordsSection.getSectionID(), previousRecordsSectionTitle);
        // Both conditions must hold for the hospital lists: a non-outpatient user whose mode is
        // OUT_PATIENT, for example after leaving hospital view, falls to the else branch and gets
        // the outpatient lists; any other mode value leaves both sections with headers only.
        if (!SHCApplication.getShared().isOutPatient() && SHCApplication.getShared().getCurrentAppMode() != SHCApplication.AppMode.OUT_PATIENT) {
            if (SHCApplication.getShared().getCurrentAppMode() == SHCApplication.AppMode.EMERGENCY_DEPT) {
                SHCMenuInitializer.populateMenuItemsForSection(recordsSection, getItemIdsForEmergencyRecordsSection());
                SHCMenuInitializer.populateMenuItemsForSection(section, new ArrayList<>(Arrays.asList(emergencyAccountManagementItemIds)));
            } else if (SHCApplication.getShared().getCurrentAppMode() == SHCApplication.AppMode.IN_PATIENT) {
                SHCMenuInitializer.populateMenuItemsForSection(recordsSection, getItemIdsForInpatientRecordsSection());
                SHCMenuInitializer.populateMenuItemsForSection(section, new ArrayList<>(Arrays.asList(inpatientAccountManagementItemIds)));
            }
        } else {
            SHCMenuInitializer.populateMenuItemsForSection(recordsSection, getItemIdsForOutpatientRecordsSection());
            // Uses the raw outpatient account array, so UpdateDemographics is present here
            // regardless of the AddressChange feature.
            SHCMenuInitializer.populateMenuItemsForSection(section, new ArrayList<>(Arrays.asList(outpatientAccountManagementItemIds)));
        }
        // Restore the menu item we had highlighted before
        recordsSection.setHighlightedMenuItemID(previouslySelectedID);
        // Compile the appropriate items for the app mode section
        SHCMenuSection appModeSection = this.getSection(SHCMenuInitializer.MenuSectionID.AppMode.ordinal());

        // Three cases: an existing AppMode section is relabelled, a missing one is created for
        // non-outpatients, and an existing one is removed for outpatients; an outpatient without
        // the section needs nothing.
        if (!SHCApplication.getShared().isOutPatient() && appModeSection != null) {
            // Assumes the AppMode section holds an item keyed by the AppModeSwitch ordinal; a
            // missing item would make the calls below throw NullPointerException.
            SHCMenuItem appModeMenuItem = appModeSection.getItem(SHCMenuInitializer.MenuItemID.AppModeSwitch.ordinal());
            // The label offers the opposite transition: in a hospital mode it offers an exit,
            // otherwise an entry into emergency or hospital view.
            switch (SHCApplication.getShared().getCurrentAppMode()) {
                case IN_PATIENT:
                    appModeMenuItem.setLabel("EXIT HOSPITAL VIEW");
                    appModeMenuItem.setIcon(String.valueOf('?'));
                    break;
                case EMERGENCY_DEPT:
                    appModeMenuItem.setLabel("EXIT EMERGENCY VIEW");
                    appModeMenuItem.setIcon(String.valueOf('?'));
                    break;
                // Covers OUT_PATIENT and any other mode; isEmergencyDeptAdmitted decides which
                // view the entry label names.
                default:
                    if (SHCApplication.getShared().isEmergencyDeptAdmitted()) {
                        appModeMenuItem.setLabel("ENTER EMERGENCY VIEW");
                    } else {
                        appModeMenuItem.setLabel("ENTER HOSPITAL VIEW");
                    }
                    appModeMenuItem.setIcon(String.valueOf('@'));
                    break;
            }
        } else if (!SHCApplication.getShared().isOutPatient() && appModeSection == null) {
            // If not in outpatient mode and the app mode section doesn't exist. Make it and populate it
            SHCMenuSection section1 = SHCMenuInitializer.createSection(this, SHCMenuInitializer.MenuSectionID.AppMode.ordinal(), SHCMenuSection.SHCMenuSectionType.TYPE_STANDARD, "", -1);
            SHCMenuInitializer.populateMenuItemsForSection(section1, null);
            // Inserted at index 0 so the AppMode section comes first, the same place it holds in
            // sectionIds when createMenu builds it.
            addSectionToMenuAtIndex(section1, 0);
        } else if (SHCApplication.getShared().isOutPatient() && appModeSection != null) {
            removeSection(SHCMenuInitializer.MenuSectionID.AppMode.ordinal());
        }
    }

    /**
     * Requires the Patients section to exist, since getSection's result is used without a null
     * check; only the item lookup is guarded.
     */
    private String getRecordsSectionTitle() {
        SHCMenuSection section = this.getSection(SHCMenuInitializer.MenuSectionID.Patients.ordinal());
        if (section.getItem(section.getHighlightedMenuItemID()) != null) {
            return section.getItem(section.getHighlightedMenuItemID()).getLabel();
        } else {
            return "";
        }
    }

    @Override
    protected void createMenu() {
        clearMenu();
        // Copies into an ArrayList because the list from Arrays.asList is fixed-size and remove
        // would throw UnsupportedOperationException; the copy also leaves sectionIds untouched.
        ArrayList<SHCMenuInitializer.MenuSectionID> currentSectionIds = new ArrayList<SHCMenuInitializer.MenuSectionID>(Arrays.asList(sectionIds));
        if (SHCApplication.getShared().isOutPatient()) {
            currentSectionIds.remove(SHCMenuInitializer.MenuSectionID.AppMode);
        }
        // Raw Iterator, so each element is cast to SHCMenuSection before use.
        for (Iterator iterator = SHCMenuInitializer.createSections(this, currentSectionIds).iterator(); iterator.hasNext(); ) {
            SHCMenuSection section = (SHCMenuSection) iterator.next();
            // Maps the numeric section ID back to its enum value for the switch; it works because
            // IDs are enum ordinals.
            SHCMenuInitializer.MenuSectionID id = SHCMenuInitializer.MenuSectionID.fromInt(section.getSectionID());
            switch (id) {
                case AccountManagement:
                    // Only isOutPatient decides here, unlike updatePostLoginMenu which also checks
                    // for OUT_PATIENT mode; a non-outpatient in OUT_PATIENT mode gets no account
                    // items on this pass.
                    if (!SHCApplication.getShared().isOutPatient()) {
                        if (SHCApplication.getShared().getCurrentAppMode() == SHCApplication.AppMode.EMERGENCY_DEPT) {

                            SHCMenuInitializer.populateMenuItemsForSection(section, new ArrayList<>(Arrays.asList(emergencyAccountManagementItemIds)));
                        } else if (SHCApplication.getShared().getCurrentAppMode() == SHCApplication.AppMode.IN_PATIENT) {
                            SHCMenuInitializer.populateMenuItemsForSection(section, new ArrayList<>(Arrays.asList(inpatientAccountManagementItemIds)));

                        }
                    } else {
                        SHCMenuInitializer.populateMenuItemsForSection(section, new ArrayList<>(Arrays.asList(outpatientAccountManagementItemIds)));
                    }
                    break;
                case Settings:
                    SHCMenuInitializer.populateMenuItemsForSection(section, new ArrayList<>(Arrays.asList(settingsItemIds)));
                    break;
                case Help:
                    SHCMenuInitializer.populateMenuItemsForSection(section, new ArrayList<>(Arrays.asList(helpItemIds)));
                    break;
                case Records:
                    // Same branching as the account case above: a non-outpatient in a mode other
                    // than EMERGENCY_DEPT or IN_PATIENT gets no records items.
                    if (!SHCApplication.getShared().isOutPatient()) {
                        if (SHCApplication.getShared().getCurrentAppMode() == SHCApplication.AppMode.EMERGENCY_DEPT) {
                            SHCMenuInitializer.populateMenuItemsForSection(section, getItemIdsForEmergencyRecordsSection());
                        } else if (SHCApplication.getShared().getCurrentAppMode() == SHCApplication.AppMode.IN_PATIENT) {
                            SHCMenuInitializer.populateMenuItemsForSection(section, getItemIdsForInpatientRecordsSection());
                        }
                    } else {
                        SHCMenuInitializer.populateMenuItemsForSection(section, getItemIdsForOutpatientRecordsSection());
                    }
                    break;
                case Patients:
                    // Passes null instead of an ID list, as both rebuild paths also do for
                    // Patients and AppMode.
                    SHCMenuInitializer.populateMenuItemsForSection(section, null);
                    break;
                case AppMode:
                    SHCMenuInitializer.populateMenuItemsForSection(section, null);
                    break;
                case Maps:
                    SHCMenuInitializer.populateMenuItemsForSection(section, new ArrayList<>(Arrays.asList(mapsItemIds)));
                    break;
                default:
                    break;
            }
            // Every section from createSections is added, in iteration order, whether or not the
            // switch populated it.
            addSectionToMenu(section);
        }
    }

    /**
     * Returns a fresh copy of the 20 outpatient record items minus those whose feature is disabled
     * or whose security point is missing; for example, with MessagesList disabled and no PERIOP
     * point, Messages and PeriOp are removed and 18 items remain.
     */
    private ArrayList<SHCMenuInitializer.MenuItemID> getItemIdsForOutpatientRecordsSection() {
        // Copied so the removals below never touch recordsItemIds and so remove works on a
        // resizable list.
        ArrayList<SHCMenuInitializer.MenuItemID> list = new ArrayList<>(Arrays.asList(recordsItemIds));
        Set<WPBaseFeatureType> enabledFeatureSet = WPBaseFeatureType.filterEnabledFeatures(WPBaseFeatureType.getFeatureSet());
        // When null, Covid19 and PeriOp are kept, since only the feature checks apply.
        OrionSecurityProfile profile = SHCApplication.getCurrentSecurityProfile();
        if (!enabledFeatureSet.contains(WPBaseFeatureType.TestResultsList)) {
            // ArrayList.remove with an object removes the first match and does nothing when the
            // item is absent, so each check is safe to run in any order.
            list.remove(SHCMenuInitializer.MenuItemID.TestResults);
        }
        if (!enabledFeatureSet.contains(WPBaseFeatureType.OrderedTestsList)) {
            list.remove(SHCMenuInitializer.MenuItemID.OrdersReferrals);
        }
        if (!enabledFeatureSet.contains(WPBaseFeatureType.MessagesList)) {
            list.remove(SHCMenuInitializer.MenuItemID.Messages);
        }
        if (!enabledFeatureSet.contains(WPBaseFeatureType.AppointmentsList)) {
            list.remove(SHCMenuInitializer.MenuItemID.Appointments);
        }
        if (!enabledFeatureSet.contains(WPBaseFeatureType.MedicationsList)) {
            list.remove(SHCMenuInitializer.MenuItemID.Medications);
        }
        if (!enabledFeatureSet.contains(WPBaseFeatureType.HealthSummary)) {
            list.remove(SHCMenuInitializer.MenuItemID.Summary);
        }
        if (!enabledFeatureSet.contains(WPBaseFeatureType.BillingAccountsList)) {
            list.remove(SHCMenuInitializer.MenuItemID.Billing);
        }
        if (!enabledFeatureSet.contains(WPBaseFeatureType.Questionnaires)) {
            list.remove(SHCMenuInitializer.MenuItemID.Questionnaires);
        }
        if (!enabledFeatureSet.contains(WPBaseFeatureType.Education)) {
            list.remove(SHCMenuInitializer.MenuItemID.PatientEducation);
        }
        if (!enabledFeatureSet.contains(WPBaseFeatureType.CareTeam)) {
            list.remove(SHCMenuInitializer.MenuItemID.CareTeam);
        }
        if (!enabledFeatureSet.contains(WPBaseFeatureType.HealthRemindersList)) {
            list.remove(SHCMenuInitializer.MenuItemID.HealthReminders);
        }
        // Removed only when both the Insurance and UpdateInsurance features are off; either one
        // keeps the item.
        if (!enabledFeatureSet.contains(WPBaseFeatureType.Insurance) && !enabledFeatureSet.contains(WPBaseFeatureType.UpdateInsurance)) {
            list.remove(SHCMenuInitializer.MenuItemID.UpdateInsurance);
        }
        if (!enabledFeatureSet.contains(WPBaseFeatureType.Letters)) {
            list.remove(SHCMenuInitializer.MenuItemID.Letters);
        }
        if (!enabledFeatureSet.contains(WPBaseFeatureType.TrackMyHealth)) {
            list.remove(SHCMenuInitializer.MenuItemID.HealthKit);
        }
        if (!enabledFeatureSet.contains(WPBaseFeatureType.Documents)) {
            list.remove(SHCMenuInitializer.MenuItemID.Documents);
        }
        if (!enabledFeatureSet.contains(WPBaseFeatureType.ClinicalTrails)) {
            list.remove(SHCMenuInitializer.MenuItemID.Research);
        }
        if (!enabledFeatureSet.contains(WPBaseFeatureType.PatientEstimates)) {
            list.remove(SHCMenuInitializer.MenuItemID.PatientEstimates);
        }
        if (!enabledFeatureSet.contains(WPBaseFeatureType.QuickSchedule)) {
            list.remove(SHCMenuInitializer.MenuItemID.OnDemandAppointment);
        }
        // Covid19 and PeriOp need a positive security point, unlike the feature-gated items above.
        if (profile != null) {
            if (!profile.hasSecurityPoints("COVID19DETAILS")) {
                list.remove(SHCMenuInitializer.MenuItemID.Covid19);
            }
            if (!profile.hasSecurityPoints("PERIOP")) {
                list.remove(SHCMenuInitializer.MenuItemID.PeriOp);
            }
        }
        return list;
    }

    /**
     * Returns a copy of the emergency records items filtered by security points; points named DENY
     * remove an item when present, the others remove it when absent, and a null profile keeps all
     * 8 items.
     */
    private ArrayList<SHCMenuInitializer.MenuItemID> getItemIdsForEmergencyRecordsSection() {
        ArrayList<SHCMenuInitializer.MenuItemID> list = new ArrayList<>(Arrays.asList(emergencyRecordsItemIds));
        OrionSecurityProfile profile = SHCApplication.getCurrentSecurityProfile();
        if (profile != null) {
            if (profile.hasSecurityPoints("DENYBEDSIDECARETEAM")) {
                list.remove(SHCMenuInitializer.MenuItemID.CareTeam);
            }
            if (profile.hasSecurityPoints("DENYBEDSIDERESULTS")) {
                list.remove(SHCMenuInitializer.MenuItemID.TestResults);
            }
            if (!profile.hasSecurityPoints("INPHOSPITALINFO")) {
                list.remove(SHCMenuInitializer.MenuItemID.HospitalInfo);
            }
            if (!profile.hasSecurityPoints("ECONSENTFORMS")) {
                list.remove(SHCMenuInitializer.MenuItemID.Documents);
            }
            if (profile.hasSecurityPoints("DENYMYCHARTNOWMEDICATIONS")) {
                list.remove(SHCMenuInitializer.MenuItemID.Medications);
            }
        }
        return list;
    }

    /**
     * Returns a copy of the inpatient records items filtered by security points, with DENY points
     * removing when present and the others when absent; a null profile keeps all 11 items.
     */
    private ArrayList<SHCMenuInitializer.MenuItemID> getItemIdsForInpatientRecordsSection() {
        ArrayList<SHCMenuInitializer.MenuItemID> list = new ArrayList<>(Arrays.asList(inpatientRecordsItemIds));
        OrionSecurityProfile profile = SHCApplication.getCurrentSecurityProfile();
        if (profile != null) {
            if (profile.hasSecurityPoints("DENYBEDSIDECARETEAM")) {
                list.remove(SHCMenuInitializer.MenuItemID.CareTeam);
            }
            if (profile.hasSecurityPoints("DENYBEDSIDERESULTS")) {
                list.remove(SHCMenuInitializer.MenuItemID.TestResults);
            }
            if (profile.hasSecurityPoints("DENYBEDSIDEEDUCATION")) {
                list.remove(SHCMenuInitializer.MenuItemID.PatientEducation);
            }
            // PatientRequests survives a deny point if the basic requests point is also granted: a
            // profile with both DENYBEDSIDEREQUESTS and INPPATIENTREQUESTSBASIC keeps it.
            if (profile.hasSecurityPoints("DENYBEDSIDEREQUESTS") && !profile.hasSecurityPoints("INPPATIENTREQUESTSBASIC")) {
                list.remove(SHCMenuInitializer.MenuItemID.PatientRequests);
            }
            // Either goals point is enough to keep PatientGoals; it is removed only when both
            // mobility and pain points are absent.
            if (!profile.hasSecurityPoints("INPPATIENTGOALSMOBILITY") && !profile.hasSecurityPoints("INPPATIENTGOALSPAIN")) {
                list.remove(SHCMenuInitializer.MenuItemID.PatientGoals);
            }
            if (!profile.hasSecurityPoints("INPDISCHARGE")) {
                list.remove(SHCMenuInitializer.MenuItemID.Discharge);
            }
            if (!profile.hasSecurityPoints("INPHOSPITALINFO")) {
                list.remove(SHCMenuInitializer.MenuItemID.HospitalInfo);
            }
            if (!profile.hasSecurityPoints("ECONSENTFORMS")) {
                list.remove(SHCMenuInitializer.MenuItemID.Documents);
            }

            if (profile.hasSecurityPoints("DENYMYCHARTNOWMEDICATIONS")) {
                list.remove(SHCMenuInitializer.MenuItemID.Medications);
            }

        }
        return list;
    }

    /**
     * Outpatient account list with UpdateDemographics dropped when AddressChange is disabled; only
     * reloadMenuSection uses this filtered list.
     */
    private ArrayList<SHCMenuInitializer.MenuItemID> getItemIdsForOutpatientAccountSection() {
        ArrayList<SHCMenuInitializer.MenuItemID> list = new ArrayList<>(Arrays.asList(outpatientAccountManagementItemIds));
        Set<WPBaseFeatureType> enabledFeatureSet = WPBaseFeatureType.filterEnabledFeatures(WPBaseFeatureType.getFeatureSet());

        if (!enabledFeatureSet.contains(WPBaseFeatureType.AddressChange)) {
            list.remove(SHCMenuInitializer.MenuItemID.UpdateDemographics);
        }
        return list;

    }

    /**
     * Rebuilds a single section's items for the current state, keeping its existing header text;
     * it returns silently when the section is absent, such as AppMode for an outpatient.
     */
    public void reloadMenuSection(SHCMenuInitializer.MenuSectionID sectionID) {
        SHCMenuSection section = this.getSection(sectionID.ordinal());
        if (section == null) {
            return;
        }
        // Unlike updatePostLoginMenu, the Records highlight is not saved or restored here, and the
        // Records header keeps its old text instead of being recomputed from the selected patient.
        section.clearMenuItems();
        section.createSectionHeaderItem(section.getSectionID(), section.getSectionHeader());
        // Compile the appropriate items for the requested menu section
        switch (sectionID) {
            case Settings -> SHCMenuInitializer.populateMenuItemsForSection(section, new ArrayList<>(Arrays.asList(settingsItemIds)));
            case Help -> SHCMenuInitializer.populateMenuItemsForSection(section, new ArrayList<>(Arrays.asList(helpItemIds)));
            case Records -> {
                // Same two-condition check as updatePostLoginMenu: a non-outpatient in OUT_PATIENT
                // mode gets the outpatient items.
                if (!SHCApplication.getShared().isOutPatient() && SHCApplication.getShared().getCurrentAppMode() != SHCApplication.AppMode.OUT_PATIENT) {
                    if (SHCApplication.getShared().getCurrentAppMode() == SHCApplication.AppMode.EMERGENCY_DEPT) {
                        SHCMenuInitializer.populateMenuItemsForSection(section, getItemIdsForEmergencyRecordsSection());
                    } else if (SHCApplication.getShared().getCurrentAppMode() == SHCApplication.AppMode.IN_PATIENT) {
                        SHCMenuInitializer.populateMenuItemsForSection(section, getItemIdsForInpatientRecordsSection());
                    }
                } else {
                    SHCMenuInitializer.populateMenuItemsForSection(section, getItemIdsForOutpatientRecordsSection());
                }
            }
            case Patients -> SHCMenuInitializer.populateMenuItemsForSection(section, null);
            case AccountManagement -> {
                if (!SHCApplication.getShared().isOutPatient() && SHCApplication.getShared().getCurrentAppMode() != SHCApplication.AppMode.OUT_PATIENT) {
                    if (SHCApplication.getShared().getCurrentAppMode() == SHCApplication.AppMode.EMERGENCY_DEPT) {
                        SHCMenuInitializer.populateMenuItemsForSection(section, new ArrayList<>(Arrays.asList(emergencyAccountManagementItemIds)));
                    } else if (SHCApplication.getShared().getCurrentAppMode() == SHCApplication.AppMode.IN_PATIENT) {
                        SHCMenuInitializer.populateMenuItemsForSection(section, new ArrayList<>(Arrays.asList(inpatientAccountManagementItemIds)));
                    }
                } else {
                    SHCMenuInitializer.populateMenuItemsForSection(section, getItemIdsForOutpatientAccountSection());
                }
            }
            case AppMode -> SHCMenuInitializer.populateMenuItemsForSection(section, null);
            case Maps -> SHCMenuInitializer.populateMenuItemsForSection(section, new ArrayList<>(Arrays.asList(mapsItemIds)));
        }
    }

    /**
     * Drops the instance without touching its sections; the next getInstance call builds a new
     * menu from the app state at that time.
     */
    static public void clearInstance() {
        instance = null;
    }

    /**
     * True before the first getInstance and after clearInstance, letting callers tell whether a
     * later getInstance will rebuild the menu.
     */
    static public boolean isMenuCleared() {
        return instance == null;
    }
}
