/*
 * Holds one section's items in display order and reports every change to its parent SHCMenu, which
 * forwards it to the adapter. The constructor adds a header item first, and setSectionHeader
 * relabels whatever item sits at index 0. createItem and createAppModeItem also record the
 * highlighted item when the new item is marked selected. Lookups by ID, title, activity name or
 * navigation destination return the first match or null.
 */
package org.taltara.myhealth.shcappframework.menu;

import java.util.ArrayList;

public class SHCMenuSection {

    /**
     * Starts at 0; when several items are created selected, the last one created wins.
     */
    private int highlightedMenuItemID;
    private ArrayList<SHCMenuItem> shcMenuItemArrayList = new ArrayList<>();
    /**
     * Parent menu, called without a null check by the constructor and every mutating method, so it
     * must not be null.
     */
    private SHCMenu shcMenu;
    private int sectionID;
    private String sectionHeader;
    private SHCMenuSectionType shcMenuSectionType;

    /**
     * The header item is added inside the constructor, so the parent menu gets onMenuItemAdded for
     * this section before addSectionToMenu has been called for it.
     */
    public SHCMenuSection(SHCMenu shcMenu, int sectionID, SHCMenuSectionType shcMenuSectionType, String sectionHeader) {
        this.shcMenu = shcMenu;
        this.sectionID = sectionID;
        this.sectionHeader = sectionHeader;
        this.shcMenuSectionType = shcMenuSectionType;

        // The section ID is passed as the header's postLoginSectionID.
        createSectionHeaderItem(sectionID, sectionHeader);
    }

    /**
     * Also removes the header item, so a later setSectionHeader throws on an empty list or
     * relabels whichever item was added first.
     */
    public void clearMenuItems() {
        shcMenuItemArrayList.clear();
        shcMenu.onMenuItemsCleared(getSectionID());
    }

    public void setSectionHeader(String sectionHeader) {
        this.sectionHeader = sectionHeader;

        shcMenuItemArrayList.get(0).setLabel(sectionHeader);

        shcMenu.setSectionHeader(getSectionID(), sectionHeader);
    }

    public void createSectionHeaderItem(int postLoginSectionID, String sectionHeader) {
        addItem(SHCMenuItem.createSectionHeader(this, postLoginSectionID, sectionHeader));
    }

    public void createItem(int id, String label, String icon,
                           boolean isCounterVisible, String count, int accentColorResourceId,
                           boolean isSelected, String uiActivityName, int postLoginSectionID) {

        // Passes -1 for navDestinationId and false for showOnDashboard.
        createItem(id, label, icon,
                isCounterVisible, count, accentColorResourceId,
                isSelected, uiActivityName, postLoginSectionID, -1, false);
    }

    public void createItem(int id, String label, String icon,
                           boolean isCounterVisible, String count, int accentColorResourceId,
                           boolean isSelected, String uiActivityName, int postLoginSectionID, int navDestinationId,
                           boolean showOnDashboard) {

        SHCMenuItem menuItem = SHCMenuItem.create(this, id, label, icon,
                isCounterVisible, count, accentColorResourceId,
                isSelected, uiActivityName, postLoginSectionID, navDestinationId, showOnDashboard);

        // Creating an unselected item leaves any earlier highlight in place.
        if (isSelected) {
            highlightedMenuItemID = id;
        }

        addItem(menuItem);
    }

    public void createAppModeItem(int id, String label, String icon, int backgroundColor,
                                  boolean isCounterVisible, String count,
                                  boolean isSelected, String uiActivityName, int postLoginSectionID) {

        SHCMenuItem menuItem = SHCMenuItem.createAppModeItem(this, id, label, icon, backgroundColor,
                isCounterVisible, count,
                isSelected, uiActivityName, postLoginSectionID);

        if (isSelected) {
            highlightedMenuItemID = id;
        }

        addItem(menuItem);
    }

    /**
     * Never updates highlightedMenuItemID, even for a selected item, and does not reject duplicate
     * IDs.
     */
    public void addItem(SHCMenuItem shcMenuItem) {
        shcMenuItemArrayList.add(shcMenuItem);

        shcMenu.onMenuItemAdded(getSectionID(), shcMenuItem);
    }

    /**
     * Header items have ID -1, so getItem(-1) returns the header.
     */
    public SHCMenuItem getItem(int itemID) {
        for (SHCMenuItem item : shcMenuItemArrayList) {
            if (item.getId() == itemID) {
                return item;
            }
        }

        return null;
    }

    private SHCMenuItem getItemByTitle(String title) {
        for (SHCMenuItem item : shcMenuItemArrayList) {
            // Every label must be non-null, since equalsIgnoreCase is called on it; the header is
            // compared too, so passing the header text matches the header item.
            if (item.getLabel().equalsIgnoreCase(title)) {
                return item;
            }
        }

        return null;
    }

    SHCMenuItem getItemByActivityName(String uiActivityName) {
        for (SHCMenuItem item : shcMenuItemArrayList) {
            // Items with no activity name, such as headers, are skipped.
            if (item.getUiActivityName() != null) {
                if (item.getUiActivityName().equals(uiActivityName)) {
                    return item;
                }
            }
        }

        return null;
    }

    /**
     * Headers carry navDestinationId 0 and items made through the short createItem carry -1, so
     * searching for 0 finds the header.
     */
    public SHCMenuItem getItemByNavDestinationId(int navDestinationId) {
        for (SHCMenuItem item : shcMenuItemArrayList) {
            if (item.getNavDestinationId() == navDestinationId) {
                return item;
            }
        }

        return null;
    }

    /**
     * Unknown titles are ignored. A match, for example "home" against a label "Home", goes through
     * SHCMenu.onMenuItemSelected, which stores the ID back into this section's
     * highlightedMenuItemID and notifies the adapter.
     */
    public void onMenuItemSelected(String itemTitle) {
        SHCMenuItem selectedMenuItem = getItemByTitle(itemTitle);
        if (selectedMenuItem != null) {

            shcMenu.onMenuItemSelected(getSectionID(), selectedMenuItem.getId());
        }
    }

    public int getHighlightedMenuItemID() {
        return highlightedMenuItemID;
    }

    public String getSectionHeader() {
        return sectionHeader;
    }

    public int getSectionID() {
        return sectionID;
    }

    /**
     * Returns the live list; changes made through it reach neither the parent menu nor the
     * adapter.
     */
    public ArrayList<SHCMenuItem> getShcMenuItemArrayList() {
        return shcMenuItemArrayList;
    }

    public SHCMenuSectionType getShcMenuSectionType() {
        return shcMenuSectionType;
    }

    public void setHighlightedMenuItemID(int highlightedMenuItemID) {
        this.highlightedMenuItemID = highlightedMenuItemID;
    }

    /**
     * Stored as given and read back through getShcMenuSectionType; nothing in this class changes
     * behavior by type.
     */
    public enum SHCMenuSectionType {
        TYPE_STANDARD, TYPE_RADIO
    }
}
