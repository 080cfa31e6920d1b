/*
 * Plain menu container that holds an id and an ordered list of sections, separate from the JSON
 * model types.
 */
package org.lanvedor.myhealth.model;

import java.util.ArrayList;

public class SHCMenu {
    protected int menuID;
    private ArrayList<SHCMenuSection> shcMenuSections = new ArrayList<>();

    public ArrayList<SHCMenuSection> getShcMenuSections() {
        return shcMenuSections;
    }

    public void setShcMenuSections(ArrayList<SHCMenuSection> shcMenuSections) {
        this.shcMenuSections = shcMenuSections;
    }

    public int getMenuID() {
        return menuID;
    }

    public void setMenuID(int menuID) {
        this.menuID = menuID;
    }

    public int getSectionCount() {
        return shcMenuSections.size();
    }

    /**
     * Replaces the list with a new empty one, so a list obtained earlier from getShcMenuSections
     * keeps its old contents.
     */
    protected void resetSectionList() {
        shcMenuSections = new ArrayList<>();
    }

    /**
     * Only constructs the section; it is not part of the menu until it is passed to
     * addSectionToMenu.
     */
    public SHCMenuSection createSection(int sectionid, SHCMenuSection.SHCMenuSectionType shcMenuSectionType, String Name) {
        return new SHCMenuSection(sectionid, shcMenuSectionType, Name);
    }

    public void addSectionToMenu(SHCMenuSection shcMenuSection) {
        shcMenuSections.add(shcMenuSection);
    }


}
