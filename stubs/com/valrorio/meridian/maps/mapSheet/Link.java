/*
 * Stands in for the indoor-maps SDK's Link (com.valrorio.meridian.maps.mapSheet): an entry of the
 * map sheet's lists (a placemark, an amenity kind, directions, a web page, a tag list, ...) and
 * what opening it does. Recent searches are kept as the links' JSON.
 */
package com.valrorio.meridian.maps.mapSheet;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.editor.Facility;
import com.valrorio.meridian.editor.Placemark;
import com.valrorio.meridian.maps.directions.DirectionsDestination;
import com.valrorio.meridian.search.SearchResult;
import com.valrorio.meridian.tags.TagBeacon;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class Link implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum Kind {
        PLACEMARK, NEAREST_AMENITY_TYPE, SHOW_PLACEMARK_TYPE_ON_MAP, CLEAR_SEARCH, SEARCH, DIRECTIONS,
        WEBPAGE, BEACONTAG_LIST, BEACONTAG, ASSETBEACON, FRIENDS
    }

    private Kind kind;
    private String id;
    private String name;
    private String title;
    private String typeName;
    private String description;
    private EditorKey mapKey;
    private Placemark placemark;
    private Facility.Type facilityType = Facility.Type.GENERIC;
    private String amenitiesCategory;
    private int color;
    private double distance;
    private String mapInfo;
    private String tagMac;
    private String friendKey;
    private String url;
    private boolean disabled;
    private DirectionsDestination destination;

    private Link(Kind kind) {
        this.kind = kind;
    }

    public static Link clearSearch() {
        return new Link(Kind.CLEAR_SEARCH);
    }

    public static Link forSearch() {
        return new Link(Kind.SEARCH);
    }

    public static Link forDirectionsToPlacemark(String title, String placemarkId, EditorKey mapKey) {
        Link link = new Link(Kind.DIRECTIONS);
        link.name = title;
        link.title = title;
        link.id = placemarkId;
        link.mapKey = mapKey;
        return link;
    }

    public static Link forDirectionsToTag(TagBeacon tag, EditorKey appKey) {
        Link link = new Link(Kind.DIRECTIONS);
        link.name = tag.getName();
        link.title = tag.getName();
        link.id = tag.getMac();
        link.tagMac = tag.getMac();
        link.mapKey = tag.getMapId() == null ? null : EditorKey.forMap(tag.getMapId(), appKey);
        link.destination = DirectionsDestination.forTag(tag);
        return link;
    }

    public static Link forNearestAmenitiesByType(String name, EditorKey mapKey, Facility.Type type, String category) {
        Link link = new Link(Kind.NEAREST_AMENITY_TYPE);
        link.name = name;
        link.title = name;
        link.id = type.name();
        link.mapKey = mapKey;
        link.facilityType = type;
        link.amenitiesCategory = category;
        return link;
    }

    public static Link forPlacemarkTypeOnMap(String name, String title, EditorKey mapKey, Placemark placemark,
                                             String description, String amenitiesCategory) {
        Link link = new Link(Kind.SHOW_PLACEMARK_TYPE_ON_MAP);
        link.name = name;
        link.title = title;
        link.id = placemark == null ? name : placemark.getType();
        link.mapKey = mapKey;
        link.placemark = placemark;
        link.typeName = placemark == null ? name : placemark.getTypeName();
        link.facilityType = placemark == null ? Facility.Type.GENERIC : Facility.Type.fromString(placemark.getType());
        link.description = description;
        link.amenitiesCategory = amenitiesCategory;
        return link;
    }

    public static Link forSearchResult(SearchResult result) {
        switch (result.getType()) {
            case ASSETBEACON: {
                Link link = new Link(Kind.ASSETBEACON);
                link.id = result.getId();
                link.name = result.getName();
                link.title = result.getName();
                link.tagMac = result.getId();
                TagBeacon tag = result.getTag();
                if (tag != null && tag.getLocation() != null) {
                    link.mapKey = tag.getLocation().getMapKey();
                }
                return link;
            }
            case BEACONTAG:
                return forSingleLabelList(result.getName(), result.getId());
            default: {
                Placemark placemark = result.getPlacemark();
                if (placemark == null) {
                    Link link = new Link(Kind.SEARCH);
                    link.id = result.getId();
                    link.name = result.getName();
                    return link;
                }
                return fromAmenitiesPlacemark(placemark, 0, null);
            }
        }
    }

    public static Link forAssetTag(TagBeacon tag) {
        Link link = new Link(Kind.ASSETBEACON);
        link.id = tag.getMac();
        link.name = tag.getName();
        link.title = tag.getName();
        link.tagMac = tag.getMac();
        if (tag.getLocation() != null) {
            link.mapKey = tag.getLocation().getMapKey();
        }
        return link;
    }

    public static Link forSingleLabelList(String name, String labelId) {
        Link link = new Link(Kind.BEACONTAG);
        link.name = name;
        link.title = name;
        link.id = labelId;
        return link;
    }

    public static Link forTagLabelList() {
        Link link = new Link(Kind.BEACONTAG_LIST);
        link.id = "tags";
        return link;
    }

    public static Link forWebpage(String name, String url) {
        Link link = new Link(Kind.WEBPAGE);
        link.name = name;
        link.title = name;
        link.id = url;
        link.url = url;
        return link;
    }

    /**
     * @param distance meters from the user, 0 when unknown
     * @param mapInfo  "building - floor" text, or null
     */
    public static Link fromAmenitiesPlacemark(Placemark placemark, double distance, String mapInfo) {
        Link link = new Link(Kind.PLACEMARK);
        link.placemark = placemark;
        link.id = placemark.getId();
        link.name = placemark.getName();
        link.title = placemark.getName();
        link.typeName = placemark.getTypeName();
        link.mapKey = placemark.getKey().getParent();
        link.facilityType = Facility.Type.fromString(placemark.getType());
        link.distance = distance;
        link.mapInfo = mapInfo;
        link.disabled = placemark.isDisabled();
        return link;
    }

    /** A link saved with JSONSerialize; its map key is rebuilt under the given app key. */
    public static Link fromJSON(JSONObject json, EditorKey appKey) throws JSONException {
        Link link = new Link(Kind.valueOf(json.getString("kind")));
        link.id = json.optString("id", null);
        link.name = json.optString("name", null);
        link.title = json.optString("title", null);
        link.typeName = json.optString("typeName", null);
        link.description = json.optString("description", null);
        String map = json.optString("map", "");
        link.mapKey = map.isEmpty() ? null : EditorKey.forMap(map, appKey);
        link.facilityType = Facility.Type.fromString(json.optString("facilityType", null));
        link.amenitiesCategory = json.optString("amenitiesCategory", null);
        link.color = json.optInt("color", 0);
        link.mapInfo = json.optString("mapInfo", null);
        link.tagMac = json.optString("tagMac", null);
        link.friendKey = json.optString("friendKey", null);
        link.url = json.optString("url", null);
        JSONObject placemark = json.optJSONObject("placemark");
        if (placemark != null) {
            link.placemark = Placemark.fromJSON(placemark, appKey);
        }
        return link;
    }

    public JSONObject JSONSerialize() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("kind", kind.name());
        json.putOpt("id", id);
        json.putOpt("name", name);
        json.putOpt("title", title);
        json.putOpt("typeName", typeName);
        json.putOpt("description", description);
        if (mapKey != null) {
            json.put("map", mapKey.getId());
        }
        json.put("facilityType", facilityType.name());
        json.putOpt("amenitiesCategory", amenitiesCategory);
        json.put("color", color);
        json.putOpt("mapInfo", mapInfo);
        json.putOpt("tagMac", tagMac);
        json.putOpt("friendKey", friendKey);
        json.putOpt("url", url);
        if (placemark != null) {
            JSONObject p = new JSONObject();
            p.put("id", placemark.getId());
            p.put("map", placemark.getMapId());
            p.putOpt("name", placemark.getName());
            p.putOpt("type", placemark.getType());
            if (!placemark.isInvalid()) {
                p.put("x", placemark.getX());
                p.put("y", placemark.getY());
            }
            json.put("placemark", p);
        }
        return json;
    }

    public Kind getKind() {
        return kind;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getDescription() {
        return description;
    }

    public EditorKey getMapKey() {
        return mapKey;
    }

    public Placemark getPlacemark() {
        return placemark;
    }

    public Facility.Type getFacilityType() {
        return facilityType;
    }

    /** A placemark of a facility kind (restroom, elevator, ...), not a named department. */
    public boolean isFacility() {
        return facilityType != Facility.Type.GENERIC && facilityType != Facility.Type.OUTDOOR_AREA;
    }

    public String getAmenitiesCategory() {
        return amenitiesCategory;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public double getDistance() {
        return distance;
    }

    public String getMapInfo() {
        return mapInfo;
    }

    public void setMapInfo(String mapInfo) {
        this.mapInfo = mapInfo;
    }

    public String getTagMac() {
        return tagMac;
    }

    public String getFriendKey() {
        return friendKey;
    }

    public String getUrl() {
        return url;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public DirectionsDestination getDestination() {
        return destination;
    }

    @Override
    public String toString() {
        return "Link " + kind + " " + id + " " + name;
    }
}
