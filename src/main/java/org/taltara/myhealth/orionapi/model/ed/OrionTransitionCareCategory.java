/*
 * Describes one transition-care category: init reads id, title, content, both links and the icon
 * as strings, plus a newEntry flag, and the getters return them unchanged.
 */
package org.taltara.myhealth.orionapi.model.ed;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionTransitionCareCategory extends OrionModelExtended	{

    private String id;
    private String title;
    private String content;
    private String url;
    private String internalUrl;
    private String icon;
    private boolean newEntry;

    @Override
    protected void init() {
        id = (String) getValue("id");
        title = (String) getValue("title");
        content = (String) getValue("content");
        url = (String) getValue("url");
        internalUrl = (String) getValue("internalUrl");
        icon = (String) getValue("icon");
        try {
            // The cast accepts only a Boolean. A string such as "true" throws ClassCastException
            // and a null value throws on unboxing, and in either case the catch leaves newEntry
            // false.
            newEntry = (Boolean) getValue("newEntry");
        } catch(Exception ex) {
            newEntry = false;
        }
    }

    public String getContent() {
        return content;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getInternalUrl() {
        return internalUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public boolean isNewEntry() {
        return newEntry;
    }

}
