/*
 * Reads a "results" array of floor maps and groups the published ones by group name. init turns
 * each element into a FloorMap, keeps the whole list, and then fills groupedMaps in the order
 * group names first appear. The default map is found lazily: getDefaultMapId picks the first map
 * flagged default and, while doing so, sets the default group ID and the selected group name. As a
 * result, getDefaultGroupId returns null until getDefaultMapId has run.
 */
package org.lanvedor.myhealth.meridianmodel;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.lanvedor.myhealth.maps.DepartmentModel;

/**
 * This class represents the results from a "floor map" service request.  The data for this
 * class is in a JSONArray object with the name "results".  The array contains a list of FloorMap
 * JSON objects.
 *
 * Here is an example of a FloorMaps JSON object:
 *  "results": [
            {
                "id": "2",
                "group": "3",
                "level": 0,
                "level_label": "1",
                "name": "AC Male Pavilion Concourse",
                "scale": 590.037858,
                "rotation": -28.5999984741211,
                "stylesheet": "dark entrance",
                "dx": -8.13503170013428,
                "dy": 110.763702392578,
                "is_outdoor": false,
                "is_default": true,
                "published": true,
                "group_name": "Elevator, Hallway - West"
            },
 */
public class FloorMaps extends MeridianModel
{
    /**
     * Log tag used by printMap.
     */
    private static String TAG = "FloorMaps";

    String defaultGroupId;
    String defaultMapId;
    /**
     * After init this is the fixed-size list from Arrays.asList, backed by the parsed array, so
     * add and remove on it throw UnsupportedOperationException.
     */
    List<FloorMap> floorMaps = new ArrayList<>();
    /**
     * A LinkedHashMap keeps groups in first-seen order; for maps A(West), B(East), C(West), the
     * keys are West then East, and West holds A and C.
     */
    HashMap<String, ArrayList<FloorMap>> groupedMaps = new LinkedHashMap<>();
    private ArrayList<DepartmentModel> departmentModelArrayList = new ArrayList<>();
    private ArrayList<DepartmentModel> labArrayList = new ArrayList<>();
    private ArrayList<DepartmentModel> cafeteriaArrayList = new ArrayList<>();
    private ArrayList<DepartmentModel> restroomArrayList = new ArrayList<>();
    /**
     * Set by setSelectedGroupName and overwritten when fetchDefaultMapId finds a default map.
     */
    private String selectedGroupName = "";

    public FloorMaps()
    {
    }

    /**
     * Returns the live key view of groupedMaps, in insertion order.
     */
    public Set getGroupNames(){
        return groupedMaps.keySet();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void init()
    {
        FloorMap[] tempArray = getMeridianModelArray(FloorMap.class, "results");
        floorMaps = Arrays.asList(tempArray);
        updateMapsInGroup();
    }

    public String getDefaultMapId()
    {
        // An empty result is not cached, so with no default map every call scans the list again.
        if (this.defaultMapId == null || this.defaultMapId.isEmpty())
        {
            this.defaultMapId = fetchDefaultMapId();
        }
        return this.defaultMapId;
    }

    String fetchDefaultMapId()
    {
        String temp = "";
        // Returns on the first default map, so any later maps flagged default are ignored.
        for (FloorMap map : floorMaps)
        {
            if (map.isDefault())
            {
                temp = map.getMapId();
                selectedGroupName = map.getGroupName();
                defaultGroupId = map.getGroupId();
                return temp;
            }
        }
        // Returns "" when no map is flagged default, leaving defaultGroupId and selectedGroupName
        // unchanged.
        return temp;
    }

    private void updateMapsInGroup(){
        for(FloorMap map : floorMaps){
            // Unpublished maps stay in floorMaps and can be found by getMapForMapId, but are left
            // out of the groups.
            if(!map.isPublished()){
                continue;
            }

            String groupName = map.getGroupName();
            // Maps with a null or empty group name are also left out of the groups.
            if(groupName == null || groupName.isEmpty()){
                continue;
            }

            if(groupedMaps.containsKey(groupName)){
                groupedMaps.get(groupName).add(map);
            }else{
                ArrayList<FloorMap> maps = new ArrayList<>();
                maps.add(map);
                groupedMaps.put(groupName, maps);
            }
        }
    }

    /**
     * Logs each group name and its map count at debug level.
     */
    public void printMap(){
        Iterator it = groupedMaps.entrySet().iterator();
        while(it.hasNext()){
            Map.Entry pair = (Map.Entry)it.next();
            String group = pair.getKey().toString();
            ArrayList<FloorMap> floorMaps = (ArrayList<FloorMap>)pair.getValue();
            Log.d(TAG, "Group name is: " + group + " and number of floors is: "+floorMaps.size());
        }
    }

    /**
     * Linear search over all parsed maps, published or not; returns the first match, or null if
     * none matches.
     */
    public FloorMap getMapForMapId(String mapId)
    {
        for(FloorMap floorMap: floorMaps){
            if(floorMap.getMapId().equals(mapId)){
                return floorMap;
            }
        }
        return null;
    }

    public String getDefaultGroupId() {
        return defaultGroupId;
    }

    public List<FloorMap> getFloorMaps() {
        return floorMaps;
    }

    public HashMap<String, ArrayList<FloorMap>> getGroupedMaps() {
        return groupedMaps;
    }

    public String getSelectedGroupName() {
        return selectedGroupName;
    }

    public void setSelectedGroupName(String groupName) {
        selectedGroupName = groupName;
    }
}
