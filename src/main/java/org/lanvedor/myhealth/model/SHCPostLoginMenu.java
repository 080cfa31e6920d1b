/*
 * Builds the menu shown after sign-in from the session's patient list, the enabled feature set and
 * the application's badge counts. A single, lazily created instance builds four sections in its
 * constructor. Patients comes first because the records section takes its header from the patient
 * highlighted there, then records, settings and account management follow. The sections are
 * registered in the order records, patients, account management, settings. repopulateSections
 * rebuilds only records, which picks up new badges and the current patient. clearInstance drops
 * the instance, so the next getInstance call builds everything again from the session.
 */
package org.lanvedor.myhealth.model;

import epic.mychart.general.PatientAccess;
import epic.mychart.open.WPBaseFeatureType;
import epic.mychart.utilities.Session;

import java.util.List;
import java.util.Set;

import org.lanvedor.myhealth.SHCApplication;

public class SHCPostLoginMenu extends SHCMenu {

    /**
     * Replaced by a new object on every populateRecordsSection call, while the other sections keep
     * their objects across repopulateSections.
     */
    private SHCMenuSection recordsSection;
    private SHCMenuSection patientsSection;
    private SHCMenuSection accountManagementSection;
    private SHCMenuSection settingsSection;
    private final String EMPTY_STRING = "";

    public SHCMenuSection getRecordsSection() {
        return recordsSection;
    }

    public void setRecordsSection(SHCMenuSection recordsSection) {
        this.recordsSection = recordsSection;
    }

    public SHCMenuSection getPatientsSection() {
        return patientsSection;
    }

    public void setPatientsSection(SHCMenuSection patientsSection) {
        this.patientsSection = patientsSection;
    }

    public SHCMenuSection getSettingsSection() {
        return settingsSection;
    }
    public void setSettingsSection(SHCMenuSection settingsSection) {
        this.settingsSection = settingsSection;
    }

    /**
     * The next getInstance call then builds a fresh menu, reading patients, features and badges
     * again.
     */
    public static void clearInstance()
    {
        instance = null;
    }

    /**
     * Creates the menu on the first call and stores it in the static field declared further down.
     */
    public static SHCPostLoginMenu getInstance()
    {
        if(instance == null)
        {
            instance = new SHCPostLoginMenu();
        }
        return instance;
    }


    private SHCPostLoginMenu()
    {
        createPostLoginMenu();
    }

    /**
     * populatePatientsSection must run before populateRecordsSection, which reads the patients
     * section's highlighted ID. If patientsSection is still null, that call throws
     * NullPointerException.
     */
    public void createPostLoginMenu()
    {
        populatePatientsSection();
        populateRecordsSection();
        populateSettingsSection();
        populateAccountManagementSection();
        addSectionsToMenu();
    }

    /**
     * Passes the sections to the inherited addSectionToMenu in the order records, patients,
     * account management, settings, which is not the order they are built in.
     */
    public void addSectionsToMenu()
    {
        addSectionToMenu(recordsSection);
        addSectionToMenu(patientsSection);
        addSectionToMenu(accountManagementSection);
        addSectionToMenu(settingsSection);
    }


    /**
     * Item IDs 100 to 113 stay below the section IDs 200 to 204, so a header row, whose item ID is
     * its section ID, never shares an ID with an entry.
     */
    public static enum PostLoginMenuItemID
    {
        Dashboard(100),
        TestResults(101),
        Messages(102),
        Appointments(103),
        Medications(104),
        Summary(105),
        Billing(106),
        Questionnaires(107),
        Insurance(108),

        About(109),
        Logout(110),
        Settings(111),

        ChangePassword(112),
        ChangeSecurityQuestion(113);


        private int postLoginMenuItemID;
        PostLoginMenuItemID(int postLoginMenuItemID)
        {
            this.postLoginMenuItemID = postLoginMenuItemID;
        }

        public int getPostLoginMenuItemID()
        {
            return this.postLoginMenuItemID;
        }
    }



