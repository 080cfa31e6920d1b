/*
 * Holds one hospital information entry with its id, title, content, URL and icon, plus flags for
 * whether it is external and whether it is new.
 */
package org.taltara.myhealth.orionapi.model;

/**
 * Handle a single hospital information category
 */
public class OrionHospitalInfoCategory extends OrionModelExtended {

    private String content;
    private String icon;
    private String id;
    private boolean newEntry;
    private String title;
    private String url;
    private boolean external = true;


    @Override
    protected void init() {
        id = getValue("id");
        title = getValue("title");
        content = getValue("content");
        url = getValue("url");

        try {
            // The raw value is unboxed into a boolean, so a missing key or JSON null throws and a
            // non-boolean value fails the cast; the catch then falls back to true.
            external = getValue("external");
        }
        catch (Exception e) {
            external = true;
        }
        icon = getValue("icon");

        try {
            // Same fallback as for external, except a missing or unusable value means false.
            newEntry = getValue("newEntry");
        }
        catch (Exception e){
            newEntry = false;
        }

    }

    public String getContent() {
        return content;
    }

    public String getIcon() {
        return icon;
    }

    public String getId () {
        return id;
    }

    public String getTitle () {
        return title;
    }

    public String getUrl () {
        return url;
    }

    public boolean isExternal() {
        return external;
    }

    public boolean isNewEntry() {
        return newEntry;
    }
}
