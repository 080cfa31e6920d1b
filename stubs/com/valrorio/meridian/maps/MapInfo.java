/*
 * Stands in for the indoor-maps SDK's MapInfo (com.valrorio.meridian.maps.MapInfo): one floor map
 * of a location (building group, level, scale) as the maps server replacement sends it.
 */
package com.valrorio.meridian.maps;

import com.valrorio.meridian.editor.EditorKey;

import org.json.JSONObject;

import java.io.Serializable;

public class MapInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private EditorKey key;
    private String name;
    private EditorKey groupKey;
    private String groupName;
    private int level;
    private String levelLabel;
    private boolean published;
    private boolean outdoor;
    private boolean isDefault;
    private double unitsPerMeter = 1.0;

    public static MapInfo fromJSON(JSONObject json, EditorKey appKey) {
        MapInfo info = new MapInfo();
        info.key = EditorKey.forMap(json.optString("id"), appKey);
        info.name = json.optString("name", "");
        String group = json.optString("group", "");
        info.groupKey = group.isEmpty() ? null : new EditorKey(group, appKey);
        info.groupName = json.optString("group_name", "");
        info.level = json.optInt("level", 0);
        info.levelLabel = json.optString("level_label", "");
        info.published = json.optBoolean("published", true);
        info.outdoor = json.optBoolean("is_outdoor", false);
        info.isDefault = json.optBoolean("is_default", false);
        info.unitsPerMeter = json.optDouble("units_per_meter", 1.0);
        return info;
    }

    public EditorKey getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public EditorKey getGroupKey() {
        return groupKey;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getLevel() {
        return level;
    }

    public String getLevelLabel() {
        return levelLabel;
    }

    public boolean isPublished() {
        return published;
    }

    public boolean isOutdoor() {
        return outdoor;
    }

    public boolean isDefault() {
        return isDefault;
    }

    /** Map units per meter: distances in meters are map distances divided by this. */
    public double getUnitsPerMeter() {
        return unitsPerMeter;
    }

    @Override
    public String toString() {
        // The floor picker's list adapter shows this text.
        return levelLabel == null || levelLabel.isEmpty() ? name : levelLabel;
    }
}