    /**
     * Needs a list stored in Session under the patient-access key; if that list is missing, the
     * loop throws NullPointerException.
     */
    public void populatePatientsSection()
    {
        patientsSection = createSection(SHCPostLoginMenu.PostLoginSectionID.Patients.getSectionID(), SHCMenuSection.SHCMenuSectionType.TYPE_RADIO, "PATIENTS");
        List<PatientAccess> patientAccesses = (List<PatientAccess>) Session.get("keep_sPatientAccess");
        // Highlights ID 0, the first patient. createItem below never changes this, because every
        // row is created unselected.
        int currentSelectedID = 0;
        patientsSection.setHighlightedMenuItemID(currentSelectedID);

        // IDs run 0, 1, 2 and so on in list order, so an item ID equals the patient's position,
        // which getPatientLabel relies on.
        int idCounter = 0;

        for(PatientAccess patientAccess: patientAccesses )
        {
            patientsSection.createItem(idCounter, patientAccess.getName(), EMPTY_STRING, false, EMPTY_STRING, false, EMPTY_STRING, PostLoginSectionID.Patients.getSectionID());
            idCounter++;
        }
    }


    /**
     * -1 leaves no row highlighted, because the items use 109 and 110 and the header uses 203.
     */
    public void populateSettingsSection()
    {
        settingsSection = createSection(SHCPostLoginMenu.PostLoginSectionID.Settings.getSectionID(), SHCMenuSection.SHCMenuSectionType.TYPE_STANDARD, "SETTINGS");
        settingsSection.setHighlightedMenuItemID(-1);

        settingsSection.createItem(PostLoginMenuItemID.About.getPostLoginMenuItemID(), "About", EMPTY_STRING, false, EMPTY_STRING, false, "epic.mychart.prelogin.SHCAboutActivity", PostLoginSectionID.Settings.getSectionID());
        settingsSection.createItem(PostLoginMenuItemID.Logout.getPostLoginMenuItemID(), "Logout", EMPTY_STRING, false, EMPTY_STRING, false, "epic.mychart.prelogin.SHCLoginActivity", PostLoginSectionID.Settings.getSectionID());
    }

   /**
    * Clears the inherited section list, rebuilds only records and then adds all four sections
    * again. Patients, settings and account management keep their existing objects and their
    * highlight state.
    */
   public void repopulateSections()
   {

       resetSectionList();
       populateRecordsSection();
       addSectionsToMenu();
   }

    /**
     * Walks the session's patient list while counting positions and returns the name at the given
     * position. It returns "RECORDS" when the position is negative or not less than the list size.
     * With three patients, position 1 gives the second name and position 5 gives "RECORDS".
     */
    public String getPatientLabel(int position) {
        List<PatientAccess> patientAccessList = (List<PatientAccess>) Session.get("keep_sPatientAccess");
        int index = 0;
        String temp = "RECORDS";

        for(PatientAccess patientAccess : patientAccessList) {
            if(position == index) {
                temp = patientAccess.getName();
                break;
            }
            ++index;
        }

        return temp;
    }


