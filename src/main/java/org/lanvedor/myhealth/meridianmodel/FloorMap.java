package org.lanvedor.myhealth.meridianmodel;

/**
 * This class is designed to read a JSON object containing information about a Meridian floor
 * map.  Here is an example of the JSON object:
 * {
        "id": "2",
        "group": "3",
        "level": 0,
        "level_label": "1",
        "name": "AC Male Pavilion Concourse",
        "scale": 590.037858,
        "rotation": -28.599999,
        "stylesheet": "dark entrance",
        "dx": -8.13503,
        "dy": 110.763702,
        "is_outdoor": false,
        "is_default": true,
        "published": true,
        "group_name": "Elevator, Hallway - West"
 }
 */
public class FloorMap extends MeridianModel
{
    /**
     * A field whose key is missing is left null. Only a value of the wrong type falls back to ""
     * or false in init.
     */
    private String name;
    /**
     * -1 means the level was missing or not an integer.
     */
    private int levelValue = -1;
    private String levelName;
    private boolean isDefault;
    private String groupId;
    private String groupName;
    private String mapId;
    private boolean published;
    private boolean outdoor;

    /**
     * A public no-arg constructor is required because MeridianModel creates instances with
     * newInstance().
     */
    public FloorMap()
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void init()
    {
        // Each field is read in its own try, so a bad value only resets that one field.
        try
        {
            this.name = (String) getValue("name");
        }
        catch (Exception e)
        {
            this.name = "";
        }

        // "id": "2",
        try
        {
            this.mapId = (String) getValue("id");
        }
        catch (Exception e)
        {
            this.mapId = "";
        }

        // "is_default": true,
        try
        {
            // Unboxing a missing value throws NullPointerException, so an absent "is_default"
            // becomes false.
            this.isDefault = (Boolean) getValue("is_default");
        }
        catch (Exception e)
        {
            this.isDefault = false;
        }

        // "group": "3",
        try
        {
            groupId = (String) getValue("group");
        }
        catch (Exception e)
        {
            groupId = "";
        }

        // "group_name": "Elevator, Hallway - West",
        try
        {
            groupName = (String) getValue("group_name");
        }
        catch (Exception e)
        {
            groupName = "";
        }

        // "level_label": "1",
        try
        {
            this.levelName = (String) getValue("level_label");
        }
        catch (Exception e)
        {
            this.levelName = "";
        }

        // "level": 0,
        try
        {
            // A missing or non-integer "level" becomes -1 rather than 0, so floor 0 stays
            // distinguishable.
            this.levelValue = (Integer) getValue("level");
        }
        catch (Exception e)
        {
            this.levelValue = -1;
        }

        //  "published": true,
        try
        {
            this.published = (Boolean) this.getValue("published");
        }
        catch (Exception e)
        {
            this.published = false;
        }

        //  "is_outdoor": false,
        try
        {
            this.outdoor = (Boolean) this.getValue("is_outdoor");
        }
        catch (Exception e)
        {
            this.outdoor = false;
        }
    }

    public String getGroupId()
    {
        return this.groupId;
    }

    public String getGroupName()
    {
        return this.groupName;
    }

    public String getLevelName()
    {
        return this.levelName;
    }

    public int getLevelValue()
    {
        return this.levelValue;
    }

    public String getMapId()
    {
        return this.mapId;
    }

    public String getName()
    {
        return this.name;
    }

    public boolean isDefault()
    {
        return this.isDefault;
    }

    public boolean isOutdoor()
    {
        return this.outdoor;
    }

    public boolean isPublished()
    {
        return this.published;
    }
}
