/*
 * Describes one navigation-menu entry: a regular item, a section header or an app-mode item. Each
 * kind is built by its own static factory, since the constructor is private. Each factory fixes
 * the type and fills only the fields that kind uses, so the other fields keep Java defaults (0,
 * false, null). The owning section, navigation destination and dashboard flag have no setters, so
 * only the factories assign them.
 */
package org.taltara.myhealth.shcappframework.menu;

public class SHCMenuItem {

    /**
     * Back-reference to the section this item was created for.
     */
    private SHCMenuSection shcMenuSection;
    private String icon;
    private int id;
    private String label;
    private int backgroundColor;
    private boolean isCounterVisible;
    /**
     * Counter text is held as a String and is not checked to be numeric.
     */
    private String count;
    private SHCMenuItemType type;
    private int accentColorResourceId;
    private boolean isSelected;
    private int postLoginSectionID;
    private String uiActivityName;
    private int navDestinationId;
    private boolean showOnDashboard;

    /**
     * Custom Object for each Item in the side menu
     */

    private SHCMenuItem() {

    }

    /**
     * Passes 0 for navDestinationId and false for showOnDashboard, whereas SHCMenuSection's short
     * createItem passes -1.
     */
    public static SHCMenuItem create(SHCMenuSection shcMenuSection, int id, String label, String icon,
                                     boolean isCounterVisible, String count, int accentColorResourceId,
                                     boolean isSelected, String uiActivityName, int postLoginSectionID) {

        return create(shcMenuSection, id, label, icon,
                isCounterVisible, count, accentColorResourceId,
                isSelected, uiActivityName, postLoginSectionID, 0, false);
    }

    public static SHCMenuItem create(SHCMenuSection shcMenuSection, int id, String label, String icon,
                                     boolean isCounterVisible, String count, int accentColorResourceId,
                                     boolean isSelected, String uiActivityName, int postLoginSectionID,
                                     int navDestinationId, boolean showOnDashboard) {

        // type is always TYPE_ITEM here, and the fields without public setters are assigned
        // directly.
        SHCMenuItem shcMenuItem = new SHCMenuItem();
        shcMenuItem.shcMenuSection = shcMenuSection;
        shcMenuItem.setId(id);
        shcMenuItem.setLabel(label);
        shcMenuItem.setIcon(icon);
        shcMenuItem.setCounterVisible(isCounterVisible);
        shcMenuItem.setCount(count);
        shcMenuItem.type = SHCMenuItemType.TYPE_ITEM;
        shcMenuItem.setSelected(isSelected);
        shcMenuItem.setUiActivityName(uiActivityName);
        shcMenuItem.setPostLoginSectionID(postLoginSectionID);
        shcMenuItem.setAccentColorResourceId(accentColorResourceId);
        shcMenuItem.navDestinationId = navDestinationId;
        shcMenuItem.showOnDashboard = showOnDashboard;

        return shcMenuItem;
    }

    /**
     * Header items always get ID -1, and navDestinationId stays 0; icon, activity name, counter
     * and colors keep their defaults.
     */
    public static SHCMenuItem createSectionHeader(SHCMenuSection shcMenuSection, int postLoginSectionID, String label) {
        SHCMenuItem shcMenuItem = new SHCMenuItem();
        shcMenuItem.shcMenuSection = shcMenuSection;
        shcMenuItem.setId(-1);
        shcMenuItem.setLabel(label);
        shcMenuItem.type = SHCMenuItemType.TYPE_SECTION;
        shcMenuItem.setPostLoginSectionID(postLoginSectionID);

        return shcMenuItem;
    }

    /**
     * App-mode items take a background color but leave the accent color resource ID and
     * navDestinationId at 0 and showOnDashboard at false.
     */
    public static SHCMenuItem createAppModeItem(SHCMenuSection shcMenuSection, int id, String label, String icon,
                                                int backgroundColor, boolean isCounterVisible,
                                                String count, boolean isSelected, String uiActivityName,
                                                int postLoginSectionID) {

        SHCMenuItem shcMenuItem = new SHCMenuItem();
        shcMenuItem.shcMenuSection = shcMenuSection;
        shcMenuItem.setId(id);
        shcMenuItem.setLabel(label);
        shcMenuItem.setIcon(icon);
        shcMenuItem.setBackgroundColor(backgroundColor);
        shcMenuItem.setCounterVisible(isCounterVisible);
        shcMenuItem.setCount(count);
        shcMenuItem.type = SHCMenuItemType.TYPE_APP_MODE;
        shcMenuItem.setSelected(isSelected);
        shcMenuItem.setUiActivityName(uiActivityName);
        shcMenuItem.setPostLoginSectionID(postLoginSectionID);

        return shcMenuItem;
    }

    public int getAccentColorResourceId() {
        return accentColorResourceId;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public String getCount() {
        return count;
    }

    public String getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public int getNavDestinationId() {
        return navDestinationId;
    }

    public int getPostLoginSectionID() {
        return postLoginSectionID;
    }

    public SHCMenuItemType getType() {
        return type;
    }

    public String getUiActivityName() {
        return uiActivityName;
    }

    public boolean isCounterVisible() {
        return isCounterVisible;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public boolean isShowOnDashboard() {
        return showOnDashboard;
    }

    public void setAccentColorResourceId(int accentColorResourceId) {
        this.accentColorResourceId = accentColorResourceId;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setCounterVisible(boolean counterVisible) {
        isCounterVisible = counterVisible;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * The section's lookups compare the current ID, so changing it after the item is added changes
     * what getItem finds.
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * SHCMenuSection.setSectionHeader relabels the header item through this method, and
     * getItemByTitle matches on this label ignoring case.
     */
    public void setLabel(String label) {
        this.label = label;
    }

    public void setPostLoginSectionID(int postLoginSectionID) {
        this.postLoginSectionID = postLoginSectionID;
    }

    /**
     * Changes only this flag; the section's highlightedMenuItemID is not updated.
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Nothing adjusts the other fields to a new type, so a header retyped here keeps ID -1.
     */
    public void setType(SHCMenuItemType type) {
        this.type = type;
    }

    public void setUiActivityName(String uiActivityName) {
        this.uiActivityName = uiActivityName;
    }

}
