/*
 * Holds one row of a navigation menu: either a selectable entry with label, icon, optional counter
 * text, selection flag, activity class name and owning section ID, or a section header that
 * carries only an ID and a label. Instances come only from the two static factories, which fix the
 * row type. Callers may change any field afterwards through the setters.
 */
package org.lanvedor.myhealth.model;

public class SHCMenuItem {

    private int id;
    private String label;
    private String icon;
    /**
     * Kept as text, so a counter can show a non-numeric mark such as "!" from the post-login badge
     * lookup.
     */
    private String count;
    private SHCMenuItemType type;
    private boolean isSelected;

    private String uiActivityName;

    public SHCMenuItemType getType() {
        return type;
    }

    public void setType(SHCMenuItemType type) {
        this.type = type;
    }


    public int getPostLoginSectionID() {
        return postLoginSectionID;
    }

    public void setPostLoginSectionID(int postLoginSectionID) {
        this.postLoginSectionID = postLoginSectionID;
    }

    /**
     * ID of the owning section as passed by the menu builders; header rows leave it at 0.
     */
    private int postLoginSectionID;

    public boolean isCounterVisible() {
        return isCounterVisible;
    }

    public void setCounterVisible(boolean counterVisible) {
        isCounterVisible = counterVisible;
    }

    private boolean isCounterVisible;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getUiActivityName() {
        return uiActivityName;
    }

    public void setUiActivityName(String uiActivityName) {
        this.uiActivityName = uiActivityName;
    }

    /**
     * Private, so every instance gets its type from create or createSectionHeader.
     */
    private SHCMenuItem()
    {

    }

    /**
     * Builds a TYPE_ITEM row with every field taken from the arguments.
     */
    public static SHCMenuItem create(int id, String str, String icon, boolean _isCounterVisible, String _count, boolean _isSelected, String _uiActivityName, int _postLoginSectionID) {
        SHCMenuItem menuItem = new SHCMenuItem();
        menuItem.setId(id);
        menuItem.setLabel(str);
        menuItem.setIcon(icon);
        menuItem.setCounterVisible(_isCounterVisible);
        menuItem.setCount(_count);
        menuItem.type = SHCMenuItemType.TYPE_ITEM;
        menuItem.setSelected(_isSelected);
        menuItem.setUiActivityName(_uiActivityName);
        menuItem.setPostLoginSectionID(_postLoginSectionID);
        return menuItem;
    }


    /**
     * Builds a TYPE_SECTION row. Icon, count and activity name stay null, the flags stay false and
     * postLoginSectionID stays 0, so code reading a header can rely only on id and label.
     */
    public static SHCMenuItem createSectionHeader(int id, String str) {
        SHCMenuItem menuSectionHeader = new SHCMenuItem();
        menuSectionHeader.setId(id);
        menuSectionHeader.setLabel(str);
        menuSectionHeader.type = SHCMenuItemType.TYPE_SECTION;

        return menuSectionHeader;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