    public void populateRecordsSection()
   {
       recordsSection = null;

       // The header names the currently highlighted patient, because patient item IDs equal list
       // positions.
       String patientLabel = getPatientLabel(getPatientsSection().getHighlightedMenuItemID());
       recordsSection = createSection(PostLoginSectionID.Records.getSectionID(), SHCMenuSection.SHCMenuSectionType.TYPE_RADIO, patientLabel);
       // Created as selected, so the Dashboard ID 100 becomes this section's highlighted ID.
       recordsSection.createItem(PostLoginMenuItemID.Dashboard.getPostLoginMenuItemID(), "HOME", String.valueOf('c'), false, "", true, "epic.mychart.springboard.MainActivity", PostLoginSectionID.Records.getSectionID());

       // Each block below adds its row only if its feature is in this set, so the rows keep this
       // fixed order but some may be missing.
       Set<WPBaseFeatureType> enabledFeatureTypes = WPBaseFeatureType.filterEnabledFeatures(WPBaseFeatureType.getFeatureSet());

       if(enabledFeatureTypes.contains(WPBaseFeatureType.TestResultsList)) {
           // getBadgeCount returns the text "null" when no badge is stored, and then the row hides
           // its counter and gets an empty count. Otherwise the counter shows the returned text,
           // such as "3" or "!".
           if(!getBadgeCount(WPBaseFeatureType.TestResultsList).equals("null"))
               recordsSection.createItem(PostLoginMenuItemID.TestResults.getPostLoginMenuItemID(), "TEST RESULTS", String.valueOf('l'), true, getBadgeCount(WPBaseFeatureType.TestResultsList), false, "epic.mychart.testresults.TestResultsActivity", PostLoginSectionID.Records.getSectionID());
           else
               recordsSection.createItem(PostLoginMenuItemID.TestResults.getPostLoginMenuItemID(), "TEST RESULTS", String.valueOf('l'), false, EMPTY_STRING, false, "epic.mychart.testresults.TestResultsActivity", PostLoginSectionID.Records.getSectionID());
       }

       if(enabledFeatureTypes.contains(WPBaseFeatureType.MessagesList)) {
           if(!getBadgeCount(WPBaseFeatureType.MessagesList).equals("null"))
               recordsSection.createItem(PostLoginMenuItemID.Messages.getPostLoginMenuItemID(), "MESSAGES", String.valueOf('g'), true, getBadgeCount(WPBaseFeatureType.MessagesList), false, "epic.mychart.messages.MessagesActivity", PostLoginSectionID.Records.getSectionID());
           else
               recordsSection.createItem(PostLoginMenuItemID.Messages.getPostLoginMenuItemID(), "MESSAGES", String.valueOf('g'), false, EMPTY_STRING, false, "epic.mychart.messages.MessagesActivity", PostLoginSectionID.Records.getSectionID());
       }

       if(enabledFeatureTypes.contains(WPBaseFeatureType.AppointmentsList)) {
           if(!getBadgeCount(WPBaseFeatureType.AppointmentsList).equals("null"))
               recordsSection.createItem(PostLoginMenuItemID.Appointments.getPostLoginMenuItemID(), "APPOINTMENTS", String.valueOf('o'), true, getBadgeCount(WPBaseFeatureType.AppointmentsList), false, "epic.mychart.appointments.AppointmentsActivity", PostLoginSectionID.Records.getSectionID());
           else
               recordsSection.createItem(PostLoginMenuItemID.Appointments.getPostLoginMenuItemID(), "APPOINTMENTS", String.valueOf('o'), false, EMPTY_STRING, false, "epic.mychart.appointments.AppointmentsActivity", PostLoginSectionID.Records.getSectionID());
       }

       if(enabledFeatureTypes.contains(WPBaseFeatureType.MedicationsList)) {
           if(!getBadgeCount(WPBaseFeatureType.MedicationsList).equals("null"))
               recordsSection.createItem(PostLoginMenuItemID.Medications.getPostLoginMenuItemID(), "MEDICATIONS", String.valueOf('f'), true, getBadgeCount(WPBaseFeatureType.MedicationsList), false, "epic.mychart.medications.MedicationsActivity", PostLoginSectionID.Records.getSectionID());
           else
               recordsSection.createItem(PostLoginMenuItemID.Medications.getPostLoginMenuItemID(), "MEDICATIONS", String.valueOf('f'), false, EMPTY_STRING, false, "epic.mychart.medications.MedicationsActivity", PostLoginSectionID.Records.getSectionID());
       }

       if(enabledFeatureTypes.contains(WPBaseFeatureType.HealthSummary)) {
           if(!getBadgeCount(WPBaseFeatureType.HealthSummary).equals("null"))
               recordsSection.createItem(PostLoginMenuItemID.Summary.getPostLoginMenuItemID(), "HEALTH SUMMARY", String.valueOf('d'), true, getBadgeCount(WPBaseFeatureType.HealthSummary), false, "epic.mychart.healthsummary.HealthSummaryActivity", PostLoginSectionID.Records.getSectionID());
           else
               recordsSection.createItem(PostLoginMenuItemID.Summary.getPostLoginMenuItemID(), "HEALTH SUMMARY", String.valueOf('d'), false, EMPTY_STRING, false, "epic.mychart.healthsummary.HealthSummaryActivity", PostLoginSectionID.Records.getSectionID());
       }

       if(enabledFeatureTypes.contains(WPBaseFeatureType.BillingAccountsList)) {
           if(!getBadgeCount(WPBaseFeatureType.BillingAccountsList).equals("null"))
               recordsSection.createItem(PostLoginMenuItemID.Billing.getPostLoginMenuItemID(), "BILLING", String.valueOf('b'), true, getBadgeCount(WPBaseFeatureType.BillingAccountsList), false, "epic.mychart.billing.BillingActivity", PostLoginSectionID.Records.getSectionID());
           else
               recordsSection.createItem(PostLoginMenuItemID.Billing.getPostLoginMenuItemID(), "BILLING", String.valueOf('b'), false, EMPTY_STRING, false, "epic.mychart.billing.BillingActivity", PostLoginSectionID.Records.getSectionID());
       }

       if (enabledFeatureTypes.contains(WPBaseFeatureType.Questionnaires)) {
           if(!getBadgeCount(WPBaseFeatureType.Questionnaires).equals("null"))
               recordsSection.createItem(PostLoginMenuItemID.Questionnaires.getPostLoginMenuItemID(), "QUESTIONNAIRES", String.valueOf('8'), true, getBadgeCount(WPBaseFeatureType.Questionnaires), false, "epic.mychart.questionnaires.WebQuestionnairesActivity", PostLoginSectionID.Records.getSectionID());
           else
               recordsSection.createItem(PostLoginMenuItemID.Questionnaires.getPostLoginMenuItemID(), "QUESTIONNAIRES", String.valueOf('8'), false, EMPTY_STRING, false, "epic.mychart.questionnaires.WebQuestionnairesActivity", PostLoginSectionID.Records.getSectionID());
       }
   }

