/*
 * Builds the navigation menu's content. createSections turns a list of MenuSectionID values into
 * SHCMenuSection objects. populateMenuItemsForSection then fills one section with items, choosing
 * a title, a one-character icon, a color, a badge and a destination for each MenuItemID. The ids
 * handed to the menu framework are enum ordinals, so the order of constants in the two enums at
 * the bottom fixes which ids are stored and read back. Which items appear and how they look
 * depends on shared state read at call time: current app mode, outpatient status, proxy context,
 * wayfinding configuration and the badge map. Sections are created first and populated afterwards,
 * because population dispatches on the section's stored id.
 */
package org.lanvedor.myhealth.menu;

import android.graphics.Color;

import epic.mychart.android.library.R;
import epic.mychart.general.AuthenticateResponse;
import epic.mychart.general.PatientAccess;
import epic.mychart.open.WPBaseFeatureType;
import epic.mychart.utilities.Session;
import epic.mychart.utilities.WPUtil;

import java.util.ArrayList;
import java.util.List;

import org.lanvedor.myhealth.SHCApplication;
import org.lanvedor.myhealth.SHCVersionUtil;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.shcappframework.menu.SHCMenu;
import org.taltara.myhealth.shcappframework.menu.SHCMenuSection;

/**
 * Has only static members; the state it reads lives in SHCApplication, Session, SHCVersionUtil,
 * OrionApi and WPUtil.
 */
public class SHCMenuInitializer {

    /**
     * Passed wherever a title, icon, badge text or activity class name is left blank. It is
     * package-private, so the rest of the package can use it too.
     */
    static final String EMPTY_STRING = "";

    /**
     * Returns sections in the same order as sectionIds, each keyed by its enum ordinal. Ids that
     * yield no section (Tools, or Maps when wayfinding is disallowed) are dropped rather than
     * stored as null. Duplicate ids produce duplicate sections, and an empty input gives an empty
     * list. Radio sections (Records, Patients) start with highlighted item 0, standard ones with
     * -1.
     */
    public static ArrayList<SHCMenuSection> createSections(SHCMenu menu, ArrayList<MenuSectionID> sectionIds) {
        ArrayList<SHCMenuSection> menuSections = new ArrayList<>();
        for (MenuSectionID sectionID : sectionIds) {
            // Reset on every pass, so a case that builds nothing leaves no section from the
            // previous id to be added.
            SHCMenuSection menuSection = null;
            switch (sectionID) {
                case AppMode:
                    // The AppMode section is untitled; populateMenuItemsForSection later fills it
                    // with the single mode-switch item.
                    menuSection = createSection(menu, sectionID.ordinal(), SHCMenuSection.SHCMenuSectionType.TYPE_STANDARD, EMPTY_STRING, -1);
                    break;
                case Records:
                    menuSection = createSection(menu, sectionID.ordinal(), SHCMenuSection.SHCMenuSectionType.TYPE_RADIO, EMPTY_STRING, 0);
                    break;
                case Patients:
                    menuSection = createSection(menu, sectionID.ordinal(), SHCMenuSection.SHCMenuSectionType.TYPE_RADIO, "PATIENTS", 0);
                    break;
                case Settings:
                    menuSection = createSection(menu, sectionID.ordinal(), SHCMenuSection.SHCMenuSectionType.TYPE_STANDARD, "SETTINGS", -1);
                    break;
                // Tools has no branch that builds a section, so it never reaches the result list.
                case Tools:
                    break;
                case Help:
                    menuSection = createSection(menu, sectionID.ordinal(), SHCMenuSection.SHCMenuSectionType.TYPE_STANDARD, "HELP", -1);
                    break;
                case Maps:
                    // Shown in production; in development only when not connected to the production host.
                    SHCVersionUtil.PIWState state = SHCVersionUtil.getInstance().getMobileConfig().getPatientInitiatedWayfindingState();
                    // Any PIW state other than PROD or DEV leaves isAllowed false and the section
                    // out. Example: state DEV with orionHost equal to "myhealth.example" gives
                    // true && !true, which is false, so Maps is hidden.
                    boolean isAllowed = (state == SHCVersionUtil.PIWState.PROD) ||
                            (state == SHCVersionUtil.PIWState.DEV && !OrionApi.orionHost.equals("myhealth.example"));
                    if (isAllowed) {
                        menuSection = createSection(menu, sectionID.ordinal(), SHCMenuSection.SHCMenuSectionType.TYPE_STANDARD, "CLINICS & LOCATIONS", -1);
                    }
                    break;
                case AccountManagement:
                    menuSection = createSection(menu, sectionID.ordinal(), SHCMenuSection.SHCMenuSectionType.TYPE_STANDARD, "ACCOUNT MANAGEMENT", -1);
                    break;
            }

            if (menuSection != null) {
                menuSections.add(menuSection);
            }
        }
        return menuSections;
    }

