/*
 * Reads one placemark: its ids, name, type, keywords, hide flag, x and y coordinates, and floor.
 * The group id and name are not read from this JSON and are filled only through the setters.
 */
package org.lanvedor.myhealth.meridianmodel;

public class MeridianPlacemark extends MeridianModel {
    String id;
    String mapId;
    String name;
    String type;
    String keywords;
    boolean hideOnMap;
    String groupId;
    String groupName;
    int level;
    String levelLabel;

    private double x;
    private double y;

    public MeridianPlacemark(){}

    /**
     * {@inheritDoc}
     */
    @Override
    protected void init() {

        // id, map and type have no fallback: a non-string value throws ClassCastException out of
        // init.
        this.id = (String) this.getValue("id");
        this.mapId = (String)this.getValue("map");
        try {
            this.name = (String) this.getValue("name");
        }
        catch (Exception e)
        {
            this.name = "";
        }

        this.type = (String)this.getValue("type");

        try {
            this.keywords = (String)this.getValue("keywords");
        }
        catch (Exception e)
        {
            this.keywords = "";
        }
        // "hide_on_map": false,
        try {
            // The catch also covers a missing key, because unboxing a null Boolean throws
            // NullPointerException.
            this.hideOnMap = (Boolean) this.getValue("hide_on_map");
        }
        catch (Exception e)
        {
            this.hideOnMap = false;
        }

        try {
            //sometimes the data coming from the server may be returned as Double or Integer
            //so it's useful to catch the class cast exception here
            this.x = (Double)this.getValue("x");
        }
        catch (ClassCastException e){
            e.printStackTrace();
            // An integer value such as 12 is stored as 12.0.
            this.x = (Integer)this.getValue("x");
        }

        try {
            this.y = (Double)this.getValue("y");
        }catch (ClassCastException e){
            e.printStackTrace();
            this.y = (Integer)this.getValue("y");
        }

        try {
            // An Integer floor of 3 gives level 3 and label "3".
            this.level = (Integer)this.getValue("floor");
            this.levelLabel = String.valueOf(this.level);
        }
        catch (ClassCastException e)
        {
            // A string floor "3" gives the same pair; the string must parse as an integer, because
            // NumberFormatException is not caught.
            this.levelLabel = (String)this.getValue("floor");
            this.level = Integer.parseInt(this.levelLabel);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getId() {
        return id;
    }

    public String getKeywords() {
        return keywords;
    }

    public int getLevel() {
        return level;
    }

    public String getLevelLabel() {
        return levelLabel;
    }

    public String getMapId() {
        return mapId;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public boolean isHideOnMap() {
        return hideOnMap;
    }

    /**
     * The group fields are set only from outside this class, since init does not read them.
     */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLevelLabel(String levelLabel) {
        this.levelLabel = levelLabel;
    }
}
