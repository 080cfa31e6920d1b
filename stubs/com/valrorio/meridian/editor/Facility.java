/*
 * Stands in for the indoor-maps SDK's Facility (com.valrorio.meridian.editor.Facility): one kind
 * of amenity (restroom, elevator, cafe, ...) offered on the search sheet, made from a placemark.
 */
package com.valrorio.meridian.editor;

import java.io.Serializable;
import java.util.Locale;

public class Facility implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum Type {
        AED, ASSET, ATM, CAFE, CLINIC, CUSTOMER_SERVICE, ELEVATOR, EMERGENCY_DEPT, EXIT, FIRST_AID,
        INFORMATION, LAB, OUTDOOR_AREA, PARKING, PHARMACY, RESTAURANT, RESTROOM, RESTROOM_ADA,
        RESTROOM_MEN, RESTROOM_WOMEN, RESTROOM_FAMILY, SECURITY, STAIRS, VENDING_MACHINES,
        WATER_FOUNTAIN, GENERIC;

        /** The type of a placemark type string, GENERIC when the type is not one of these. */
        public static Type fromString(String value) {
            if (value != null) {
                for (Type type : values()) {
                    if (type.name().equalsIgnoreCase(value)) {
                        return type;
                    }
                }
            }
            return GENERIC;
        }
    }

    private Type type = Type.GENERIC;
    private String name;
    private int color;
    private String category;

    public Facility() {
    }

    public static Facility fromPlacemark(Placemark placemark) {
        Facility facility = new Facility();
        facility.type = Type.fromString(placemark.getType());
        facility.name = placemark.getTypeName();
        facility.category = placemark.getTypeCategory();
        facility.color = colorOf(facility.type);
        return facility;
    }

    private static int colorOf(Type type) {
        // A fixed colour per kind, derived from its name so each kind keeps its colour.
        int hash = type.name().toLowerCase(Locale.US).hashCode();
        return 0xFF000000 | (hash & 0x7F7F7F);
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