    /**
     * Builds one section with the given id, selection type and title, then sets the item id that
     * starts highlighted. createSections passes the MenuSectionID ordinal as sectionID. Other
     * callers must do the same for populateMenuItemsForSection to recognise the Patients and
     * AppMode sections.
     */
    public static SHCMenuSection createSection(SHCMenu parentMenu, int sectionID, SHCMenuSection.SHCMenuSectionType sectionType, String sectionTitle, int highlightedIndex) {
        SHCMenuSection menuSection = new SHCMenuSection(parentMenu, sectionID, sectionType, sectionTitle);
        menuSection.setHighlightedMenuItemID(highlightedIndex);
        return menuSection;
    }

    /**
     * Patients and AppMode sections are filled from session and app-mode state and ignore itemIDs
     * entirely. Every other section gets at most one item per id, in itemIDs order, and some cases
     * add nothing depending on state. Item ids are MenuItemID ordinals, and each item also carries
     * its section's id. Two createItem forms are used: the nine-argument form carries a fully
     * qualified activity class name or an empty one, and the eleven-argument form adds a
     * navigation resource id and a trailing flag.
     */
    public static void populateMenuItemsForSection(SHCMenuSection menuSection, ArrayList<MenuItemID> itemIDs) {
        // Matching is by ordinal, so the section must have been created with a MenuSectionID
        // ordinal as its id.
        if (menuSection.getSectionID() == MenuSectionID.Patients.ordinal()) {
            populatePatientsSection(menuSection);
        } else if (menuSection.getSectionID() == MenuSectionID.AppMode.ordinal()) {
            populateAppModeSection(menuSection);
        } else {
            for (MenuItemID itemID : itemIDs) {
                // Per-item defaults are redeclared on every iteration, so a badge or color set for
                // one id never carries into the next. Items without a badge send showBadge false
                // and empty badge text.
                String itemTitle = "";
                String itemImage = "";
                boolean showBadge = false;
                String badgeNumberAsString = "";
                boolean isAddable = false;
                // This default color reaches only cases that pass itemColor without assigning it.
                // Several text-only items pass a literal 0 instead.
                int itemColor = R.color.shcBrick;

                switch (itemID) {
                    case Dashboard:
                        itemTitle = "HOME";
                        itemImage = String.valueOf('c');
                        // Passes color 0 rather than itemColor and an empty activity name; the
                        // destination is the navigation resource.
                        menuSection.createItem(itemID.ordinal(), itemTitle, itemImage, showBadge, badgeNumberAsString, 0, isAddable, EMPTY_STRING, menuSection.getSectionID(), R.id.mainFragment, false);
                        break;
                    case Covid19:
                        itemTitle = "COVID-19";
                        itemImage = String.valueOf('§');
                        itemColor = R.color.shcRed;
                        menuSection.createItem(itemID.ordinal(), itemTitle, itemImage, showBadge, badgeNumberAsString, itemColor, isAddable, EMPTY_STRING, menuSection.getSectionID(), R.id.covid19_nav_graph, false);
                        break;
                    case PeriOp:
                        itemTitle = "PROCEDURES";
                        itemImage = String.valueOf('·');
                        itemColor = R.color.shcTeal;
                        menuSection.createItem(itemID.ordinal(), itemTitle, itemImage, showBadge, badgeNumberAsString, itemColor, isAddable, EMPTY_STRING, menuSection.getSectionID(), R.id.proceduresFragment, true);
                        break;
                    case PreLoginAbout:
                        itemTitle = "About";
                        // Pre-login items use the nine-argument form and open an activity named by
                        // its fully qualified class, with no icon and color 0.
                        menuSection.createItem(itemID.ordinal(), itemTitle, EMPTY_STRING,  showBadge, badgeNumberAsString, 0, false, "org.lanvedor.myhealth.activities.SHCPreLoginAboutActivity", menuSection.getSectionID());
                        break;
                    case ActivateAccount:
                        itemTitle = "Activate Account";
                        menuSection.createItem(itemID.ordinal(), itemTitle, EMPTY_STRING, showBadge, badgeNumberAsString, 0, false, "org.lanvedor.myhealth.prelogin.accountmanagement.SHCNewAccountActivity", menuSection.getSectionID());
                        break;
                    case ForgotID:
                        itemTitle = "Forgot Username";
                        menuSection.createItem(itemID.ordinal(), itemTitle, EMPTY_STRING, showBadge, badgeNumberAsString, 0, false, "org.lanvedor.myhealth.prelogin.accountmanagement.SHCForgotIdActivity", menuSection.getSectionID());
                        break;
                    case ForgotPassword:
                        itemTitle = "Forgot Password";
                        menuSection.createItem(itemID.ordinal(), itemTitle, EMPTY_STRING, showBadge, badgeNumberAsString, 0, false, "org.lanvedor.myhealth.prelogin.accountmanagement.SHCForgotPasswordActivity", menuSection.getSectionID());
                        break;
                    case PreLoginHospitalsAndClinicLocations:
                        itemTitle = "Maps & Wayfinding";
                        menuSection.createItem(itemID.ordinal(), itemTitle, EMPTY_STRING, showBadge, badgeNumberAsString, 0, false, "org.lanvedor.myhealth.maps.PreLoginHospitalsAndClinicLocationsActivity", menuSection.getSectionID());
                        break;
                    case PostLoginHospitalsAndClinicLocations:
                        itemTitle = "Maps & Wayfinding";
                        // Has the same title as the pre-login entry, but the destination is a
                        // navigation graph id instead of an activity name.
                        menuSection.createItem(itemID.ordinal(), itemTitle, EMPTY_STRING, showBadge, badgeNumberAsString, 0, false, "", menuSection.getSectionID(), R.id.hospital_and_clinic_locations_nav_graph, false);
                        break;
                    case ChangePassword:
                        itemTitle = "Change Password";
                        menuSection.createItem(itemID.ordinal(), itemTitle, EMPTY_STRING, showBadge, badgeNumberAsString, 0, false, "org.lanvedor.myhealth.accountmanagement.SHCChangePasswordActivity", menuSection.getSectionID());
                        break;
                    case ChangeSecurityQuestion:
                        itemTitle = "Change Security Question";
                        menuSection.createItem(itemID.ordinal(), itemTitle, EMPTY_STRING, showBadge, badgeNumberAsString, 0, false, "org.lanvedor.myhealth.accountmanagement.SHCChangeSecurityQuestionActivity", menuSection.getSectionID());
                        break;
                    case UpdateDemographics:
                        itemTitle = "Personal Information";
                        menuSection.createItem(itemID.ordinal(), itemTitle, EMPTY_STRING, showBadge, badgeNumberAsString, 0, false, "org.lanvedor.myhealth.updatedemographics.UpdateDemographicsActivity", menuSection.getSectionID());
                        break;
                    case UpdateInsurance:
                        itemTitle = "INSURANCE";
                        itemImage = String.valueOf('=');
                        itemColor = R.color.shcBeige;
                        menuSection.createItem(itemID.ordinal(), itemTitle, itemImage, showBadge, badgeNumberAsString, itemColor, isAddable, EMPTY_STRING, menuSection.getSectionID(), R.id.insurance_landing_nav_graph, true);
                        break;
                    case Settings:
                        itemTitle = "Settings";
                        menuSection.createItem(itemID.ordinal(), itemTitle, EMPTY_STRING, showBadge, badgeNumberAsString, 0, false, "", menuSection.getSectionID(), R.id.settingsFragment, false);
                        break;
                    case Appointments:
                        // Badge pattern shared by several cases. getBadgeCount returns "null" when
                        // the badge map has no entry, which turns showBadge off and sends empty
                        // badge text. Otherwise the count text, or "!" for -1, is shown. Example:
                        // a stored 4 gives "4" and a visible badge. Both branches pass the same
                        // arguments apart from the badge.
                        badgeNumberAsString = getBadgeCount(WPBaseFeatureType.AppointmentsList);
                        showBadge = !badgeNumberAsString.equals("null");
                        itemTitle = "VISITS";
                        itemImage = String.valueOf('o');
                        if(showBadge){
                            itemColor = R.color.shcDarkTeal;
                            menuSection.createItem(itemID.ordinal(), itemTitle, itemImage, showBadge, badgeNumberAsString, itemColor, isAddable, EMPTY_STRING, menuSection.getSectionID(), R.id.appointments_nav_graph, true);
                        }else{
                            itemColor = R.color.shcDarkTeal;
                            menuSection.createItem(itemID.ordinal(), itemTitle, itemImage, showBadge, EMPTY_STRING, itemColor, isAddable, EMPTY_STRING, menuSection.getSectionID(), R.id.appointments_nav_graph, true);
                        }
                        break;
                    case TestResults:
                        badgeNumberAsString = getBadgeCount(WPBaseFeatureType.TestResultsList);
                        showBadge = !badgeNumberAsString.equals("null");
                        itemTitle = "TEST RESULTS";
                        itemImage = String.valueOf('l');
                        itemColor = R.color.shcDarkGreen;
                        if(showBadge){
                            menuSection.createItem(itemID.ordinal(), itemTitle, itemImage, showBadge, badgeNumberAsString, itemColor, isAddable, EMPTY_STRING, menuSection.getSectionID(), R.id.testResultsFragment, true);
                        }else{
                            menuSection.createItem(itemID.ordinal(), itemTitle, itemImage, showBadge, EMPTY_STRING, itemColor, isAddable, EMPTY_STRING, menuSection.getSectionID(), R.id.testResultsFragment, true);
                        }
                        break;
                    case Medications:
                        // The outpatient layout applies when the user is flagged outpatient or the
                        // current mode is OUT_PATIENT. It opens the standalone medicines screen
                        // with a badge from MedicationsList.
                        if (SHCApplication.getShared().isOutPatient() || SHCApplication.getShared().getCurrentAppMode() == SHCApplication.AppMode.OUT_PATIENT) {
                            badgeNumberAsString = getBadgeCount(WPBaseFeatureType.MedicationsList);
                            showBadge = !badgeNumberAsString.equals("null");
                            itemTitle = "MEDICINES";
                            itemImage = String.valueOf('f');
                            itemColor = R.color.shcBrick;
                            if(showBadge){
                                menuSection.createItem(itemID.ordinal(), itemTitle, itemImage, showBadge, badgeNumberAsString, itemColor, isAddable, EMPTY_STRING, menuSection.getSectionID(), R.id.medicationsStandaloneFragment, true);
                            }else{
                                menuSection.createItem(itemID.ordinal(), itemTitle, itemImage, showBadge, EMPTY_STRING, itemColor, isAddable, EMPTY_STRING, menuSection.getSectionID(), R.id.medicationsStandaloneFragment, true);
                            }
                        } else {
                            // In other modes no badge lookup happens: badgeNumberAsString keeps
                            // its empty default and showBadge stays false. IN_PATIENT gets brick;
                            // any other remaining mode, such as EMERGENCY_DEPT, gets eggplant. The
                            // destination is the inpatient medicines graph.
                            itemTitle = "MEDICINES";
                            itemImage = String.valueOf('f');
                            if (SHCApplication.getShared().getCurrentAppMode() == SHCApplication.AppMode.IN_PATIENT) {
                                itemColor = R.color.shcBrick;
                            } else {
                                itemColor = R.color.shcEggplant;
                            }
                            menuSection.createItem(itemID.ordinal(), itemTitle, itemImage, showBadge, badgeNumberAsString, itemColor, isAddable, EMPTY_STRING, menuSection.getSectionID(), R.id.inpatient_medicines_nav_graph, true);
                        }
                        break;
                    case Vitals:
                        // Uses the same outpatient test as Medications, so Vitals and the
                        // outpatient medicines entry are never both shown for the same state.
                        if (SHCApplication.getShared().isOutPatient() || SHCApplication.getShared().getCurrentAppMode() == SHCApplication.AppMode.OUT_PATIENT) {
                            // Not shown for outpatients.
                        } else {
                            itemTitle = "TESTS";
                            itemImage = String.valueOf('l');
                            if (SHCApplication.getShared().getCurrentAppMode() == SHCApplication.AppMode.IN_PATIENT) {
                                itemColor = R.color.shcBrick;
                            } else {
                                itemColor = R.color.shcGreen;
                            }
                            // Passes a literal false and empty badge text instead of the locals.
                            // The color is brick in IN_PATIENT and green in any other
                            // non-outpatient mode.
                            menuSection.createItem(itemID.ordinal(), itemTitle, itemImage, false, EMPTY_STRING, itemColor, isAddable, EMPTY_STRING, menuSection.getSectionID(), R.id.inpatient_health_metrics_nav_graph, true);
                        }
                        break;
                    case OrdersReferrals:
                        // No badge lookup; showBadge and the badge text stay at their defaults, as
                        // in most cases without getBadgeCount.
                        itemTitle = "ORDERS & REFERRALS";
                        itemImage = String.valueOf('¤');
                        itemColor = R.color.veryDarkGray;
                        menuSection.createItem(itemID.ordinal(), itemTitle, itemImage, showBadge, badgeNumberAsString, itemColor, isAddable, EMPTY_STRING, menuSection.getSectionID(), R.id.ordered_tests_nav_graph, true);
                        break;
                    case Messages:
                        badgeNumberAsString = getBadgeCount(WPBaseFeatureType.MessagesList);
                        showBadge = !badgeNumberAsString.equals("null");
                        itemTitle = "MESSAGES";
                        itemImage = String.valueOf('g');
                        itemColor = R.color.shcMustard;
                        if(showBadge){
                            menuSection.createItem(itemID.ordinal(), itemTitle, itemImage, showBadge, badgeNumberAsString, itemColor, isAddable, EMPTY_STRING, menuSection.getSectionID(), R.id.messagesTabBarFragment, true);
                        }else{
                            menuSection.createItem(itemID.ordinal(), itemTitle, itemImage, showBadge, EMPTY_STRING, itemColor, isAddable, EMPTY_STRING, menuSection.getSectionID(), R.id.messagesTabBarFragment, true);
                        }
                        break;
                    case Billing:
                        badgeNumberAsString = getBadgeCount(WPBaseFeatureType.BillingAccountsList);
                        showBadge = !badgeNumberAsString.equals("null");
                        itemTitle = "BILLING";
                        itemImage = String.valueOf('b');
                        itemColor = R.color.shcEggplant;
                        if(showBadge){
                            menuSection.createItem(itemID.ordinal(), itemTitle, itemImage, showBadge, badgeNumberAsString, itemColor, isAddable, EMPTY_STRING, menuSection.getSectionID(), R.id.billingWebViewFragment, true);
                        }else{
                            menuSection.createItem(itemID.ordinal(), itemTitle, itemImage, showBadge, EMPTY_STRING, itemColor, isAddable, EMPTY_STRING, menuSection.getSectionID(), R.id.billingWebViewFragment, true);
                        }
                        break;
                    case About:
                        itemTitle = "About";
                        menuSection.createItem(itemID.ordinal(), itemTitle, EMPTY_STRING, showBadge, badgeNumberAsString, 0, false, "", menuSection.getSectionID(), R.id.aboutFragment, false);
                        break;
                    case PrivacyPolicy:
                        itemTitle = "Privacy Policy";
                        // Privacy Policy, Behavioral Standards, Service Desk and FAQ use the
                        // nine-argument form with an empty activity name, so nothing here names
                        // their destination.
                        menuSection.createItem(itemID.ordinal(), itemTitle, EMPTY_STRING, showBadge, badgeNumberAsString, 0, false,  "", menuSection.getSectionID());
                        break;
                    case BehavioralStandards:
                        itemTitle = "Behavioral Standards";
                        menuSection.createItem(itemID.ordinal(), itemTitle, EMPTY_STRING, showBadge, badgeNumberAsString, 0, false,  "", menuSection.getSectionID());
                        break;
                    case PatientEducation:
                        badgeNumberAsString = getBadgeCount(WPBaseFeatureType.Education);
                        showBadge = !badgeNumberAsString.equals("null");
                        itemTitle = "CARE RESOURCES";
                        itemImage = String.valueOf('w');
                        // Same outpatient test as Medications: green for outpatients, teal
                        // otherwise.
                        if (SHCApplication.getShared().isOutPatient() || SHCApplication.getShared().getCurrentAppMode() == SHCApplication.AppMode.OUT_PATIENT) {
                            itemColor = R.color.shcGreen;
                        } else {
                            itemColor = R.color.shcTeal;
                        }
                        // A ternary replaces the two-branch badge pattern with the same effect:
                        // the badge text is sent only when showBadge is true.
                        menuSection.createItem(itemID.ordinal(), itemTitle, itemImage, showBadge, showBadge?badgeNumberAsString:"", itemColor, isAddable, EMPTY_STRING, menuSection.getSectionID(), R.id.patient_education_graph, true);
                        break;
                    case HelpDesk:
                        itemTitle = "Service Desk";
                        menuSection.createItem(itemID.ordinal(), itemTitle, EMPTY_STRING, showBadge, badgeNumberAsString, 0, false,  "", menuSection.getSectionID());
                        break;
                    case MyHealthFAQ:
                        itemTitle = "FAQ";
                        menuSection.createItem(itemID.ordinal(), itemTitle, EMPTY_STRING, showBadge, badgeNumberAsString, 0, false,  "", menuSection.getSectionID());
                        break;
                    case Logout:
                        itemTitle = "Logout";
                        // Opens the login activity by its class name, like the pre-login entries.
                        menuSection.createItem(itemID.ordinal(), itemTitle, EMPTY_STRING, showBadge, badgeNumberAsString, 0, false,  "epic.mychart.prelogin.SHCLoginActivity", menuSection.getSectionID());
                        break;
                    case PatientInfo:
                        itemTitle = "PATIENT INFO";
                        itemImage = String.valueOf('{');
                        itemColor = R.color.shcLightMustard;
                        menuSection.createItem(itemID.ordinal(), itemTitle, itemImage, showBadge, badgeNumberAsString, itemColor, isAddable, EMPTY_STRING, menuSection.getSectionID(), R.id.patientInfoFragment, true);
                        break;
                    case HospitalInfo:
                        // EMERGENCY_DEPT relabels the item and colors it red; every other mode
                        // shows HOSPITAL INFO in eggplant. Both open the same graph with the same
                        // icon.
                        if (SHCApplication.getShared().getCurrentAppMode() == SHCApplication.AppMode.EMERGENCY_DEPT) {
                            itemTitle = "ED INFO";
                            itemImage = String.valueOf('}');
                            itemColor = R.color.shcRed;
                            menuSection.createItem(itemID.ordinal(), itemTitle, itemImage, showBadge, badgeNumberAsString, itemColor, isAddable, EMPTY_STRING, menuSection.getSectionID(), R.id.hospital_info_nav_graph, true);
                        } else {
                            itemTitle = "HOSPITAL INFO";
                            itemImage = String.valueOf('}');
                            itemColor = R.color.shcEggplant;
                            menuSection.createItem(itemID.ordinal(), itemTitle, itemImage, showBadge, badgeNumberAsString, itemColor, isAddable, EMPTY_STRING, menuSection.getSectionID(), R.id.hospital_info_nav_graph, true);
                        }
                        break;
                    case Discharge:
                        // Only IN_PATIENT and EMERGENCY_DEPT add an item, each with its own graph;
                        // in any other mode Discharge contributes nothing.
                        if (SHCApplication.getShared().getCurrentAppMode() == SHCApplication.AppMode.IN_PATIENT) {
                            itemTitle = "DISCHARGE";
                            itemImage = String.valueOf('/');
                            itemColor = R.color.shcGray;
                            menuSection.createItem(itemID.ordinal(), itemTitle, itemImage, showBadge, badgeNumberAsString, itemColor, isAddable, EMPTY_STRING, menuSection.getSectionID(), R.id.inpatient_discharge_plan_nav_graph, true);
                        }else if (SHCApplication.getShared().getCurrentAppMode() == SHCApplication.AppMode.EMERGENCY_DEPT) {
                            itemTitle = "TRANSITION CARE";
                            itemImage = String.valueOf('/');
                            itemColor = R.color.shcGray;
                            menuSection.createItem(itemID.ordinal(), itemTitle, itemImage, showBadge, badgeNumberAsString, itemColor, isAddable, EMPTY_STRING, menuSection.getSectionID(), R.id.transition_care_nav_graph, true);
                        }
                        break;
                    case PatientGoals:
                        itemTitle = "GOALS";
                        itemImage = String.valueOf('\\');
                        itemColor = R.color.shcMustard;
                        menuSection.createItem(itemID.ordinal(), itemTitle, itemImage, showBadge, badgeNumberAsString, itemColor, isAddable, EMPTY_STRING, menuSection.getSectionID(), R.id.patient_goals_nav_graph, true);
                        break;
                    case PatientRequests:
                        itemTitle = "GUEST SERVICES";
                        itemImage = String.valueOf('!');
                        itemColor = R.color.shcDarkGreen;
                        menuSection.createItem(itemID.ordinal(), itemTitle, itemImage, showBadge, badgeNumberAsString, itemColor, isAddable, EMPTY_STRING, menuSection.getSectionID(), R.id.guest_services_nav_graph, true);
                        break;
                    case CareTeam:
                        itemTitle = "CARE TEAM";
                        itemImage = String.valueOf('[');
                        // Chooses by current mode alone, not by isOutPatient(): OUT_PATIENT gives
                        // light blue, IN_PATIENT dark green and any other mode teal.
                        itemColor = SHCApplication.getShared().getCurrentAppMode() == SHCApplication.AppMode.OUT_PATIENT ? R.color.shcLightBlue : (SHCApplication.getShared().getCurrentAppMode() == SHCApplication.AppMode.IN_PATIENT) ? R.color.shcDarkGreen : R.color.shcTeal;
                        menuSection.createItem(itemID.ordinal(), itemTitle, itemImage, showBadge, badgeNumberAsString, itemColor, isAddable, EMPTY_STRING, menuSection.getSectionID(), R.id.careTeamFragment, true);
                        break;
                    case Questionnaires:
                        badgeNumberAsString = getBadgeCount(WPBaseFeatureType.Questionnaires);
                        // Follows the badge pattern, but each getBadgeCount call here reads the
                        // badge map again rather than reusing badgeNumberAsString.
                        showBadge = !getBadgeCount(WPBaseFeatureType.Questionnaires).equals("null");
                        itemTitle = "QUESTIONNAIRES";
                        itemImage = String.valueOf('8');
                        itemColor = R.color.shcBrick;
                        if(showBadge){
                            menuSection.createItem(itemID.ordinal(), itemTitle, itemImage, showBadge, getBadgeCount(WPBaseFeatureType.Questionnaires), itemColor, isAddable, EMPTY_STRING, menuSection.getSectionID(), R.id.webQuestionnairesFragment, false);
                        }else{
                            menuSection.createItem(itemID.ordinal(), itemTitle, itemImage, showBadge, EMPTY_STRING, itemColor, isAddable, EMPTY_STRING, menuSection.getSectionID(), R.id.webQuestionnairesFragment, false);
                        }
                        break;
                    case Summary: {
                        badgeNumberAsString = getBadgeCount(WPBaseFeatureType.HealthSummary);
                        showBadge = !badgeNumberAsString.equals("null");
                        itemTitle = "HEALTH SUMMARY";
                        itemImage = String.valueOf('d');
                        itemColor = R.color.shcRed;
                        if (showBadge) {
                            menuSection.createItem(itemID.ordinal(), itemTitle, itemImage, showBadge, badgeNumberAsString, itemColor, isAddable, EMPTY_STRING, menuSection.getSectionID(), R.id.healthSummaryLandingFragment, true);
                        } else {
                            menuSection.createItem(itemID.ordinal(), itemTitle, itemImage, showBadge, EMPTY_STRING, itemColor, isAddable, EMPTY_STRING, menuSection.getSectionID(), R.id.healthSummaryLandingFragment, true);
                        }
                        break;
                    }
                    case Letters:
                        itemTitle = "LETTERS";
                        itemImage = String.valueOf('#');
                        itemColor = R.color.shcYellow;
                        menuSection.createItem(itemID.ordinal(), itemTitle, itemImage, showBadge, badgeNumberAsString, itemColor, isAddable, EMPTY_STRING, menuSection.getSectionID(), R.id.lettersWebViewFragment, false);
                        break;
                    case ShareAccess:
                        // Share Access is left out while WPUtil reports a proxy context.
                        if (!WPUtil.inProxyContext()) {
                            itemTitle = "Share Access";
                            menuSection.createItem(itemID.ordinal(), itemTitle, EMPTY_STRING, showBadge, badgeNumberAsString, 0, false,  "", menuSection.getSectionID(), R.id.shareAccessWebViewFragment, false);
                        }
                        break;
                    case HealthKit:
                        itemTitle = "TRACK MY HEALTH";
                        // The icon is given directly as a one-character string, the same form
                        // String.valueOf(char) produces elsewhere.
                        itemImage = "m";
                        itemColor = R.color.shcPrimaryGray;
                        menuSection.createItem(itemID.ordinal(), itemTitle, itemImage, showBadge, badgeNumberAsString, itemColor, isAddable, EMPTY_STRING, menuSection.getSectionID(), R.id.trackMyHealthFragment, true);
                        break;
                    case HealthReminders:{
                        // The availability result is not used; the item is always added.
                        if (!WPUtil.isFeatureAvailable2013(AuthenticateResponse.Available2013Features.HealthAdvisories)) {
                            WPUtil.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.TODO);
                        }
                        // Badge handling then follows the same pattern as Appointments.
                        badgeNumberAsString = getBadgeCount(WPBaseFeatureType.HealthRemindersList);
                        showBadge = !badgeNumberAsString.equals("null");
                        itemTitle = "HEALTH REMINDERS";
                        itemImage = String.valueOf('e');
                        itemColor = R.color.shcLightMustard;
                        if(showBadge){
                            menuSection.createItem(itemID.ordinal(), itemTitle, itemImage, showBadge, badgeNumberAsString, itemColor, isAddable, EMPTY_STRING, menuSection.getSectionID(), R.id.healthAdvisoriesFragment, true);
                        }else{
                            menuSection.createItem(itemID.ordinal(), itemTitle, itemImage, showBadge, EMPTY_STRING, itemColor, isAddable, EMPTY_STRING, menuSection.getSectionID(), R.id.healthAdvisoriesFragment, true);
                        }
                        break;
                    }
                    case Documents:
                        itemTitle = "DOCUMENTS";
                        itemImage = String.valueOf('¢');
                        itemColor = R.color.shcYellow;
                        menuSection.createItem(itemID.ordinal(), itemTitle, itemImage, showBadge, badgeNumberAsString, itemColor, isAddable, EMPTY_STRING, menuSection.getSectionID(), R.id.documentsFragment, false);
                        break;
                    case Research:
                        itemTitle = "RESEARCH";
                        itemImage = String.valueOf('¥');
                        itemColor = R.color.shcLightMustard;
                        menuSection.createItem(itemID.ordinal(), itemTitle, itemImage, showBadge, badgeNumberAsString, itemColor, isAddable, EMPTY_STRING, menuSection.getSectionID(), R.id.clinicalTrialsWebViewFragment, false);
                        break;
                    case PatientEstimates: {
                        itemTitle = "COST ESTIMATES";
                        itemImage = String.valueOf('N');
                        // Passes color 0 rather than a color resource, with no badge.
                        menuSection.createItem(itemID.ordinal(), itemTitle, itemImage, showBadge, badgeNumberAsString, 0, isAddable, EMPTY_STRING, menuSection.getSectionID(), R.id.estimatesWebViewFragment, false);
                        break;
                    }
                    case OnDemandAppointment: {
                        // The title comes from a string resource and is upper-cased with the
                        // default locale. Unlike the literal titles elsewhere, it follows the
                        // resource's localisation.
                        itemTitle = SHCApplication.getContext().getString(R.string.wp_scheduling_quickschedule_title).toUpperCase();
                        menuSection.createItem(itemID.ordinal(), itemTitle, "j", false, EMPTY_STRING, R.color.shcDarkTeal, isAddable, EMPTY_STRING, menuSection.getSectionID(), R.id.quickScheduleWebViewFragment, false);
                        break;
                    }
                    // Ids without a case, AppModeSwitch among them, add nothing to the section.
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Adds one item per account stored in the session under "keep_sPatientAccess", titled with the
     * account's name, in list order. If no list is stored, the section stays empty.
     */
    private static void populatePatientsSection(SHCMenuSection menuSection) {
        List<PatientAccess> patientAccessList = (List<PatientAccess>) Session.get("keep_sPatientAccess");
        // The counter doubles as the item id, so three accounts yield ids 0, 1 and 2 rather than
        // MenuItemID ordinals.
        int iter = 0;
        if (patientAccessList != null) {
            for (PatientAccess patientAccess : patientAccessList) {
                // Passes no icon, badge, color or activity name. The section id is set explicitly
                // to the Patients ordinal instead of being read from menuSection.
                menuSection.createItem(iter, patientAccess.getName(), EMPTY_STRING, false, EMPTY_STRING, 0, false, EMPTY_STRING, MenuSectionID.Patients.ordinal());
                iter++;
            }
        }
    }

    /**
     * Adds exactly one switch item, with AppModeSwitch's ordinal as its id, whose label names the
     * view being left or entered.
     */
    private static void populateAppModeSection(SHCMenuSection menuSection) {
        String itemTitle = "";
        String itemImage = "";
        // The color is one of two parsed ARGB values, chosen only by isEmergencyDeptAdmitted() and
        // not by the current mode.
        int itemColor = SHCApplication.getShared().isEmergencyDeptAdmitted() ? Color.parseColor("#FFA32135") : Color.parseColor("#FF009B76");
        // IN_PATIENT and EMERGENCY_DEPT offer an exit. Every other mode offers entry: into the
        // emergency view when isEmergencyDeptAdmitted() is true, and into the hospital view
        // otherwise.
        switch (SHCApplication.getShared().getCurrentAppMode()) {
            case IN_PATIENT:
                itemTitle = "EXIT HOSPITAL VIEW";
                itemImage = String.valueOf('?');
                // All three branches pass the same arguments except the title and icon.
                menuSection.createAppModeItem(MenuItemID.AppModeSwitch.ordinal(), itemTitle, itemImage, itemColor, false, EMPTY_STRING, false, EMPTY_STRING, MenuSectionID.AppMode.ordinal());
                break;
            case EMERGENCY_DEPT:
                itemTitle = "EXIT EMERGENCY VIEW";
                itemImage = String.valueOf('?');
                menuSection.createAppModeItem(MenuItemID.AppModeSwitch.ordinal(), itemTitle, itemImage, itemColor, false, EMPTY_STRING, false, EMPTY_STRING, MenuSectionID.AppMode.ordinal());
                break;
            default:
                itemTitle = SHCApplication.getShared().isEmergencyDeptAdmitted() ? "ENTER EMERGENCY VIEW" : "ENTER HOSPITAL VIEW";
                itemImage = String.valueOf('@');
                menuSection.createAppModeItem(MenuItemID.AppModeSwitch.ordinal(), itemTitle, itemImage, itemColor, false, EMPTY_STRING, false, EMPTY_STRING, MenuSectionID.AppMode.ordinal());
                break;
        }
    }

    /**
     * Looks up the feature's alert type in the shared badge map and turns the value into text with
     * String.valueOf. A missing entry (null) therefore becomes the literal "null" that callers
     * test for. A stored 0 yields "0", which callers treat as a badge to show.
     */
    private static String getBadgeCount(WPBaseFeatureType sectionType){
        String badgeNumberAsString = String.valueOf(SHCApplication.getShared().getBadgeMap().get(SHCApplication.getShared().getAlertType(sectionType)));
        // -1 is rewritten as "!"; any other value, for example 7, is returned as its decimal text
        // "7".
        if (badgeNumberAsString.equals("-1")){
            badgeNumberAsString = "!";
        }
        return badgeNumberAsString;
    }

    /**
     * Ordinals are the section ids stored on SHCMenuSection. Inserting or reordering constants
     * changes the ids that populateMenuItemsForSection and fromInt rely on. The declaration order
     * differs from the case order in createSections; only the ordinal matters.
     */
    public enum MenuSectionID{
        AppMode,
        Records,
        Patients,
        AccountManagement,
        Settings,
        Tools,
        Help,
        Maps;

        /**
         * Filled on first use with values(), which returns a new array on every call; later
         * lookups reuse it.
         */
        private static MenuSectionID[] cache = null;

        /**
         * Maps a stored section id back to its constant. Any index outside 0 to 7 throws
         * ArrayIndexOutOfBoundsException.
         */
        public static MenuSectionID fromInt(int index){
            if (cache == null) {
                cache = MenuSectionID.values();
            }
            return cache[index];
        }
    }

    /**
     * Ordinals serve as item ids for every item except patient entries. Appending a constant keeps
     * existing ids unchanged; inserting one shifts every later id.
     */
    public enum MenuItemID {
        AppModeSwitch,
        Dashboard,
        TestResults,
        Vitals,
        OrdersReferrals,
        Messages,
        Appointments,
        Medications,
        Summary,
        Billing,
        Questionnaires,
        About,
        PrivacyPolicy,
        BehavioralStandards,
        Logout,
        Settings,
        ShareAccess,
        ChangePassword,
        ChangeSecurityQuestion,
        PatientEducation,
        HelpDesk,
        MyHealthFAQ,
        ForgotID,
        ForgotPassword,
        ActivateAccount,
        CareTeam,
        Discharge,
        PatientGoals,
        PatientRequests,
        PatientInfo,
        HospitalInfo,
        PreLoginAbout,
        PreLoginHospitalsAndClinicLocations,
        PostLoginHospitalsAndClinicLocations,
        HealthReminders,
        UpdateDemographics,
        UpdateInsurance,
        Letters,
        HealthKit,
        Documents,
        Research,
        PatientEstimates,
        OnDemandAppointment,
        Covid19,
        PeriOp
    }
}
