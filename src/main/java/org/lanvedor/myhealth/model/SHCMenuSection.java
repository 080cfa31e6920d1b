/*
 * Groups menu rows under one header and tracks which row is highlighted. The constructor always
 * puts a header row first, using the section ID as its item ID and the section name as its label,
 * so the item list, the count and the lookups all include that header. createItem records the ID
 * of any row flagged as selected as the highlighted one, and setLastSelectedMenuID can later move
 * the highlight by label. A string-to-integer badge map is kept apart from the rows.
 */
package org.lanvedor.myhealth.model;

import java.util.ArrayList;
import java.util.HashMap;

public class SHCMenuSection {

    private SHCMenuSectionType shcMenuSectionType;
    private ArrayList<SHCMenuItem> shcMenuItemArrayList;
    private String sectionHeader;
    /**
     * Defaults to 0 until it is set; the value -1 is used where no row should match.
     */
    private int highlightedMenuItemID;
    /**
     * resetBadge replaces this map rather than clearing it, so any holder of the old reference
     * keeps the old entries.
     */
    public HashMap<String, Integer> badgeMap = new HashMap<>();

    private int sectionID;


    public SHCMenuSection(int sectionID, SHCMenuSectionType type, String sectionName)
    {
        shcMenuItemArrayList = new ArrayList<>();
        this.sectionID = sectionID;
        this.sectionHeader = sectionName;

        this.shcMenuSectionType = type;

        createSectionHeaderItem(sectionID, sectionName);
    }

    public void addToBadge(String t, Integer i) {
        badgeMap.put(t, i);
    }

    public void resetBadge() {
        badgeMap = new HashMap<>();
    }


    public ArrayList<SHCMenuItem> getShcMenuItemArrayList() {
        return shcMenuItemArrayList;
    }

    public void setShcMenuItemArrayList(ArrayList<SHCMenuItem> shcMenuItemArrayList) {
        this.shcMenuItemArrayList = shcMenuItemArrayList;
    }

    public String getSectionHeader() {
        return sectionHeader;
    }

    public void setSectionHeader(String sectionHeader) {
        this.sectionHeader = sectionHeader;
    }


    public int getSectionID() {
        return sectionID;
    }

    public void setSectionID(int sectionID) {
        this.sectionID = sectionID;
    }


    public int getHighlightedMenuItemID() {
        return highlightedMenuItemID;
    }

    public void setHighlightedMenuItemID(int highlightedMenuItemID) {
        this.highlightedMenuItemID = highlightedMenuItemID;
    }


    public SHCMenuSectionType getShcMenuSectionType() {
        return shcMenuSectionType;
    }

    public void setShcMenuSectionType(SHCMenuSectionType shcMenuSectionType) {
        this.shcMenuSectionType = shcMenuSectionType;
    }


    /**
     * Counts the header row too, so a section with two entries reports 3.
     */
    public int getSectionItemCount()
    {
        return shcMenuItemArrayList.size();
    }

    public void createSectionHeaderItem(int id, String sectionHeader){
        SHCMenuItem menuItem = SHCMenuItem.createSectionHeader(id, sectionHeader);
        addItem(menuItem);
    }


    public void createItem(int id, String item, String icon, boolean isCounterVisible, String count, boolean isSelected, String up, int postLoginSectionID){
        SHCMenuItem menuItem = SHCMenuItem.create(id, item,icon, isCounterVisible, count, isSelected, up, postLoginSectionID);
        // If several items are created as selected, the last one sets the highlighted ID.
        if(isSelected)
        {
            highlightedMenuItemID = id;
        }
        addItem(menuItem);
    }


    public void addItem(SHCMenuItem menuItem)
    {
        shcMenuItemArrayList.add(menuItem);
    }


    /**
     * Scans the rows in order, header included, and returns the first one with that ID, or null
     * when none matches.
     */
    public SHCMenuItem getItem(int menuItemID)
    {
        for(SHCMenuItem menuItem : this.shcMenuItemArrayList)
        {
            if(menuItem.getId() == menuItemID)
                return menuItem;
        }

        return null;
    }


    /**
     * Compares labels ignoring case and takes the first match; when nothing matches, the
     * highlighted ID is left unchanged. The header's label is the section name, so passing that
     * name highlights the header's ID.
     */
    public void setLastSelectedMenuID(String menuName) {
        for (SHCMenuItem menuItem : this.shcMenuItemArrayList) {
            if (menuItem.getLabel().equalsIgnoreCase(menuName)) {
                highlightedMenuItemID = menuItem.getId();
                break;
            }
        }
    }


    public enum SHCMenuSectionType
    {
        TYPE_STANDARD,
        TYPE_RADIO
    }




}
