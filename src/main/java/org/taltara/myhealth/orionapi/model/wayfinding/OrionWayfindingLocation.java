/*
 * Reads one location's ID, name, image URL, visibility and display order from model data in init.
 * The visibility text is mapped onto the nested enum, and each enum constant keeps the lowercase
 * text it is matched against.
 */
package org.taltara.myhealth.orionapi.model.wayfinding;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionWayfindingLocation extends OrionModelExtended {

    private String imageUrl;
    private String locationId;
    private String locationName;
    private int order;
    private WayfindingLocationVisibility visibility;

    @Override
    protected void init() {
        locationId = (String)getValue("locationId");
        locationName = (String)getValue("locationName");
        imageUrl = (String)getValue("imageUrl");
        // Any visibility text other than "internal" becomes PATIENT.
        visibility = WayfindingLocationVisibility.stringToEnum((String)getValue("visibility"));
        // The stored value is cast to Integer and unboxed into an int, so it must be held as an
        // Integer in the model data or init throws.
        order = (Integer)getValue("order");
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLocationId() {
        return locationId;
    }

    public String getLocationName() {
        return locationName;
    }

    public int getOrder(){
        return order;
    }

    public WayfindingLocationVisibility getVisibility(){
        return visibility;
    }

    public enum WayfindingLocationVisibility{

        INTERNAL("internal"),
        PATIENT("patient");

        private String value;

        WayfindingLocationVisibility(String value){
            this.value = value;
        }

        /**
         * Matching is exact and case-sensitive: "internal" gives INTERNAL, while "patient" and
         * every other string, for example "Internal", give PATIENT.
         */
        public static WayfindingLocationVisibility stringToEnum(String visibility){
            switch(visibility){
                case "internal":
                    return INTERNAL;
                case "patient":
                    return PATIENT;
                default:
                    return PATIENT;
            }
        }

        /**
         * Returns the lowercase text each constant was built with, which is the same text
         * stringToEnum matches.
         */
        public String getValue(){
            return value;
        }
    }
}
