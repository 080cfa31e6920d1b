/*
 * Stands in for the indoor-maps SDK's SearchResult (com.valrorio.meridian.search): one hit of a
 * search on the maps server: a map, a placemark or an asset tag.
 */
package com.valrorio.meridian.search;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.editor.Placemark;
import com.valrorio.meridian.maps.MapInfo;
import com.valrorio.meridian.tags.TagBeacon;

import org.json.JSONObject;

import java.io.Serializable;

public class SearchResult implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum ResultType { MAP, PLACEMARK, ASSETBEACON, BEACONTAG }

    private ResultType type;
    private Placemark placemark;
    private MapInfo mapInfo;
    private TagBeacon tag;
    private String id;
    private String name;

    public SearchResult(Placemark placemark) {
        this.type = ResultType.PLACEMARK;
        this.placemark = placemark;
        this.id = placemark.getId();
        this.name = placemark.getName();
    }

    private SearchResult() {
    }

    public static SearchResult fromJSON(JSONObject json, EditorKey appKey) {
        SearchResult result = new SearchResult();
        String kind = json.optString("kind", "placemark");
        JSONObject item = json.optJSONObject("item");
        if (item == null) {
            item = new JSONObject();
        }
        switch (kind) {
            case "map":
                result.type = ResultType.MAP;
                result.mapInfo = MapInfo.fromJSON(item, appKey);
                result.id = result.mapInfo.getKey().getId();
                result.name = result.mapInfo.getName();
                break;
            case "assetbeacon":
                result.type = ResultType.ASSETBEACON;
                result.tag = TagBeacon.fromJSON(item, appKey);
                result.id = result.tag.getMac();
                result.name = result.tag.getName();
                break;
            case "beacontag":
                result.type = ResultType.BEACONTAG;
                result.id = item.optString("id");
                result.name = item.optString("name");
                break;
            default:
                result.type = ResultType.PLACEMARK;
                result.placemark = Placemark.fromJSON(item, appKey);
                result.id = result.placemark.getId();
                result.name = result.placemark.getName();
        }
        return result;
    }

    public ResultType getType() {
        return type;
    }

    public Placemark getPlacemark() {
        return placemark;
    }

    public MapInfo getMapInfo() {
        return mapInfo;
    }

    public TagBeacon getTag() {
        return tag;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