    /**
     * Highlighted at -1, which matches neither item ID 112 or 113 nor the header ID 202.
     */
    public void populateAccountManagementSection()
    {
        accountManagementSection = createSection(PostLoginSectionID.AccountManagement.getSectionID(), SHCMenuSection.SHCMenuSectionType.TYPE_STANDARD, "ACCOUNT MANAGEMENT");
        accountManagementSection.setHighlightedMenuItemID(-1);

        accountManagementSection.createItem(PostLoginMenuItemID.ChangePassword.getPostLoginMenuItemID(), "Change Password", EMPTY_STRING, false, EMPTY_STRING, false, "org.lanvedor.myhealth.activities.SHCChangePasswordActivity", PostLoginSectionID.AccountManagement.getSectionID());
        accountManagementSection.createItem(PostLoginMenuItemID.ChangeSecurityQuestion.getPostLoginMenuItemID(), "Change Security Question", EMPTY_STRING, false, EMPTY_STRING, false, "org.lanvedor.myhealth.activities.SHCChangeSecurityQuestionActivity", PostLoginSectionID.AccountManagement.getSectionID());
    }


    /**
     * Backs getInstance and clearInstance.
     */
    private static SHCPostLoginMenu instance;


    private static class PostLoginHolder {
        private static final SHCPostLoginMenu instance = new SHCPostLoginMenu();
    }


    /**
     * Each section ID also serves as the item ID of that section's header row.
     */
    public static enum PostLoginSectionID
    {
        Records(200),
        Patients(201),
        AccountManagement(202),
        Settings(203),
        Tools(204);

        private int sectionID;

        PostLoginSectionID(int sectionID)
        {
            this.sectionID = sectionID;
        }

        public int getSectionID()
        {
            return this.sectionID;
        }
    }

    /**
     * Looks up the feature's alert type in the application badge map and turns the value into text
     * with String.valueOf, so a missing entry gives "null". A stored -1 becomes "!", and any other
     * value becomes its digits, so 4 gives "4".
     */
    public String getBadgeCount(WPBaseFeatureType wpBaseFeatureType) {
        String badgeStatus = String.valueOf(SHCApplication.getShared().getBadgeMap().get(SHCApplication.getShared().getAlertType(wpBaseFeatureType)));
        if(badgeStatus.equals("-1"))
            badgeStatus = "!";
        return badgeStatus;
    }

}
