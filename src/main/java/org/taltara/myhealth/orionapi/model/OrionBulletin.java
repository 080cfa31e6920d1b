/*
 * Holds a bulletin's content, severity level and target patient and device types read from JSON,
 * plus a link text and URL that only the setters fill.
 */
package org.taltara.myhealth.orionapi.model;

/**
 * OrionBulletin model.
 */
public class OrionBulletin extends OrionModelExtended {
    private String content;
    private String deviceType;
    /**
     * linkText and linkUrl are not read in init, so they stay null until the setters are called.
     */
    private String linkText;
    private String linkUrl;
    private String patientType;
    private String severityLevel;


    @Override
    protected void init() {
        patientType = getValue("patientType", String.class);
        deviceType = getValue("deviceType", String.class);
        severityLevel = getValue("severityLevel", String.class);
        content = getValue("content", String.class);
    }

    public String getContent() {
        return content;
    }

    public String getLinkText() {
        return linkText;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getPatientType() {
        return patientType;
    }

    public String getSeverityLevel() {
        return severityLevel;
    }

    public void setLinkText(String linkText) {this.linkText = linkText;}

    public void setLinkUrl(String linkUrl) {this.linkUrl = linkUrl;}

}
