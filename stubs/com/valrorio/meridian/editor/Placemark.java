/*
 * Stands in for the indoor-maps SDK's Placemark (com.valrorio.meridian.editor.Placemark): a named
 * point on a map (department, lab, cafe, restroom, elevator, ...) as the maps server replacement
 * (replacement.MeridianService) sends it.
 */
package com.valrorio.meridian.editor;

import org.json.JSONObject;

import java.io.Serializable;

public class Placemark implements Serializable {

    private static final long serialVersionUID = 1L;

    private EditorKey key;
    private String name;
    private String type;
    private String typeName;
    private String typeCategory;
    private float x = Float.NaN;
    private float y = Float.NaN;
    private boolean hideOnMap;
    private boolean searchable = true;
    private boolean disabled;
    private EditorKey relatedMapKey;
    private String description;
    private String phone;
    private String email;
    private String url;
    private String imageURL;
    private String keywords;

    public Placemark() {
    }

    public Placemark(EditorKey key, String name, String type, float x, float y) {
        this.key = key;
        this.name = name;
        this.type = type;
        this.typeName = typeNameOf(type);
        this.typeCategory = type;
        this.x = x;
        this.y = y;
    }

    /**
     * Reads one placemark of the server's "results" list; its "map" gives the parent map key.
     */
    public static Placemark fromJSON(JSONObject json, EditorKey appKey) {
        Placemark p = new Placemark();
        EditorKey mapKey = EditorKey.forMap(json.optString("map"), appKey);
        p.key = new EditorKey(json.optString("id"), mapKey);
        p.name = json.optString("name", "");
        p.type = json.optString("type", "generic");
        p.typeName = json.optString("type_name", typeNameOf(p.type));
        p.typeCategory = json.optString("type_category", p.type);
        if (json.has("x") && json.has("y")) {
            p.x = (float) json.optDouble("x");
            p.y = (float) json.optDouble("y");
        }
        p.hideOnMap = json.optBoolean("hide_on_map", false);
        p.searchable = json.optBoolean("is_searchable", !p.hideOnMap);
        p.disabled = json.optBoolean("is_disabled", false);
        String related = json.optString("related_map", "");
        p.relatedMapKey = related.isEmpty() ? null : EditorKey.forMap(related, appKey);
        p.description = json.optString("description", null);
        p.phone = json.optString("phone", null);
        p.email = json.optString("email", null);
        p.url = json.optString("url", null);
        p.imageURL = json.optString("image_url", null);
        p.keywords = json.optString("keywords", "");
        return p;
    }

    /** "water_fountain" gives "Water Fountain". */
    static String typeNameOf(String type) {
        if (type == null || type.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String word : type.split("_")) {
            if (word.isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return sb.toString();
    }

    public EditorKey getKey() {
        return key;
    }

    public String getId() {
        return key == null ? null : key.getId();
    }

    public String getMapId() {
        return key == null || key.getParent() == null ? null : key.getParent().getId();
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getTypeCategory() {
        return typeCategory;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    /** A placemark without coordinates can only be routed to by its key. */
    public boolean isInvalid() {
        return Float.isNaN(x) || Float.isNaN(y);
    }

    public boolean isHideOnMap() {
        return hideOnMap;
    }

    public void setHideOnMap(boolean hideOnMap) {
        this.hideOnMap = hideOnMap;
    }

    public boolean isSearchable() {
        return searchable;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public EditorKey getRelatedMapKey() {
        return relatedMapKey;
    }

    public String getDescription() {
        return description;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getUrl() {
        return url;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getKeywords() {
        return keywords;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Placemark && key != null && key.equals(((Placemark) o).key);
    }

    @Override
    public int hashCode() {
        return key == null ? 0 : key.hashCode();
    }

    @Override
    public String toString() {
        return "Placemark " + key + " " + name;
    }
}
