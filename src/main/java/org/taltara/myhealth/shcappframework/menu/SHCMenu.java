/*
 * Keeps a navigation menu's sections in order and relays each change to an
 * SHCNavigationMenuAdapter that it holds only through a weak reference. SHCMenuSection calls back
 * into the package-private methods here when its items or header change. Every notifying method
 * first checks that both the reference and its target exist. Changes made before setAdapter, or
 * after the adapter has been collected, are therefore not relayed.
 */
package org.taltara.myhealth.shcappframework.menu;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class SHCMenu {

    /**
     * Menu manager for Menu items and Headers per sections in the menu
     * Also handles selection state for each sections
     *
     */


    protected WeakReference<SHCNavigationMenuAdapter> adapter;

    /**
     * Sections in display order; the indexes passed to addSectionToMenuAtIndex are positions in
     * this list.
     */
    private ArrayList<SHCMenuSection> shcMenuSections = new ArrayList<>();

    protected SHCMenu() {
    }

    /**
     * The adapter is dereferenced immediately to refresh it, so a null adapter throws here.
     */
    public void setAdapter(SHCNavigationMenuAdapter adapter) {
        this.adapter = new WeakReference<>(adapter);

        this.adapter.get().notifyDataSetChanged();
    }

    /**
     * Clears the menu of all sections and items
     */
    protected void clearMenu() {
        shcMenuSections.clear();

        if (adapter != null) {
            if (adapter.get() != null) {
                adapter.get().onMenuCleared();
            }
        }
    }

    /**
     * Adds the supplied section to the end of the SHCMenu
     *
     * @param shcMenuSection
     */
    protected void addSectionToMenu(SHCMenuSection shcMenuSection) {
        shcMenuSections.add(shcMenuSection);

        if (adapter != null) {
            if (adapter.get() != null) {
                adapter.get().onSectionAdded(shcMenuSection);
            }
        }
    }

    /**
     * Adds the supplied section to the specified position in the SHCMenu
     *
     * @param shcMenuSection
     */
    protected void addSectionToMenuAtIndex(SHCMenuSection shcMenuSection, int index) {
        // ArrayList.add throws IndexOutOfBoundsException for an index below 0 or above the current
        // section count, and in that case the adapter is not told.
        shcMenuSections.add(index, shcMenuSection);

        if (adapter != null) {
            if (adapter.get() != null) {
                adapter.get().onSectionAdded(index, shcMenuSection);
            }
        }
    }

    /**
     * Gets the SHCMenuSection corresponding to sectionID from the SHCMenu
     *
     * @param sectionID
     * @return the SHCMenuSection corresponding to sectionID or null if not found
     */
    public SHCMenuSection getSection(int sectionID) {
        // When several sections share an ID, the first in list order is returned.
        if (shcMenuSections.size() == 0) {
            return null;
        }

        for (SHCMenuSection section : shcMenuSections) {
            if (section.getSectionID() == sectionID) {
                return section;
            }
        }

        return null;
    }

    /**
     * Only relays to the adapter; SHCMenuSection.setSectionHeader stores the header and passes its
     * section ID here.
     */
    void setSectionHeader(int sectionIndex, String sectionHeader) {

        if (adapter != null) {
            if (adapter.get() != null) {
                adapter.get().onSectionHeaderSet(sectionIndex, sectionHeader);
            }
        }
    }

    /**
     * Removes only the first section with that ID, yet the adapter is notified even when nothing
     * matched.
     */
    protected void removeSection(int sectionID) {
        SHCMenuSection section = getSection(sectionID);

        if (null != section) {
            shcMenuSections.remove(section);
        }

        if (adapter != null) {
            if (adapter.get() != null) {
                adapter.get().onSectionRemoved(sectionID);
            }
        }
    }

    /**
     * The section ID must exist: getSection returns null otherwise, and the call throws before the
     * adapter hears of it.
     */
    public void onMenuItemSelected(int sectionID, int menuItemID) {
        getSection(sectionID).setHighlightedMenuItemID(menuItemID);

        if (adapter != null) {
            if (adapter.get() != null) {
                adapter.get().onMenuItemSelected(sectionID, menuItemID);
            }
        }
    }

    /**
     * Only relays; SHCMenuSection.clearMenuItems empties its own list before calling this.
     */
    public void onMenuItemsCleared(int sectionID) {
        if (adapter != null) {
            if (adapter.get() != null) {
                adapter.get().onMenuItemsCleared(sectionID);
            }
        }
    }

    /**
     * Called by SHCMenuSection.addItem after it appends an item, including the header item made in
     * the section constructor.
     */
    void onMenuItemAdded(int sectionID, SHCMenuItem shcMenuItem) {
        if (adapter != null) {
            if (adapter.get() != null) {
                adapter.get().onMenuItemAdded(sectionID, shcMenuItem);
            }
        }
    }

    @Override
    public String toString() {
        // Example: a section "Main" with items "Home" and "Mail" prints {sections:[{header:Main,
        // items:[{title:Main}, {title:Home}, {title:Mail}]}]}, because the header item comes first
        // in each item list.
        StringBuilder menuString = new StringBuilder();
        menuString.append("{sections:[");

        Iterator<SHCMenuSection> sectionIterator = shcMenuSections.iterator();

        while (sectionIterator.hasNext()) {
            SHCMenuSection section = sectionIterator.next();

            menuString.append("{header:" + section.getSectionHeader() + ", items:[");

            Iterator<SHCMenuItem> menuItemIterator = section.getShcMenuItemArrayList().iterator();

            while (menuItemIterator.hasNext()) {
                SHCMenuItem menuItem = menuItemIterator.next();
                menuString.append("{title:" + menuItem.getLabel() + "}");

                if (menuItemIterator.hasNext()) {
                    menuString.append(", ");
                }
            }

            menuString.append("]}");

            if (sectionIterator.hasNext()) {
                menuString.append(", ");
            }

        }
        menuString.append("]}");

        return menuString.toString();
    }

    /**
     * Does nothing in this class.
     */
    protected void createMenu() {
        //OVERRIDE
    }

    /**
     * Returns the live list, so changes made through it bypass adapter notification.
     */
    ArrayList<SHCMenuSection> getShcMenuSections() {
        return shcMenuSections;
    }
}
