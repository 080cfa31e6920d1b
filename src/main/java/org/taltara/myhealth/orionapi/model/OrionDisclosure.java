/*
 * Holds a disclosure's title and the URL of its document, both read from JSON.
 */
package org.taltara.myhealth.orionapi.model;

/**
 * Disclosure data.
 */
public class OrionDisclosure extends OrionModel {
    private String documentUrl;
    private String title;

    @Override
    protected void init() {
        title = getValue("title");
        // Both values stay null when their keys are absent.
        documentUrl = getValue("documentUrl");
    }

    public String getDocumentUrl() { return documentUrl; }

    public String getTitle() {
        return title;
    }
}
