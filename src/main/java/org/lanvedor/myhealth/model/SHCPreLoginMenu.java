/*
 * Builds the fixed menu shown before sign-in. It has an account management section with Forgot ID,
 * Forgot Password and Activate Account entries, and a settings section with an About entry. One
 * instance is created through a holder class the first time getInstance is called. The private
 * constructor builds both sections, and each is registered with the inherited addSectionToMenu as
 * soon as it is filled. No entry is created as selected, so each section keeps the default
 * highlighted ID of 0, which matches no row.
 */
package org.lanvedor.myhealth.model;

public class SHCPreLoginMenu extends SHCMenu {

    private SHCMenuSection accountManagementSection;
    private SHCMenuSection settingsSection;
    private final String EMPTY_STRING = "";


    /**
     * IDs 501 to 504 do not overlap the section IDs 401 and 402, which also serve as header item
     * IDs.
     */
    public static enum PreLoginMenuItemID
    {
        ForgotID(501),
        ForgotPassword(502),
        ActivateAccount(503),
        About(504);

        private int preLoginMenuItemID;

        PreLoginMenuItemID(int preLoginMenuItemID)
        {
            this.preLoginMenuItemID = preLoginMenuItemID;
        }

        public int getPreLoginMenuItemID()
        {
            return this.preLoginMenuItemID;
        }
    }



    public static enum PreLoginSectionID
    {
        AccountManagementSection(401),
        SettingsSection(402);

        private int sectionID;

        PreLoginSectionID(int sectionID)
        {
            this.sectionID = sectionID;
        }

        public int getSectionID()
        {
            return this.sectionID;
        }
    }



    public static SHCPreLoginMenu getInstance()
    {
        return SHCPreLoginMenu.PreLoginHolder.instance;
    }

    /**
     * The JVM initializes this class once, on the first access from getInstance, so the
     * constructor runs then and never again.
     */
    private static class PreLoginHolder {
        private static final SHCPreLoginMenu instance = new SHCPreLoginMenu();
    }



    // Private Constructor so users cant instantiate this class
    private SHCPreLoginMenu()
    {
        // populate the pre login menu and all of its sections upon creation.
        createPreLoginMenu();
    }


    /**
     * Create the pre Login menu and all of its sections.
     */
    private void createPreLoginMenu()
    {
        // This order decides which section is added first, since each create method registers its
        // section as its last step.
        createAccountManagementSection();
        createSettingsSection();
    }


    /**
     * Create the Account Managment section of the pre-login menu.
     */
    private void createAccountManagementSection()
    {
        accountManagementSection = createSection(PreLoginSectionID.AccountManagementSection.getSectionID(), SHCMenuSection.SHCMenuSectionType.TYPE_RADIO, "ACCOUNT MANAGEMENT");
        // Each entry carries the fully qualified name of an activity class and the ID of its own
        // section.
        accountManagementSection.createItem(PreLoginMenuItemID.ForgotID.getPreLoginMenuItemID(), "Forgot ID", EMPTY_STRING, false, EMPTY_STRING, false, "org.lanvedor.myhealth.activities.SHCForgotIdActivity",PreLoginSectionID.AccountManagementSection.getSectionID());
        accountManagementSection.createItem(PreLoginMenuItemID.ForgotPassword.getPreLoginMenuItemID(), "Forgot Password", EMPTY_STRING, false, EMPTY_STRING, false, "org.lanvedor.myhealth.activities.SHCForgotPasswordActivity",PreLoginSectionID.AccountManagementSection.getSectionID());
        accountManagementSection.createItem(PreLoginMenuItemID.ActivateAccount.getPreLoginMenuItemID(), "Activate Account", EMPTY_STRING, false, EMPTY_STRING, false, "org.lanvedor.myhealth.activities.SHCActivateAccountPageOne",PreLoginSectionID.AccountManagementSection.getSectionID());
        this.addSectionToMenu(accountManagementSection);
    }




    /**
     * Create the Settings section of the pre-login menu.
     */
    private void createSettingsSection()
    {
        settingsSection = createSection(PreLoginSectionID.SettingsSection.getSectionID(), SHCMenuSection.SHCMenuSectionType.TYPE_RADIO, "SETTINGS");
        settingsSection.createItem(PreLoginMenuItemID.About.getPreLoginMenuItemID(), "About", EMPTY_STRING, false, EMPTY_STRING, false, "org.lanvedor.myhealth.activities.SHCPreLoginAbout",PreLoginSectionID.SettingsSection.getSectionID());
        this.addSectionToMenu(settingsSection);
    }




}
