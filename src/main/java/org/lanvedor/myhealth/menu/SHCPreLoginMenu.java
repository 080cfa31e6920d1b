/*
 * Builds the single menu shown before sign-in from fixed lists of section and item IDs. The
 * constructor runs createMenu once: SHCMenuInitializer builds a section for each ID in sectionIds,
 * each section is filled with the item array matching its ID, and then it is added to the menu.
 * getInstance creates the object lazily and hands every caller the same one, and
 * reloadPreLoginMenu clears the menu and builds it again.
 */
package org.lanvedor.myhealth.menu;

import java.util.ArrayList;
import java.util.Arrays;

import org.taltara.myhealth.shcappframework.menu.SHCMenu;
import org.taltara.myhealth.shcappframework.menu.SHCMenuSection;

public class SHCPreLoginMenu extends SHCMenu{
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static SHCPreLoginMenu instance;
    /**
     * Section IDs passed to createSections; a section whose ID has no matching case in createMenu
     * is added without items.
     */
    SHCMenuInitializer.MenuSectionID[] sectionIds = new SHCMenuInitializer.MenuSectionID[] {
            SHCMenuInitializer.MenuSectionID.Maps,
            SHCMenuInitializer.MenuSectionID.AccountManagement,
            SHCMenuInitializer.MenuSectionID.Help,
            SHCMenuInitializer.MenuSectionID.Settings
    };

    SHCMenuInitializer.MenuItemID[] accountManagementItemIds = new SHCMenuInitializer.MenuItemID[]{
            SHCMenuInitializer.MenuItemID.ForgotID,
            SHCMenuInitializer.MenuItemID.ForgotPassword,
            SHCMenuInitializer.MenuItemID.ActivateAccount
    };

    SHCMenuInitializer.MenuItemID[] settingsItemIds = new SHCMenuInitializer.MenuItemID[]{
            SHCMenuInitializer.MenuItemID.PreLoginAbout,
            SHCMenuInitializer.MenuItemID.BehavioralStandards,
            SHCMenuInitializer.MenuItemID.PrivacyPolicy
    };

    SHCMenuInitializer.MenuItemID[] helpItemIds = new SHCMenuInitializer.MenuItemID[]{
            SHCMenuInitializer.MenuItemID.MyHealthFAQ,
            SHCMenuInitializer.MenuItemID.HelpDesk
    };

    SHCMenuInitializer.MenuItemID[] mapItemIds = new SHCMenuInitializer.MenuItemID[]{
            SHCMenuInitializer.MenuItemID.PreLoginHospitalsAndClinicLocations
    };

    /**
     * Private, so getInstance is the way to get the menu; field initializers have already run when
     * createMenu is called here, so the ID arrays are filled.
     */
    private SHCPreLoginMenu()
    {
        createMenu();
    }

    public static SHCPreLoginMenu getInstance()
    {
        if (instance == null) {
            instance = new SHCPreLoginMenu();
        }
        return instance;
    }

    @Override
    protected void createMenu() {
        // Each Arrays.asList is copied into a new ArrayList because the initializer methods take
        // ArrayList.
        ArrayList<SHCMenuInitializer.MenuSectionID> sections = new ArrayList<SHCMenuInitializer.MenuSectionID>(Arrays.asList(sectionIds));
        ArrayList<SHCMenuSection> shcMenuSections = SHCMenuInitializer.createSections(this, sections);
        for (SHCMenuSection shcMenuSection : shcMenuSections)
        {
            // Maps the section's int ID back to the enum so the switch can pick its item array;
            // for example, the Help section gets MyHealthFAQ and HelpDesk.
            SHCMenuInitializer.MenuSectionID sectionID = SHCMenuInitializer.MenuSectionID.fromInt(shcMenuSection.getSectionID());
            switch (sectionID)
            {

                case AccountManagement:
                    ArrayList<SHCMenuInitializer.MenuItemID> accountManagementMenuItems = new ArrayList<SHCMenuInitializer.MenuItemID>(Arrays.asList(accountManagementItemIds));
                    SHCMenuInitializer.populateMenuItemsForSection(shcMenuSection, accountManagementMenuItems);
                    break;
                case Settings:
                    ArrayList<SHCMenuInitializer.MenuItemID> settingsMenuItems = new ArrayList<SHCMenuInitializer.MenuItemID>(Arrays.asList(settingsItemIds));
                    SHCMenuInitializer.populateMenuItemsForSection(shcMenuSection, settingsMenuItems);
                    break;
                case Help:
                    ArrayList<SHCMenuInitializer.MenuItemID> helpMenuItems = new ArrayList<SHCMenuInitializer.MenuItemID>(Arrays.asList(helpItemIds));
                    SHCMenuInitializer.populateMenuItemsForSection(shcMenuSection, helpMenuItems);
                    break;
                case Maps:
                    ArrayList<SHCMenuInitializer.MenuItemID> mapItems = new ArrayList<SHCMenuInitializer.MenuItemID>(Arrays.asList(mapItemIds));
                    SHCMenuInitializer.populateMenuItemsForSection(shcMenuSection, mapItems);
                    break;
                // Any other section still reaches addSectionToMenu below, just with no items.
                default:
                    break;

            }
            // Runs for every section, after its items have been populated.
            addSectionToMenu(shcMenuSection);
        }
    }

    public void reloadPreLoginMenu()
    {
        // Clears first, because createMenu only adds sections through addSectionToMenu and would
        // otherwise add to the ones already there.
        clearMenu();
        createMenu();
    }
}
